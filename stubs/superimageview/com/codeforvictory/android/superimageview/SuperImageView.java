// Stand-in for the SuperImageView library (not served), written from this project's callers: an
// ImageView with features; the one the app uses is CroppedImage, which this view always has.
package com.codeforvictory.android.superimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.codeforvictory.android.superimageview.crop.CroppedImage;

public class SuperImageView extends AppCompatImageView {
    private final CroppedImage croppedImage = new CroppedImage(this);

    public SuperImageView(Context context) {
        super(context);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view's feature of the given type, or null when it has none. */
    public <T> T getFeature(Class<T> type) {
        return type.isInstance(croppedImage) ? type.cast(croppedImage) : null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (croppedImage != null) {
            croppedImage.apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        croppedImage.apply();
    }
}
