package vika127.android.app.checkout

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.f.a.c_2
import com.bumptech.glide.f.b.b_2

import plobalapps.android.baselib.customView.DotProgressBar

import vika127.android.app.R

class ProgressImageTarget(private val progressBar: DotProgressBar, private val imageView: ImageView) : c_2<Bitmap>() {

    override fun c(drawable: Drawable?) {
        super.c(drawable)
        progressBar!!.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.icon_product_no_image)
    }

    override fun a(bitmap: Bitmap, glideAnimation: b_2<in Bitmap>?) {
        imageView.setImageBitmap(bitmap)
        progressBar!!.visibility = View.GONE
        imageView.visibility = View.VISIBLE
    }

    override fun a(drawable: Drawable?) {}


}
