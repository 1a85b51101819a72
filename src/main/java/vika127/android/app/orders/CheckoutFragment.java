package vika127.android.app.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.callbacks.TaskStatusCallback;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.utils.AppSession;
import vika127.android.app.R;
import vika127.android.app.checkout.CheckoutSyncer;

/**
 * The checkout (container 2 with the cart feature's other layouts): the customer's addresses to
 * deliver to (code 22), each editable in the user-profile dialog or made the default one, with an
 * add button, and the cart's order summary (27). A customer who is not logged in logs in or goes on
 * as a guest with an email, whose addresses are kept on the device. Placing the order validates the
 * cart (31), makes the checkout for the chosen address (43) and lists its shipping rates (44), with
 * a discount code (35) and a gift card (45) to apply where the checkout's config (44) offers them;
 * once a rate is chosen (44), the payment options follow in the same container, for the amount due.
 */
public class CheckoutFragment extends LibraryFragment {
    private static final int EDIT = 0;
    private static final int SET_DEFAULT = 1;

    private final ArrayList<AddressModel> addresses = new ArrayList<>();
    private int chosen;
    private JSONArray rates = new JSONArray();
    /** The guest's email once the login gave one; empty for a customer. */
    private String guestEmail = "";
    private float amountDue;
    private RowAdapter addressAdapter;
    private RowAdapter rateAdapter;
    private TextView summaryText;
    private TextView shippingTitle;
    private Button loginButton;
    private Button addAddressButton;
    private Button placeOrderButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        summaryText = view.findViewById(R.id.checkout_summary_text);
        shippingTitle = view.findViewById(R.id.checkout_shipping_title);
        addressAdapter = new RowAdapter((position, action) -> {
            if (action == EDIT) {
                editAddress("user_profile_page_update_address", addresses.get(position));
            } else if (action == SET_DEFAULT) {
                setDefaultAddress(addresses.get(position));
            } else {
                chosen = position;
                showAddresses();
            }
        }, getString(R.string.edit), getString(R.string.address_set_default));
        rateAdapter = new RowAdapter((position, action) -> chooseRate(position));
        ((RecyclerView) view.findViewById(R.id.checkout_address_list)).setAdapter(addressAdapter);
        ((RecyclerView) view.findViewById(R.id.checkout_shipping_list)).setAdapter(rateAdapter);
        loginButton = view.findViewById(R.id.checkout_login_button);
        loginButton.setOnClickListener(button -> logIn(getString(R.string.tag_source_screen_checkout), true));
        addAddressButton = view.findViewById(R.id.checkout_add_address_button);
        addAddressButton.setOnClickListener(button -> {
            AddressModel address = new AddressModel();
            address.setEmail(guestEmail);
            editAddress("user_profile_page_update_address", address);
        });
        placeOrderButton = view.findViewById(R.id.checkout_place_order_button);
        placeOrderButton.setOnClickListener(button -> sendRequest(31, new Bundle()));
        applyOnTap(view, R.id.checkout_discount_apply, R.id.checkout_discount_code, 35);
        applyOnTap(view, R.id.checkout_gift_card_apply, R.id.checkout_gift_card_code, 45);
        return view;
    }

    /** The button applies the code typed in the input to the checkout (code 35 or 45). */
    private void applyOnTap(View view, int button, int input, int what) {
        view.findViewById(button).setOnClickListener(tap -> {
            Bundle bundle = request("TAG", getString(R.string.tag_apply));
            bundle.putString(getString(R.string.tag_code), ((EditText) view.findViewById(input)).getText().toString().trim());
            sendRequest(what, bundle);
        });
    }

    /** Loads the order summary and, for a logged-in customer or a guest, the addresses again. */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        sendRequest(27, request("TAG", ""));
        boolean loggedIn = Utility.getInstance(activity).IsUserLoggedIn();
        boolean guest = !loggedIn && !guestEmail.isEmpty();
        loginButton.setVisibility(loggedIn || guest ? View.GONE : View.VISIBLE);
        addAddressButton.setVisibility(loggedIn || guest ? View.VISIBLE : View.GONE);
        addressAdapter.setActions(guest ? new String[]{getString(R.string.edit)}
                : new String[]{getString(R.string.edit), getString(R.string.address_set_default)});
        placeOrderButton.setEnabled(false);
        if (loggedIn || guest) {
            Bundle list = request("TAG", getString(R.string.list));
            list.putString(getString(R.string.guest_email), guestEmail);
            sendRequest(22, list);
        }
    }

    /** A guest's email from the login screen: the checkout goes on for the guest. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN && data != null && data.hasExtra(getString(R.string.guest_email))) {
            guestEmail = data.getStringExtra(getString(R.string.guest_email));
            refresh();
        }
    }

    private void showAddresses() {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < addresses.size(); i++) {
            rows.add((i == chosen ? "\u25C9 " : "\u25CB ") + addressText(addresses.get(i)));
        }
        addressAdapter.setTitles(rows);
        placeOrderButton.setEnabled(!addresses.isEmpty());
    }

    private void chooseRate(int position) {
        try {
            Bundle bundle = request("TAG", getString(R.string.set_shipping_charge));
            bundle.putString(getString(R.string.set_shipping_charge), rates.getJSONObject(position).toString());
            sendRequest(44, bundle);
        } catch (JSONException e) {
            showMessage(getString(R.string.unexpected_error));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataReceived(Bundle bundle) {
        boolean done = bundle.getBoolean("REQUEST_STATUS");
        String tag = bundle.getString("TAG", "");
        switch (bundle.getInt("what")) {
            case 27:
                summaryText.setText(summary(cleverTapHelper, bundle.getParcelableArrayList(getString(R.string.list))));
                break;
            case 22:
                addresses.clear();
                if (done) {
                    AddressModel defaultAddress = bundle.getParcelable(getString(R.string.address_model));
                    addresses.addAll((ArrayList<AddressModel>) bundle.getSerializable(getString(R.string.list)));
                    chosen = 0;
                    for (int i = 0; defaultAddress != null && i < addresses.size(); i++) {
                        if (defaultAddress.getId().equals(addresses.get(i).getId())) {
                            chosen = i;
                        }
                    }
                }
                showAddresses();
                break;
            case 31:
                if (done) {
                    AppSession.getInstance(activity).setAddressModel(addresses.get(chosen));
                    placeOrder();
                } else {
                    showMessage(getString(R.string.cart_fail_validation_message));
                }
                break;
            case 43:
                if (done) {
                    listRates();
                } else {
                    showMessage(bundle.getString(getString(R.string.message), getString(R.string.cart_validate_fail_message)));
                }
                break;
            case 35:
            case 45:
                if (done) {
                    showOrderDetails(bundle.getParcelableArrayList(getString(R.string.cart_order_details)));
                } else {
                    showMessage(bundle.getString(getString(R.string.message), getString(R.string.unexpected_error)));
                }
                break;
            case 44:
                if (tag.equals(getString(R.string.config))) {
                    show(R.id.checkout_discount_box, bundle.getBoolean(getString(R.string.has_discount_coupon)));
                    show(R.id.checkout_gift_card_box, bundle.getBoolean(getString(R.string.has_gift_card)));
                    break;
                }
                showOrderDetails(bundle.getParcelableArrayList(getString(R.string.cart_order_details)));
                if (tag.equals(getString(R.string.list)) && done) {
                    showRates(bundle.getString(getString(R.string.list)));
                } else if (done || tag.equals(getString(R.string.list))) {
                    // A rate is chosen, or the order needs none.
                    showPaymentOptions();
                } else {
                    showMessage(bundle.getString(getString(R.string.message), getString(R.string.unexpected_error)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Places the order (code 43); when the customer comes back to a checkout already placed,
     * CheckoutSyncer brings it in step with the cart and the chosen address instead.
     */
    private void placeOrder() {
        SDKUtility sdkUtility = SDKUtility.getInstance(activity);
        if (sdkUtility.getCheckoutNew() == null) {
            Bundle order = request("TAG", getString(guestEmail.isEmpty() ? R.string.login : R.string.guest_login));
            order.putParcelable(getString(R.string.address_model), addresses.get(chosen));
            sendRequest(43, order);
            return;
        }
        new CheckoutSyncer().start(sdkUtility, activity, null, null, addresses.get(chosen), new TaskStatusCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                listRates();
            }

            @Override
            public void onTaskFailed(Object error) {
                activity.runOnUiThread(() -> showMessage(String.valueOf(error)));
            }
        });
    }

    /** Asks the placed checkout's shipping rates, and its config: whether it takes discount codes and gift cards. */
    private void listRates() {
        sendRequest(44, request("TAG", getString(R.string.list)));
        sendRequest(44, request("TAG", getString(R.string.config)));
    }

    private void show(int id, boolean show) {
        requireView().findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The placed checkout's order details in place of the cart's summary; the last row, the amount due, is the amount to pay. */
    private void showOrderDetails(ArrayList<OrderDetailsItemModel> rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        summaryText.setText(summary(cleverTapHelper, rows));
        amountDue = rows.get(rows.size() - 1).getAmount();
    }

    private void showRates(String text) {
        ArrayList<String> rows = new ArrayList<>();
        try {
            rates = new JSONArray(text);
            for (int i = 0; i < rates.length(); i++) {
                JSONObject rate = rates.getJSONObject(i);
                rows.add(rate.getString("title") + " - " + cleverTapHelper.formatPrice(rate.getString("price")));
            }
        } catch (JSONException e) {
            showMessage(getString(R.string.unexpected_error));
        }
        shippingTitle.setVisibility(View.VISIBLE);
        rateAdapter.setTitles(rows);
    }

    /**
     * PaymentOptionsFragment in place of the checkout, with the arguments it reads, and the chosen
     * address handed on for its card payment.
     */
    private void showPaymentOptions() {
        try {
            PaymentOptionsFragment payment = new PaymentOptionsFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(getString(R.string.tag_is_from_buy_now),
                    getArguments() != null && getArguments().getBoolean(getString(R.string.tag_is_from_buy_now)));
            arguments.putFloat("payment_amount", amountDue);
            arguments.putString(getString(R.string.guest_email), guestEmail);
            payment.setArguments(arguments);
            requireFragmentManager().beginTransaction().replace(R.id.main_frame_container, payment, getTag())
                    .addToBackStack(null).commit();
            payment.forwardAddress(addresses.get(chosen));
        } catch (Exception e) {
            showMessage(getString(R.string.unexpected_error));
        }
    }
}
