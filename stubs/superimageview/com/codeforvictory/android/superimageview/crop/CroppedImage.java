// Stand-in for the SuperImageView library (not served), written from this project's callers: the
// crop feature. The image is scaled to fill the view and the part kept is the one the crop type
// names: 1 the left edge, 4 the right edge, 6 the centre, 7 the bottom edge; any other type (-1)
// leaves the view's own scale type.
package com.codeforvictory.android.superimageview.crop;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CroppedImage {
    private final ImageView view;
    private int cropType = -1;

    public CroppedImage(ImageView view) {
        this.view = view;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        apply();
    }

    /** Places the image by the crop type once both it and the view have a size. */
    public void apply() {
        Drawable image = view.getDrawable();
        int width = view.getWidth();
        int height = view.getHeight();
        if (image == null || cropType == -1 || width == 0 || height == 0
                || image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max(width / (float) image.getIntrinsicWidth(), height / (float) image.getIntrinsicHeight());
        float extraX = image.getIntrinsicWidth() * scale - width;
        float extraY = image.getIntrinsicHeight() * scale - height;
        float dx = cropType == 1 ? 0 : cropType == 4 ? -extraX : -extraX / 2;
        float dy = cropType == 7 ? -extraY : -extraY / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
    }
}
