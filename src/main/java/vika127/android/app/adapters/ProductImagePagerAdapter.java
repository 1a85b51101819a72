/*
 * Backs a ViewPager with one ImageView per image URL, built when the pager asks for a page and
 * removed when it drops it. Each page is its own key, which is why isViewFromObject compares the
 * view with the object by identity.
 */
package vika127.android.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import vika127.android.app.R;
import vika127.android.app.checkout.UiHelper;

/** The pages of the full-screen image pager: one image per page, zoomed by the scale factor. */
public class ProductImagePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<String> imageUrls;
    private final float scale;

    public ProductImagePagerAdapter(Activity activity, ArrayList<String> imageUrls, float scale) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.scale = scale;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The same factor scales both axes around the view's centre, so 1.5 enlarges the fitted
        // image by half on each axis.
        image.setScaleX(scale);
        image.setScaleY(scale);
        image.setContentDescription(activity.getString(R.string.product));
        UiHelper.INSTANCE.loadImage(activity, image, imageUrls.get(position));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; a page for the same position is rebuilt and its image loaded
        // again by instantiateItem.
        container.removeView((View) object);
    }
}
