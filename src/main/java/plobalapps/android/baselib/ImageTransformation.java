package plobalapps.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** A Picasso transformation that scales the loaded bitmap to the given width and height. */
public class ImageTransformation implements Transformation {

    private final int width;
    private final int height;

    public ImageTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // Picasso requires the source to be recycled when another bitmap is returned.
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "scale(" + width + "x" + height + ")";
    }
}
