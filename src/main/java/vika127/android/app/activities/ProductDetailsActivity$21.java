package vika127.android.app.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.codeforvictory.android.superimageview.SuperImageView;

import plobalapps.android.baselib.customView.DotProgressBar;

import vika127.android.app.R;

/**
 * Shows the loaded bitmap in the shape named by val$shape, hiding the progress bar first.
 */
class ProductDetailsActivity$21 extends CustomTarget<Bitmap> {
    final ProductDetailsActivity this$0;
    final SuperImageView val$imageView;
    final DotProgressBar val$progressBar;
    final String val$shape;

    ProductDetailsActivity$21(ProductDetailsActivity productDetailsActivity, DotProgressBar dotProgressBar, SuperImageView superImageView, String str) {
        this$0 = productDetailsActivity;
        val$progressBar = dotProgressBar;
        val$imageView = superImageView;
        val$shape = str;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        val$progressBar.setVisibility(8);
        val$imageView.setVisibility(0);
        Bitmap defaultImage;
        RoundedBitmapDrawable roundedIcon;
        // Matched case-sensitively, unlike "landscape" and "portrait" below.
        if (val$shape.equals("circle")) {
            defaultImage = resource;
            // Only images under 150 px on both sides are scaled up, here to a top_margin_60 square
            // before the circle crop. Larger images keep their size.
            if (defaultImage.getWidth() < 150 && defaultImage.getHeight() < 150) {
                defaultImage = Bitmap.createScaledBitmap(defaultImage, (int) this$0.getResources().getDimension(R.dimen.top_margin_60), (int) this$0.getResources().getDimension(R.dimen.top_margin_60), false);
            }
            Bitmap circleImage = this$0.productHelper.getCircularBitmap(defaultImage);
            val$imageView.setImageBitmap(circleImage);
            val$imageView.invalidate();
            // The circle path sets a plain bitmap, so it skips the rounded drawable below.
            return;
        }

        defaultImage = resource;
        // Shapes other than landscape and portrait are never scaled.
        if (defaultImage.getWidth() < 150 && defaultImage.getHeight() < 150) {
            if (val$shape.equalsIgnoreCase("landscape")) {
                // Landscape is made twice as wide as tall: 2 × top_margin_50 by top_margin_50.
                defaultImage = Bitmap.createScaledBitmap(defaultImage, (int) this$0.getResources().getDimension(R.dimen.top_margin_50) * 2, (int) this$0.getResources().getDimension(R.dimen.top_margin_50), false);
            } else if (val$shape.equalsIgnoreCase("portrait")) {
                // Portrait is top_margin_70 wide and 2 × top_margin_45 tall.
                defaultImage = Bitmap.createScaledBitmap(defaultImage, (int) this$0.getResources().getDimension(R.dimen.top_margin_70), (int) this$0.getResources().getDimension(R.dimen.top_margin_45) * 2, false);
            }
        }
        roundedIcon = RoundedBitmapDrawableFactory.create(this$0.context.getResources(), defaultImage);
        val$imageView.setImageDrawable(roundedIcon);
        val$imageView.invalidate();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        val$progressBar.setVisibility(8);
        val$imageView.setVisibility(0);
        Bitmap defaultImage = BitmapFactory.decodeResource(this$0.context.getResources(), R.drawable.icon_product_no_image);
        RoundedBitmapDrawable roundedIcon = RoundedBitmapDrawableFactory.create(this$0.context.getResources(), defaultImage);
        if (val$shape.equals("circle")) {
            roundedIcon.setCircular(true);
        }
        val$imageView.setImageDrawable(roundedIcon);
    }
}
