package vika127.android.app.orders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The payment screen (container 1): the checkout's web page. */
public class PaymentFragment extends Fragment {
}
