/*
 * Glide bitmap target that pairs an image with a dot progress bar: once the request ends, either
 * way, the bar is hidden and the image shown, holding the loaded bitmap or a no-image drawable.
 */
package vika127.android.app.checkout

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import plobalapps.android.baselib.customView.DotProgressBar

import vika127.android.app.R

class ProgressImageTarget(private val progressBar: DotProgressBar, private val imageView: ImageView) : CustomTarget<Bitmap>() {

    override fun onLoadFailed(drawable: Drawable?) {
        super.onLoadFailed(drawable)
        progressBar.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        // Failure falls back to the no-image drawable, so the view just made visible shows a
        // placeholder rather than nothing.
        imageView.setImageResource(R.drawable.icon_product_no_image)
    }

    override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
        imageView.setImageBitmap(bitmap)
        progressBar.visibility = View.GONE
        imageView.visibility = View.VISIBLE
    }

    override fun onLoadCleared(drawable: Drawable?) {}


}
