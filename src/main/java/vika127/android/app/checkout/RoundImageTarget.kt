/*
 * Glide bitmap target for rounded-corner image views that shows the loaded bitmap, or the no-image
 * drawable when the load fails.
 */
package vika127.android.app.checkout

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import vika127.android.app.R
import vika127.android.app.view.RoundRectCornerImageView

class RoundImageTarget(private val imageView: RoundRectCornerImageView) : CustomTarget<Bitmap>() {

    override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
        imageView.setImageBitmap(bitmap)
    }

    override fun onLoadFailed(drawable: Drawable?) {
        super.onLoadFailed(drawable)
        imageView.setImageResource(R.drawable.icon_product_no_image)
    }

    /**
     * Clearing sets nothing, so the view keeps whatever it last showed.
     */
    override fun onLoadCleared(drawable: Drawable?) {}


}
