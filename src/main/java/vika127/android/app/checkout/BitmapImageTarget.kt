/*
 * Glide bitmap target that writes each decoded bitmap straight into the wrapped ImageView; its own
 * failure and clear handlers set nothing on the view.
 */
package vika127.android.app.checkout

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Glide target that sets the loaded bitmap directly on the ImageView.
 */
class BitmapImageTarget(private val imageView: ImageView) : CustomTarget<Bitmap>() {



    /**
     * Any transition Glide passes is ignored, so the bitmap appears without animation.
     */
    override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
        imageView.setImageBitmap(bitmap)
    }

    override fun onLoadFailed(drawable: Drawable?) {
        super.onLoadFailed(drawable)
    }

    override fun onLoadCleared(drawable: Drawable?) {

    }

}
