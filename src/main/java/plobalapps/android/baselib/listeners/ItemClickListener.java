package plobalapps.android.baselib.listeners;

import android.view.View;

/** Called when the item at {@code position} of a list is clicked. */
public interface ItemClickListener {

    void onClicked(View view, int position);
}
