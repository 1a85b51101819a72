/*
 * Shows the same image rows as the grid, in a list layout scrolled to the tapped image, where a
 * tap does nothing.
 */
package vika127.android.app.orders;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import vika127.android.app.R;

/** The customer images handed in as a list, from the one at "position". */
public class ImageListFragment extends ImageGridFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_images_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The scroll comes after super has set the adapter; without a position argument getInt
        // gives 0, the first image.
        super.onViewCreated(view, savedInstanceState);
        ((RecyclerView) view.findViewById(R.id.images_list)).scrollToPosition(requireArguments().getInt("position"));
    }

    /**
     * Left empty so that tapping an image in the list doesn't open yet another list.
     */
    @Override
    protected void onImageClick(int position) {
    }
}
