/*
 * Picasso callback that reveals the image view once a load finishes, and on error also puts the
 * payment drawable in it as a fallback image.
 */
package vika127.android.app.checkout

import android.view.View
import android.widget.ImageView

import vika127.android.app.R

class ImageLoadCallback(private val imageView: ImageView) : com.squareup.picasso.Callback {

    override fun onSuccess() {

        imageView.visibility = View.VISIBLE
    }

    override fun onError() {
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.payment)
    }
}
