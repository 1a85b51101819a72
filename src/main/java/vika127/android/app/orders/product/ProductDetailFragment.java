package vika127.android.app.orders.product;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The product detail screen (container 4). */
public class ProductDetailFragment extends Fragment {

    public boolean handleBackPress() {
        return false;
    }
}
