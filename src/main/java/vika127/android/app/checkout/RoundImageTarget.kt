package vika127.android.app.checkout

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.f.a.c_2
import com.bumptech.glide.f.b.b_2

import vika127.android.app.R
import vika127.android.app.view.RoundRectCornerImageView

class RoundImageTarget(private val imageView: RoundRectCornerImageView) : c_2<Bitmap>() {

    override fun a(bitmap: Bitmap, glideAnimation: b_2<in Bitmap>?) {
        imageView.setImageBitmap(bitmap)
    }

    override fun c(drawable: Drawable?) {
        super.c(drawable)
        imageView.setImageResource(R.drawable.icon_product_no_image)
    }

    override fun a(drawable: Drawable?) {}


}
