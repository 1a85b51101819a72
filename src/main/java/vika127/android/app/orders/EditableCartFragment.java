package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The cart with its lines editable. */
public class EditableCartFragment extends Fragment {

    public void setEditMode(boolean editMode) {
    }

    public void refresh() {
    }
}
