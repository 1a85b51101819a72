/*
 * Turns the image URLs passed as arguments into image-only rows, and on a tap opens the list
 * container with the same URLs and the tapped index. The list subclass inherits this loading and
 * row building, and overrides only the layout and the tap.
 */
package vika127.android.app.orders;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import vika127.android.app.R;

/**
 * The customer images handed in (argument "imageUrls") as a grid; tapping one shows them as a
 * list (CONTAINER_IMAGES_LIST) at that image.
 */
public class ImageGridFragment extends LibraryFragment {
    /**
     * Stays empty when the argument is missing, so no rows are shown.
     */
    protected ArrayList<String> images = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_images_grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (requireArguments().getStringArrayList("imageUrls") != null) {
            images = requireArguments().getStringArrayList("imageUrls");
        }
        List<String[]> rows = new ArrayList<>();
        for (String image : images) {
            rows.add(new String[]{"", "", image});
        }
        showRows(R.id.images_list, rows, this::onImageClick);
    }

    /**
     * The new container's title is this screen's feature_name, which is empty when feature_details
     * lack that field.
     */
    protected void onImageClick(int position) {
        Bundle tag = new Bundle();
        tag.putStringArrayList("imageUrls", images);
        tag.putInt("position", position);
        openContainer("CONTAINER_IMAGES_LIST", featureDetails().optString("feature_name"), null, null, tag);
    }
}
