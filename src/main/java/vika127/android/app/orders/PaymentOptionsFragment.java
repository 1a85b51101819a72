/*
 * Lists the payment options stored as JSON in preferences, filtered by status, by package and by
 * each option's customer-tag and order conditions, and routes a tapped option to card entry, to a
 * web checkout screen, or to a message. onCreateView reads the buy-now flag, the amount and the
 * guest email from the arguments. When a checkout exists, it builds the list once through
 * loadPaymentOptions and binds it to the inner adapter, whose rows call back with their position.
 * A card choice opens a CreditCardFragment dialog that receives the address passed in through
 * forwardAddress. A web choice starts MainActivityContainer for a result, and onActivityResult
 * turns that result into the completion page and tells the hosting activity, through
 * CheckoutListener, that the checkout is finished.
 */
package vika127.android.app.orders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.api.AdminRequestTask;
import ecommerce.plobalapps.shopify.data.model.Checkout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.PALinearLayoutManager;
import plobalapps.android.baselib.listeners.ItemClickListener;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.utils.AppGlobals;

import vika127.android.app.R;
import vika127.android.app.activities.MainActivityContainer;
import vika127.android.app.databinding.FragmentPaymentOptionsBinding;
import vika127.android.app.checkout.AppLog;
import vika127.android.app.checkout.CheckoutListener;

/**
 * Showing payment list options
 */

public class PaymentOptionsFragment extends BaseFragment2 {

    /**
     * Prefix joined onto every AppLog message from this fragment.
     */
    private String logTag = "Chck-Sum";
    private FragmentPaymentOptionsBinding binding;
    /**
     * Read from the "payment_amount" argument and left at 0 when that key is absent; it is only
     * passed to the payment-mode analytics call.
     */
    private float paymentAmount;
    /**
     * Built once in onCreateView and not replaced afterwards, so the positions the adapter binds
     * stay valid for the click handler's get(position).
     */
    private ArrayList<PaymentOptionsModel> paymentOptions;
    /**
     * Card dialog opened by the latest card click; null until the first one.
     */
    private CreditCardFragment cardFragment;
    /**
     * Last address given to forwardAddress; null until it is called.
     */
    private AddressModel address;
    /**
     * Option from the most recent tap; the fallback branch of onActivityResult puts this same
     * object on the completion page, and a web checkout result can only follow a tap that set it.
     */
    private PaymentOptionsModel selectedPaymentOption;
    private CheckoutListener checkoutListener;
    private PAEventLogger eventLogger;
    private SDKUtility sdkUtility;
    /**
     * Read from the arguments and passed on to the card dialog, the web checkout intent, the
     * completion page and AppGlobals.
     */
    private boolean isFromBuyNow = false;
    /**
     * Only forwarded to the card dialog, and only when it is not empty.
     */
    private String guestEmail;

    public PaymentOptionsFragment() {
        // Required empty public constructor
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the root view is returned at the end of
        // this method.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_payment_options_checkout, container, false);
        binding.paymentOptionsRecyclerView.setLayoutManager(new PALinearLayoutManager(activity));
        binding.paymentOptionsRecyclerView.setHasFixedSize(true);

        // The hosting activity must implement CheckoutListener or this cast throws
        // ClassCastException; onActivityResult reports through this listener.
        checkoutListener = (CheckoutListener) activity;
        sdkUtility = SDKUtility.getInstance(activity);
        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());

        // Each argument is read only when its key is present, so missing keys leave the field
        // defaults of false, 0 and null.
        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.containsKey(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = bundle.getBoolean(getString(R.string.tag_is_from_buy_now));
            }
            if (bundle.containsKey("payment_amount")) {
                paymentAmount = bundle.getFloat("payment_amount", 0);
            }

            if (bundle.containsKey(getString(R.string.guest_email))) {
                guestEmail = bundle.getString(getString(R.string.guest_email));
            }
        }

        // Without a current checkout no options are loaded and no adapter is set, so the list
        // stays empty; the click handler also reads the checkout id, which this check guarantees
        // exists.
        if (sdkUtility.getCheckoutNew() != null) {
            paymentOptions = loadPaymentOptions();

            PaymentOptionsAdapter adapter = new PaymentOptionsAdapter(new ItemClickListener() {

                @Override
                public void onClicked(View view, int position) {


                    // Offline, a tap only shows the connection message and selects nothing.
                    if (networkUtility.isConnected()) {
                        try {
                            selectedPaymentOption = paymentOptions.get(position);
                            // Copies the flag into process-wide state that other screens can read.
                            AppGlobals.isFromBuyNow = isFromBuyNow;

                            screenTracker.trackPaymentOption(sdkUtility
                                    .getCheckoutNew().id, selectedPaymentOption);
                            AppLog.log(logTag
                                    + "pay_now_button-setOnClickListener-id-"
                                    + selectedPaymentOption.getId());

                            eventLogger.sendPaymentModeAnalytics(
                                    activity.getApplicationContext(), selectedPaymentOption,
                                    paymentAmount);
                            // if selected payment option is added credit card,
                            // start credit card entering
                            if (selectedPaymentOption.getId().equalsIgnoreCase(
                                    getString(R.string.credit_card))) {
                                // A new card fragment is created on each click and kept in
                                // cardFragment, so forwardAddress reaches the one currently shown;
                                // it starts with the address forwarded so far.
                                cardFragment = new CreditCardFragment();
                                cardFragment.setAddress(address);
                                // Arguments for the card dialog: the chosen option, the guest
                                // email when there is one, and the buy-now flag.
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(
                                        getString(R.string.tag_payment_model),
                                        selectedPaymentOption);
                                if (!TextUtils.isEmpty(guestEmail))
                                    bundle.putString(getString(R.string.guest_email), guestEmail);
                                bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                                cardFragment.setArguments(bundle);
                                cardFragment.show(activity.getSupportFragmentManager(),
                                        cardFragment.getTag());
                            } else if (selectedPaymentOption.getId()
                                    .equalsIgnoreCase(getString(R.string.others_web))) {
                                // Ids are compared ignoring case against string resources; an id
                                // that matches none of the three branches is tracked and logged,
                                // then nothing more happens.
                                startWebCheckout(selectedPaymentOption);
                            } else if (selectedPaymentOption.getId()
                                    .equalsIgnoreCase(getString(R.string.android_pay))) {
                                // Preview app
                                if (activity.getPackageManager()
                                        .getLaunchIntentForPackage(activity.getPackageName())
                                        .getComponent().getClassName()
                                        .contains("PreviewMainActivity")) {
                                    // Outside the preview app this branch does nothing after the
                                    // analytics call.
                                    showMessage(getString(R.string.msg_android_pay_info));
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        showMessage(getResources().getString(R.string.check_internet));
                    }
                }
            });
            binding.paymentOptionsRecyclerView.setAdapter(adapter);
        }

        // Screen tracker
        screenTracker.trackScreen(getString(R.string.tag_analytics_payment_option),
                getActivity());
        return binding.getRoot();
    }

    /**
     * Opens MainActivityContainer with a JSON feature description naming the checkout screen, plus
     * the chosen option, the buy-now flag, a "payment_amount" of 0 and an "orderId" of "0". The
     * same request code is matched in onActivityResult, which reads "orderId" and "url" extras
     * from the returned intent.
     */
    private void startWebCheckout(PaymentOptionsModel paymentOptionsModel) {

        try {
            AppLog.log(logTag + "callWebCheckOut");

            // Serialised to a string and sent as the "feature_details" extra.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feature_name", getString(R.string.title_checkout));
            jsonObject.put("container_id", "1");


            Intent intent = new Intent(activity, MainActivityContainer.class);
            intent.putExtra("feature_details", jsonObject.toString());
            intent.putExtra("payment_amount", 0);
            intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
            // result is handled in onActivityResult
            startActivityForResult(intent, 301);
            // Transition animation applied right after the launch.
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
        }
    }

    /**
     * Parses the JSON array stored under tag_payment_options and keeps an entry only when its
     * status is "active", ignoring case, and every one of its conditions is met; nothing stored
     * gives an empty list. Any exception outside the per-option condition block ends parsing, and
     * the options gathered up to that point are returned.
     */
    private ArrayList<PaymentOptionsModel> loadPaymentOptions() {
        ArrayList<PaymentOptionsModel> paymentlist = new ArrayList<>();
        try {
            String jsonString = preferences.getString(getString(R.string.tag_payment_options), "");
            if (!TextUtils.isEmpty(jsonString)) {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject paymentObject = jsonArray.getJSONObject(i);
                    // "id" and "status" are required; a missing key throws, and parsing stops at
                    // this entry.
                    String id = paymentObject.getString("id");
                    String pStatus = paymentObject.getString("status");
                    // Defaults to an empty string and ends up in the option's label field, while
                    // the name comes from "Label".
                    String token = "";

                    // An entry that carries "android_pay_key" is skipped unless the launch
                    // activity's class name contains "PreviewMainActivity".
                    if (paymentObject.has("android_pay_key")) {
                        token = paymentObject.getString("android_pay_key");
                        // Android Pay is only listed in the preview app
                        if (!activity.getPackageManager()
                                .getLaunchIntentForPackage(activity.getPackageName())
                                .getComponent().getClassName().contains("PreviewMainActivity")) {
                            continue;
                        }
                    }
                    // Hide Apple Pay
                    if (id.equalsIgnoreCase(getString(R.string.apple_pay))) {
                        continue;
                    }

                    // Checking the condition; a failure while reading the conditions keeps the option
                    boolean isEligible = true;

                    // A missing or null "conditions" leaves the option eligible, and so does an
                    // empty array, because the length check below skips evaluation.
                    if (!paymentObject.isNull("conditions")) {
                        try {
                            // Fetching the conditions
                            JSONArray conditionsArray = paymentObject
                                    .getJSONArray("conditions");
                            if (conditionsArray.length() > 0) {
                                // One flag per condition, all false at the start; a condition's
                                // flag turns true when either its customer part or its order part
                                // passes.
                                ArrayList<Boolean> statusList = new ArrayList<>(
                                        Arrays.asList(new Boolean[conditionsArray
                                                .length()]));
                                Collections.fill(statusList, false);
                                for (int k = 0; k < conditionsArray.length(); k++) {
                                    JSONObject conditionObject = conditionsArray
                                            .getJSONObject(k);
                                    // checking customer condition
                                    boolean isCustomerEligible = false;

                                    // Customer part: the condition's comma-separated "tags" are
                                    // split with spaces around commas trimmed, so "vip ,
                                    // wholesale" gives "vip" and "wholesale". A current customer
                                    // whose tag list contains either one passes, matched exactly
                                    // and case-sensitively. Without a customer, condition tags or
                                    // customer tags, this part fails.
                                    if (!conditionObject.isNull("customer")) {
                                        if (SDKUtility.getCustomer() != null) {
                                            JSONObject customerObject = conditionObject
                                                    .getJSONObject("customer");
                                            if (!customerObject.isNull("tags")) {
                                                String customerTags = customerObject
                                                        .getString("tags");
                                                List<String> placeItems = Arrays
                                                        .asList(customerTags.split("\\s*,\\s*"));
                                                List<String> customerCurrentTags = SDKUtility.getCustomer().tags;
                                                if (customerCurrentTags != null && customerCurrentTags
                                                        .size() > 0) {
                                                    for (int j = 0; j < placeItems.size(); j++) {
                                                        if (customerCurrentTags.contains(placeItems.get(j))) {
                                                            isCustomerEligible = true;
                                                            break;
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }

                                    // Checking order conditions
                                    boolean isOrderEligible = false;
                                    // The order part needs a current checkout; it passes when the
                                    // item-count test passes, or else when the amount test does.
                                    if (!conditionObject.isNull("order")) {
                                        if (sdkUtility.getCheckoutNew() != null) {
                                            Checkout checkout = sdkUtility
                                                    .getCheckoutNew();
                                            JSONObject orderObject = conditionObject
                                                    .getJSONObject("order");

                                            // validation with item count
                                            int orderItemCount = 0;
                                            // The value may be an Integer or a numeric string; any
                                            // other type leaves the count at 0. A non-numeric
                                            // string throws into the per-option catch.
                                            if (!orderObject.isNull("item")) {
                                                JSONObject itemObject = orderObject
                                                        .getJSONObject("item");
                                                if (!itemObject.isNull("condition") && !itemObject.isNull("value")) {
                                                    Object obj = itemObject
                                                            .get("value");
                                                    if (obj instanceof Integer) {
                                                        orderItemCount = (int) obj;

                                                    } else if (obj instanceof String) {
                                                        orderItemCount = Integer
                                                                .parseInt(((String) obj));
                                                    }

                                                    String itemCondition = itemObject
                                                            .getString("condition");

                                                    // The configured value sits on the left, so each
                                                    // name describes the cart: "gt" holds when the cart
                                                    // has more line items than the value, and "lte" when
                                                    // it has at most that many. Example: value 3 with
                                                    // "lt" passes a cart of 2 lines, since 3 > 2. An
                                                    // unknown condition name leaves this test failed.
                                                    switch (itemCondition) {
                                                        case "eq":
                                                            if (orderItemCount == checkout.lineItems
                                                                    .size())
                                                                isOrderEligible = true;
                                                            break;
                                                        case "gt":
                                                            if (orderItemCount < checkout.lineItems
                                                                    .size())
                                                                isOrderEligible = true;
                                                            break;

                                                        case "gte":
                                                            if (orderItemCount <= checkout.lineItems
                                                                    .size())
                                                                isOrderEligible = true;
                                                            break;

                                                        case "lt":
                                                            if (orderItemCount > checkout.lineItems
                                                                    .size())
                                                                isOrderEligible = true;
                                                            break;

                                                        case "lte":
                                                            if (orderItemCount >= checkout.lineItems
                                                                    .size())
                                                                isOrderEligible = true;
                                                            break;
                                                    }
                                                }
                                            }

                                            // validation with order amount

                                            if (!orderObject.isNull("amount")) {
                                                // The amount test runs only when the item-count test
                                                // has not already passed.
                                                if (!isOrderEligible) {
                                                    JSONObject amountObject = orderObject
                                                            .getJSONObject("amount");
                                                    if (!amountObject.isNull("condition") && !amountObject.isNull("value")) {


                                                        Object obj = amountObject
                                                                .get("value");
                                                        // The checkout total is parsed from its string form;
                                                        // the configured value may be any Number or a
                                                        // numeric string.
                                                        double amountVal = Double
                                                                .parseDouble(checkout.totalPrice);
                                                        double orderAmount = 0;

                                                        if (obj instanceof Number) {
                                                            orderAmount = ((Number) obj).doubleValue();
                                                        } else if (obj instanceof String) {
                                                            orderAmount = Double
                                                                    .parseDouble(((String) obj));
                                                        }

                                                        String amountCondition = amountObject
                                                                .getString("condition");

                                                        // Same orientation as the item test: value 50 with
                                                        // "gte" and a total of "80.00" gives 50 <= 80, so
                                                        // the part passes. "eq" compares the two doubles
                                                        // exactly.
                                                        switch (amountCondition) {
                                                            case "eq":
                                                                if (orderAmount == amountVal)
                                                                    isOrderEligible = true;
                                                                break;
                                                            case "gt":
                                                                if (orderAmount < amountVal)
                                                                    isOrderEligible = true;
                                                                break;

                                                            case "gte":
                                                                if (orderAmount <= amountVal)
                                                                    isOrderEligible = true;
                                                                break;

                                                            case "lt":
                                                                if (orderAmount > amountVal)
                                                                    isOrderEligible = true;
                                                                break;

                                                            case "lte":
                                                                if (orderAmount >= amountVal)
                                                                    isOrderEligible = true;
                                                                break;
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    // customer || order ->> if any promo found
                                    if (isCustomerEligible || isOrderEligible) {
                                        // Flags are set by index k, so each condition's result
                                        // stays in its own slot.
                                        statusList.set(k, true);
                                    }
                                }

                                // Condition logic -> every condition has to be met
                                // for the option to be available in payment list
                                for (int k = 0; k < statusList.size(); k++) {
                                    // Every flag must be true: with two conditions where only the
                                    // first passes, statusList is [true, false] and the option is
                                    // dropped.
                                    if (!statusList.get(k).booleanValue()) {
                                        isEligible = false;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Inactive options are dropped even when eligible; an eligible active entry
                    // also needs a "Label" key, or the exception ends parsing here.
                    if (pStatus.equalsIgnoreCase("active")) {
                        if (isEligible) {
                            PaymentOptionsModel paymentOption = new PaymentOptionsModel();
                            String label = paymentObject.getString("Label");
                            paymentOption.setName(label);
                            paymentOption.setId(id);
                            // The token read from "android_pay_key" is stored as the label, empty
                            // for other options.
                            paymentOption.setLabel(token);
                            paymentlist.add(paymentOption);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return paymentlist;
        }

        return paymentlist;
    }

    /**
     * callback when start activity for result is completed
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log(logTag + "onActivityResult");

        // Only the web checkout request code is handled, and only while online; any other result
        // is ignored.
        if (requestCode == 301 && networkUtility.isConnected()) {

            String orderId = "";
            if (data != null && data.hasExtra("orderId")) {
                orderId = data.getStringExtra("orderId");
            }
            // A non-empty orderId other than "0" means an order came back, so data is non-null
            // here; the completion page gets that id, the returned payment model if present, and
            // the buy-now flag.
            if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                Bundle bundle = new Bundle();

                if (data.hasExtra(getString(R.string.tag_payment_model))) {
                    PaymentOptionsModel paymentOptionsModel = data.getExtras().getParcelable(
                            getString(R.string.tag_payment_model));
                    bundle.putParcelable(getString(R.string.tag_payment_model),
                            paymentOptionsModel);
                }
                bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                bundle.putString("orderId", data.getStringExtra("orderId"));
                checkoutListener.openPage("checkout_complete_page", bundle);
                // The order is placed: the cart and the checkout are emptied, as after a card payment.
                checkoutListener.onCheckoutFinished();
            } else {
                // Otherwise a progress overlay is shown while an AdminRequestTask runs. Each of
                // its callbacks hides the overlay and ends the checkout, opening the completion
                // page with the tapped option only when the result carried a "url" extra.
                binding.progressLayout.setVisibility(View.VISIBLE);
                new AdminRequestTask(-1, null, activity.getApplicationContext(),
                        null, false, "", new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        binding.progressLayout.setVisibility(View.GONE);
                        // data is the parameter captured from onActivityResult; it may be null
                        // when the launched screen returned no intent.
                        if (data != null && data.hasExtra("url")) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(getString(R.string.tag_payment_model),
                                    selectedPaymentOption);
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now),
                                    isFromBuyNow);
                            checkoutListener.openPage("checkout_complete_page",
                                    bundle);
                        }
                        // checkoutListener was set in onCreateView; the check guards the finish
                        // call alone.
                        if (checkoutListener != null) {
                            checkoutListener.onCheckoutFinished();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object result) {
                        // Handled exactly like success, so a failed task still ends the checkout
                        // and clears the overlay.
                        binding.progressLayout.setVisibility(View.GONE);

                        if (data != null && data.hasExtra("url")) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(getString(R.string.tag_payment_model),
                                    selectedPaymentOption);
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now),
                                    isFromBuyNow);

                            checkoutListener.openPage("checkout_complete_page",
                                    bundle);

                        }
                        if (checkoutListener != null) {
                            checkoutListener.onCheckoutFinished();
                        }
                    }
                }).start();
            }
        }

    }

    /**
     * forward the selected address over to the credit card fragment
     */
    public void forwardAddress(AddressModel model) {
        // Kept for the card fragments a click creates later, and handed to the one shown.
        address = model;
        // Before the first card tap cardFragment is null, and only the field is stored.
        if (cardFragment != null) {
            cardFragment.setAddress(model);
        }
    }

    /**
     * Binds paymentOptions to rows of more_list_item showing each option's name; every position
     * uses view type 1.
     */
    private class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ItemClickListener clickListener;

        PaymentOptionsAdapter(ItemClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            // A null or empty list both give 0 rows.
            return paymentOptions != null && paymentOptions.size() > 0 ?
                    paymentOptions.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    // With a null root, the row layout's own layout_ attributes are not applied.
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_list_item, null);
                    return new PaymentOptionViewHolder(v);
            }
            // Any other view type gets null, but getItemViewType only ever returns 1.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
            switch (vh.getItemViewType()) {
                case 1:
                    try {
                        PaymentOptionViewHolder holder = (PaymentOptionViewHolder) vh;
                        PaymentOptionsModel model = paymentOptions.get(position);

                        holder.label.setText(model.getName());
                        holder.label.setTextColor(getResources().getColor(R.color.checkout_section_text_color));

                        // The bound position is captured in the listener; that is safe because the
                        // list does not change after binding.
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clickListener.onClicked(view, position);
                            }
                        });

                    } catch (Exception ex) {
                    }
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        public class PaymentOptionViewHolder extends RecyclerView.ViewHolder {

            TextView label;
            RelativeLayout container;

            public PaymentOptionViewHolder(View itemView) {
                super(itemView);
                // Finds the label and the tappable container in the row layout once, so binding
                // does no lookups.
                label = (TextView) itemView.findViewById(R.id.more_list_item_TextView);
                container = (RelativeLayout) itemView.findViewById(R.id.more_list_item_RelativeLayout);
            }
        }
    }
}
