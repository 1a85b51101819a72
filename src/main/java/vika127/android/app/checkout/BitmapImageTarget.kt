package vika127.android.app.checkout

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.f.a.c_2
import com.bumptech.glide.f.b.b_2

/**
 * Glide target that sets the loaded bitmap directly on the ImageView.
 */
class BitmapImageTarget(private val imageView: ImageView) : c_2<Bitmap>() {



    override fun a(bitmap: Bitmap, glideAnimation: b_2<in Bitmap>?) {
        imageView.setImageBitmap(bitmap)
    }

    override fun c(drawable: Drawable?) {
        super.c(drawable)
    }

    override fun a(drawable: Drawable?) {

    }

}
