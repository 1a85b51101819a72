/*
 * Collects a card in a dialog and pays the checkout with it. The address from setAddress fills the
 * name fields and billing line. pay sends the six fields to the library with this dialog's own
 * Messenger, and the reply either shows the refusal or hands the completion page to the hosting
 * activity. setAddress may come before or after the view exists, since showAddress runs at both
 * points.
 */
package vika127.android.app.orders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import vika127.android.app.R;
import vika127.android.app.activities.BaseActivity;
import vika127.android.app.checkout.CheckoutListener;

/**
 * The checkout's card form (number, name, expiry, CVV), billed to the address the checkout gives
 * through setAddress. The card pays the checkout through the library (code 46, CardAddRequest); a
 * refused payment shows the processor's message, a paid one opens the completion page.
 */
public class CreditCardFragment extends DialogFragment {
    /**
     * CARD_FIELDS and CARD_KEYS are paired by index: the field at position i is sent under the key
     * at position i. Both arrays must keep the same length and order.
     */
    private static final int[] CARD_FIELDS = {R.id.card_number, R.id.card_first_name, R.id.card_last_name,
            R.id.card_month, R.id.card_year, R.id.card_cvv};
    private static final String[] CARD_KEYS = {"number", "first_name", "last_name", "month", "year",
            "verification_value"};

    private View view;
    private AddressModel address;
    private PaymentOptionsModel paymentModel;
    private String guestEmail;
    private boolean isFromBuyNow;
    /**
     * The dialog keeps its own Messenger because it is not a BaseFragment2. Replies arrive on the
     * main looper, so onPaymentResult can update views directly.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        onPaymentResult(message.getData());
        return true;
    }));

    public CreditCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_credit_card, container, false);
        Bundle args = getArguments();
        // Without arguments, the model and email stay null and isFromBuyNow stays false; all three
        // are only passed on to the completion page.
        if (args != null) {
            paymentModel = args.getParcelable(getString(R.string.tag_payment_model));
            guestEmail = args.getString(getString(R.string.guest_email));
            isFromBuyNow = args.getBoolean(getString(R.string.tag_is_from_buy_now));
        }
        showAddress();
        view.findViewById(R.id.card_pay_button).setOnClickListener(button -> pay());
        return view;
    }

    /** The checkout's billing address: shown on the form, its names fill the card's name fields. */
    public void setAddress(AddressModel model) {
        address = model;
        if (view != null) {
            showAddress();
        }
    }

    private void showAddress() {
        if (address == null) {
            return;
        }
        ((EditText) view.findViewById(R.id.card_first_name)).setText(address.getFirst_name());
        ((EditText) view.findViewById(R.id.card_last_name)).setText(address.getLast_name());
        TextView billing = view.findViewById(R.id.card_billing_address);
        billing.setText(getString(R.string.card_billing_address, address.getAddress1(), address.getCity(),
                address.getCountry()));
        billing.setVisibility(View.VISIBLE);
    }

    private void pay() {
        Bundle request = new Bundle();
        request.putString("TAG", getString(R.string.add));
        for (int i = 0; i < CARD_FIELDS.length; i++) {
            request.putString(CARD_KEYS[i], ((EditText) view.findViewById(CARD_FIELDS[i])).getText().toString().trim());
        }
        // Until the reply comes, the pay button stays disabled, so a second tap cannot send a
        // second payment request.
        showProgress(true);
        view.findViewById(R.id.card_message).setVisibility(View.GONE);
        ((BaseActivity) requireActivity()).sendRequest(46, request, replyTo);
    }

    private void showProgress(boolean show) {
        view.findViewById(R.id.card_progress).setVisibility(show ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.card_pay_button).setEnabled(!show);
    }

    private void onPaymentResult(Bundle reply) {
        // A reply arriving after the dialog is detached is dropped, since requireActivity would
        // throw.
        if (!isAdded()) {
            return;
        }
        showProgress(false);
        if (reply.getBoolean("REQUEST_STATUS")) {
            Bundle page = new Bundle();
            page.putParcelable(getString(R.string.tag_payment_model), paymentModel);
            page.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
            // A logged-in customer's page gets no guest_email key at all, because only a non-empty
            // email is passed.
            if (!TextUtils.isEmpty(guestEmail)) {
                page.putString(getString(R.string.guest_email), guestEmail);
            }
            // The listener is taken before dismiss, while the dialog is still attached. The
            // hosting activity must implement CheckoutListener, or this cast fails.
            CheckoutListener listener = (CheckoutListener) requireActivity();
            dismiss();
            listener.openPage("checkout_complete_page", page);
            listener.onCheckoutFinished();
        } else {
            TextView message = view.findViewById(R.id.card_message);
            message.setText(reply.getString(getString(R.string.message), getString(R.string.unexpected_error)));
            message.setVisibility(View.VISIBLE);
        }
    }
}
