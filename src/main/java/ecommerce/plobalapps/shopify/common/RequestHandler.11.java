package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import ecommerce.plobalapps.shopify.AppConstants.StringResources;
import ecommerce.plobalapps.shopify.api.AccountSettingsTask;
import ecommerce.plobalapps.shopify.api.AdminRequestTask;
import ecommerce.plobalapps.shopify.api.CartValidator;
import ecommerce.plobalapps.shopify.api.CheckoutCreator;
import ecommerce.plobalapps.shopify.api.NativeLoginTask;
import ecommerce.plobalapps.shopify.api.WebviewOrderTask;
import ecommerce.plobalapps.shopify.sdk.model.Checkout;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.network.NetworkUtility;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.model.Variant;

/**
 * Serves Messenger requests and answers through the request's replyTo. Replies carry
 * REQUEST_STATUS and usually ID or TAG, with several handlers using fixed what values.
 */
public class RequestHandler implements Config {

    /**
     * These are static, so every instance shares the same context, cart database and session.
     */
    private static Context mContext;
    private static CartDatabaseHelper sqlDataHelper;
    private static AppSession appDataHandler;

    private void _handleCheckoutRequest(Message msg) {

        try {
            Message reply = Message.obtain(null, 16);
            Bundle extras = msg.getData();
            final String requestID = extras.getString("ID");

            Bundle responseBundle = new Bundle();

            if (requestID.equalsIgnoreCase(mContext
                    .getString(StringResources.get_view_type))) {
                SharedPreferences prefs = mContext.getSharedPreferences(
                        mContext.getPackageName(), Context.MODE_PRIVATE);
                boolean isNativeCheckout = prefs
                        .getBoolean(
                                mContext.getString(StringResources.tag_isNativeCheckout),
                                false);
                // A buy-now request switches to the separate buy-now preference, which overrides
                // the cart checkout flag. Both preferences read as false when unset.
                if (extras.containsKey(mContext
                        .getString(StringResources.tag_is_from_buy_now))
                        && extras.getBoolean(mContext
                        .getString(StringResources.tag_is_from_buy_now))) {
                    isNativeCheckout = prefs
                            .getBoolean(
                                    mContext.getString(StringResources.tag_isNativeBuyNow),
                                    false);
                }
                responseBundle
                        .putBoolean(
                                mContext.getString(StringResources.get_view_type),
                                isNativeCheckout);
                Utility utility = Utility.getInstance(mContext);
                String customerAccountSettings = Utility
                        .getInstance(mContext)
                        .getCustomerAccountSettings();
                if (!TextUtils.isEmpty(customerAccountSettings)) {
                    // The login state is sent only when accounts are optional or required. The raw
                    // setting itself always goes back under TAG while it is non-empty.
                    if (customerAccountSettings
                            .equalsIgnoreCase(mContext
                                    .getString(StringResources.optional))
                            || customerAccountSettings
                            .equalsIgnoreCase(mContext
                                    .getString(StringResources.required))) {
                        responseBundle
                                .putBoolean(
                                        mContext.getString(StringResources.is_user_loged_in),
                                        utility.IsUserLoggedIn());
                    }
                    responseBundle.putString("TAG",
                            customerAccountSettings);
                } else {
                    final Messenger replyTo = msg.replyTo;
                    AccountSettingsTask accountSettingsTask = new AccountSettingsTask(
                            msg.what, replyTo, mContext);
                    // When the customer account setting is not cached yet, the lookup runs
                    // asynchronously and its result reaches the client later as a separate message
                    // with what 42. The what-16 reply below still goes out at once, without the
                    // TAG and login keys.
                    accountSettingsTask
                            .execute()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Bundle data) {

                                    try {
                                        Message msg = Message
                                                .obtain(
                                                        null,
                                                        42);
                                        // The task's bundle is forwarded unchanged, and only when
                                        // the request carried a reply messenger. Send failures are
                                        // swallowed so the request still completes.
                                        if (replyTo != null) {
                                            msg.setData(data);
                                            replyTo.send(msg);
                                        }
                                    } catch (Exception e) {
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e("Error", e.getMessage() + "...");
                                    try {
                                        Message msg = Message
                                                .obtain(
                                                        null,
                                                        42);
                                        // The failure message carries only REQUEST_STATUS false,
                                        // with no ID or TAG, so clients must rely on the what
                                        // value 42 to tell it apart.
                                        Bundle responseBundle = new Bundle();
                                        responseBundle.putBoolean(
                                                "REQUEST_STATUS",
                                                false);
                                        msg.setData(responseBundle);
                                        replyTo.send(msg);
                                    } catch (RemoteException e1) {
                                        e1.printStackTrace();
                                    }

                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }

                responseBundle.putBoolean("REQUEST_STATUS", true);
                responseBundle.putString("ID",
                        mContext.getString(StringResources.get_view_type));
                reply.setData(responseBundle);
                msg.replyTo.send(reply);
            } else if (requestID.equalsIgnoreCase(mContext
                    .getString(StringResources.get_url))) {
                boolean isFromBuyNow = false;
                if (extras.containsKey(mContext
                        .getString(StringResources.tag_is_from_buy_now))) {
                    isFromBuyNow = extras.getBoolean(mContext
                            .getString(StringResources.tag_is_from_buy_now));
                }
                Checkout checkout = SDKUtility.getInstance(mContext)
                        .getCheckoutNew();
                // A checkout that already exists wins, and its web URL is returned as is. The cart
                // URL is built only when there is no checkout.
                if (checkout != null) {
                    // If Checkout Url is Available
                    String checkoutUrl = checkout.webUrl;
                    responseBundle.putBoolean("REQUEST_STATUS", true);
                    responseBundle.putString("TAG", checkoutUrl);
                } else {
                    // If Checkout Url is Not Available
                    Utility utility = Utility.getInstance(mContext);
                    String key = utility.get_Sdk_api_key();
                    String id = utility.get_Sdk_App_ID();
                    // In SDK mode with no checkout there is no fallback URL. TAG is then a boolean
                    // false, whereas on success it is a String, so receivers must check the type.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(id)) {
                        // If In SDK Mode
                        responseBundle.putBoolean("REQUEST_STATUS", false);
                        responseBundle.putBoolean("TAG", false);
                    } else {
                        ArrayList<ShoppingCartItem> shoppingCartList = new ArrayList<>();
                        // The buy-now item is kept in the session by the validate handler, so a
                        // buy-now URL covers that single item and ignores the cart.
                        if (isFromBuyNow) {
                            final ShoppingCartItem buyNow = appDataHandler
                                    .getBuyNowItem();
                            shoppingCartList.add(buyNow);
                        } else {
                            shoppingCartList = appDataHandler.getCartItems();
                        }

                        if (shoppingCartList != null
                                && shoppingCartList.size() > 0) {
                            String cartProduct = "";
                            // This joins the items as "variantId:quantity", comma-separated with
                            // no trailing comma. For example, variants 111 x2 and 222 x1 give
                            // "111:2,222:1".
                            for (int i = 0; i < shoppingCartList.size(); i++) {
                                ShoppingCartItem cartItem = shoppingCartList
                                        .get(i);
                                Variant var = utility
                                        .getVariantByVariantId(cartItem
                                                .getVariant_id(),
                                                cartItem.getProduct()
                                                        .getVariantList());
                                cartProduct += var.getVariants_Id() + ":"
                                        + cartItem.getQuantity();
                                if (i < shoppingCartList.size() - 1) {
                                    cartProduct += ",";
                                }

                            }
                            String url = "https://"
                                    + utility.getShop_url();
                            SharedPreferences sharedPref = mContext.getSharedPreferences(
                                    mContext.getPackageName(), Context.MODE_PRIVATE);
                            String checkoutUrl = sharedPref.getString(mContext.getString(StringResources.tag_cart_checkout_url), "");

                            if (TextUtils.isEmpty(checkoutUrl)) {
                                url += "/cart/" + cartProduct
                                        + "?browsingOnApp=true";
                            } else {
                                checkoutUrl = checkoutUrl.replace("{cart_products}", cartProduct);
                                url += checkoutUrl;
                            }
                            responseBundle.putBoolean("REQUEST_STATUS",
                                    true);
                            responseBundle.putString("TAG", url);
                        } else {
                            responseBundle.putBoolean("REQUEST_STATUS",
                                    false);
                            responseBundle.putBoolean("TAG", false);
                        }
                    }

                }

                responseBundle.putString("ID", mContext.getString(StringResources.get_url));
                reply.setData(responseBundle);
                msg.replyTo.send(reply);

            } else if (requestID.equalsIgnoreCase(mContext
                    .getString(StringResources.call_back))) {
                responseBundle.putBoolean("REQUEST_STATUS", true);
                responseBundle.putString("ID", requestID);
                // The call_back reply carries a one-entry list under a key equal to the request
                // ID.
                ArrayList<String> mChecklist = new ArrayList<String>();
                mChecklist.add("thank_you");
                responseBundle.putSerializable(requestID, mChecklist);
                reply.setData(responseBundle);
                msg.replyTo.send(reply);
            } else if (requestID.equalsIgnoreCase(mContext
                    .getString(StringResources.config))) {
                responseBundle.putBoolean("REQUEST_STATUS", true);
                responseBundle.putString("ID", requestID);
                // The config is sent as a JSON string stored under the request ID key, not as a
                // nested bundle.
                JSONObject configJson = new JSONObject();
                configJson.put(
                        mContext.getString(StringResources.checkout_backpress),
                        true);
                responseBundle.putSerializable(requestID,
                        configJson.toString());
                reply.setData(responseBundle);
                msg.replyTo.send(reply);
            } else if (requestID.equalsIgnoreCase(mContext
                    .getString(StringResources.tag_admin))) {
                // No reply is sent from this method for admin requests; the reply messenger is
                // handed to the task instead.
                final Messenger replyTo = msg.replyTo;
                AdminRequestTask adminRequestTask = new AdminRequestTask(msg.what, replyTo, mContext, null, false, "", null);
                adminRequestTask.execute();
            } else {
                // Unknown IDs get REQUEST_STATUS false with no ID key echoed back.
                responseBundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(responseBundle);
                msg.replyTo.send(reply);
            }

        } catch (Exception e) {
            // Any exception lands here, including one from a request without an ID. It is
            // reported, and the client receives no reply.
            ErrorReportTask et = new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName());
            et.execute();
        }
    }

    private void _handleValidateRequest(Message msg) {

        try {
            Bundle bundle = msg.getData();
            ArrayList<ShoppingCartItem> shoppingCartData;
            String tag_frag = "";
            // A TAG equal to buy_now validates only the parcelled buy-now item. Any other TAG
            // clears the session's buy-now item and validates the stored cart.
            if (bundle.containsKey("TAG")) {
                Utility utility = Utility.getInstance(mContext);
                tag_frag = bundle.getString("TAG");
                if (tag_frag
                        .equalsIgnoreCase(mContext
                                .getString(StringResources.tag_buy_now))) {
                    ShoppingCartItem buyNow = bundle
                            .getParcelable(mContext
                                    .getString(StringResources.tag_buy_now_model));
                    // The item is kept in the session because the get_url checkout request later
                    // rebuilds the buy-now cart from it.
                    appDataHandler.setBuyNowItem(buyNow);
                    shoppingCartData = new ArrayList<>();
                    shoppingCartData.add(buyNow);
                    Variant variant = utility
                            .getVariantByVariantId(
                                    buyNow.getVariant_id(),
                                    buyNow.getProduct().getVariantList());
                    // Analytics are sent by default and are skipped only when the caller
                    // explicitly passes is_added_to_cart false.
                    boolean is_added_to_cart = true;
                    if (bundle.containsKey("is_added_to_cart")) {
                        is_added_to_cart = bundle
                                .getBoolean("is_added_to_cart");
                    }
                    if (is_added_to_cart) {
                        sendCleverTapBuyNowAnalytics(bundle, buyNow, variant);
                    }
                } else {
                    appDataHandler.setBuyNowItem((ShoppingCartItem) null);
                    shoppingCartData = sqlDataHelper.getCartItems();
                }
            } else {
                shoppingCartData = sqlDataHelper.getCartItems();
            }
            // The extra item is appended after the cart items. The list is created when the
            // database returned null, so this item alone can be validated.
            if (bundle.containsKey("extra_details")) {
                if(shoppingCartData == null)
                {
                    shoppingCartData = new ArrayList<>();
                }
                shoppingCartData.add((ShoppingCartItem) bundle.getParcelable("extra_details"));
            }

            // Sync data is passed on only when its type is something other than "Shopify".
            // Malformed JSON or a missing "type" leaves sync null instead of failing validation.
            JSONObject sync = null;
            if(bundle.containsKey("sync")){
                try {
                    JSONObject syncJson = new JSONObject(bundle.getString("sync"));
                    if(!syncJson.getString("type").equalsIgnoreCase("Shopify")){
                        sync = syncJson;
                    }
                }catch (Exception e){

                }
            }

            // tag_frag stays empty when no TAG was sent.
            new CartValidator(msg.what, msg.replyTo, mContext,
                    shoppingCartData, sync, tag_frag).execute();
        } catch (Exception e) {
            ErrorReportTask et = new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName());
            et.execute();
        }

    }

    /**
     * Returns only the cart items whose product type is null, in cart order. The result is empty
     * when none match.
     */
    public ArrayList<ShoppingCartItem> getShoppingCartData() {
        ArrayList<ShoppingCartItem> shoppingCartItemArrayList = appDataHandler.getCartItems();
        ArrayList<ShoppingCartItem> itemArrayList = new ArrayList<>();
        for(int i=0;i<shoppingCartItemArrayList.size();i++) {
            if(shoppingCartItemArrayList.get(i).getProduct().getProduct_type() == null) {
                itemArrayList.add(shoppingCartItemArrayList.get(i));
            }
        }
        return itemArrayList;
    }

    private void _handlePlaceOrderRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            // TAG must be present. Apart from the webview reply, exceptions in this method are not
            // caught here.
            String tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(mContext
                    .getString(StringResources.guest_login))) {
                // A guest order without an address, or with a null parcel, starts no task and
                // sends no reply.
                if (bundle.containsKey(mContext
                        .getString(StringResources.address_model))) {
                    ArrayList integrations = null;
                    if (bundle.containsKey(mContext
                            .getString(StringResources.integrations))) {
                        integrations = (ArrayList) bundle
                                .getSerializable(
                                        mContext.getString(StringResources.integrations));
                    }
                    final AddressModel addressModel = bundle.getParcelable(mContext
                            .getResources().getString(
                                    StringResources.address_model));
                    if (addressModel != null) {
                        // For guests, the email comes from the submitted address.
                        new CheckoutCreator(msg.what, msg.replyTo,
                                mContext, (AddressModel) addressModel,
                                addressModel.getEmail(), integrations, null, "", "", null).execute();
                    }
                }
            } else if (tag.equalsIgnoreCase(mContext
                    .getString(StringResources.login))) {
                ArrayList integrations = null;
                if (bundle.containsKey(mContext
                        .getString(StringResources.integrations))) {
                    integrations = (ArrayList) bundle
                            .getSerializable(
                                    mContext.getString(StringResources.integrations));
                }
                // A logged-in order uses the address stored in the session, not one from the
                // request.
                final AddressModel addressModel = appDataHandler
                        .getAddressModel();
                new CheckoutCreator(msg.what, msg.replyTo,
                        mContext, (AddressModel) addressModel, tag, integrations, null, "", "", null).execute();
            } else if (tag.equalsIgnoreCase(mContext
                    .getString(StringResources.webview))) {
                Utility utility = Utility.getInstance(mContext);
                String key = utility.get_Sdk_api_key();
                String id = utility.get_Sdk_App_ID();
                // The order task runs only in SDK mode. Integrations and order attributes stay
                // null and the email stays empty when not supplied.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(id)) {
                    ArrayList integrations = null;
                    if (bundle.containsKey(mContext
                            .getString(StringResources.integrations))) {
                        integrations = (ArrayList) bundle
                                .getSerializable(
                                        mContext.getString(StringResources.integrations));
                    }
                    HashMap<String, String> order_attributes = null;
                    final String tag_order_attributes = "order_attributes";
                    if (bundle.containsKey(tag_order_attributes)) {
                        order_attributes = (HashMap) bundle.getSerializable(tag_order_attributes);
                    }
                    final String tag_email = mContext.getString(StringResources.email);
                    String email = "";
                    if (bundle.containsKey(tag_email)) {
                        email = bundle.getString(tag_email);
                    }
                    WebviewOrderTask webviewOrderTask = new WebviewOrderTask(msg.what, msg.replyTo, mContext, integrations, order_attributes, email, null);
                    webviewOrderTask.execute();
                } else {
                    // Outside SDK mode the client is told at once that it succeeded, echoing its
                    // own what value.
                    try {
                        Bundle dataBundle = new Bundle();
                        Message reply = Message.obtain(null,
                                msg.what);
                        dataBundle.putBoolean("REQUEST_STATUS", true);
                        reply.setData(dataBundle);
                        msg.replyTo.send(reply);
                    } catch (Exception e) {
                        ErrorReportTask et = new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                                getClass().getSimpleName());
                        et.execute();
                    }
                }
            }
        }
    }

    private void _handleTrackOrderRequest(Message msg) {
        try {
            Message reply = Message.obtain(null,
                    17);
            Bundle extras = msg.getData();
            final String id = extras.getString("ID");
            Bundle responseBundle = new Bundle();
            if (id.equalsIgnoreCase(mContext
                    .getString(StringResources.get_view_type))) {
                responseBundle.putBoolean("REQUEST_STATUS", true);
                responseBundle
                        .putString("ID",
                                mContext.getString(StringResources.get_view_type));
                responseBundle.putBoolean("TAG", true);
                String url = "https://"
                        + Utility.getInstance(mContext)
                        .getShop_url() + "/account/";
                responseBundle
                        .putString(
                                mContext.getString(StringResources.get_url),
                                url);

            } else {
                responseBundle.putBoolean("REQUEST_STATUS", false);
            }
            reply.setData(responseBundle);
            msg.replyTo.send(reply);

        } catch (Exception e) {
            ErrorReportTask et = new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName());
            et.execute();
        }
    }

    private void _handleGetSortingListRequest(Message msg) {
        try {
            Message reply = Message.obtain(null,
                    12);
            Bundle responseBundle = new Bundle();
            // The status is always true, even when the sorting list comes back empty.
            responseBundle.putBoolean("REQUEST_STATUS", true);
            final ArrayList<SortItems> sortingList = getSortTypes();
            responseBundle
                    .putSerializable(
                            mContext.getResources().getString(
                                    StringResources.avail_soting_type_list),
                            sortingList);
            reply.setData(responseBundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            ErrorReportTask et = new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName());
            et.execute();
        }

    }

    /**
     * Builds the sort options from the JSON array stored under "sorting". Each entry needs "id"
     * and "name", while "sort_type" is optional. A missing or empty preference gives an empty
     * list.
     */
    private ArrayList<SortItems> getSortTypes() {
        ArrayList<SortItems> sortItemsList = new ArrayList<>();
        Context context = mContext;
        String sort_response_string;
        String MY_PREFS = context.getPackageName();
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        sort_response_string = prefs.getString("sorting", "");
        if(!TextUtils.isEmpty(sort_response_string)) {
            try {
                JSONArray jsonarray = new JSONArray(sort_response_string);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    SortItems sortItems = new SortItems();
                    String id = jsonobject.getString("id");
                    String name = jsonobject.getString("name");
                    if (jsonobject.has("sort_type")) {
                        sortItems.setSort_by(jsonobject.getString("sort_type"));
                    }
                    sortItems.setId(id);
                    sortItems.setName(name);

                    sortItemsList.add(sortItems);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sortItemsList;

    }

    private void _handleNativeLoginRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");

                    // The login-state reply always uses what 8. The account setting is added only
                    // when it is non-empty.
                    if (tag.equalsIgnoreCase(mContext.getResources().getString(
                            StringResources.is_user_loged_in))) {
                        Utility utility = Utility.getInstance(mContext);
                        Bundle responseBundle = new Bundle();

                        String clientName = Utility.getInstance(mContext).getCustomerAccountSettings();
                        if (!TextUtils.isEmpty(clientName)) {
                            responseBundle.putString(mContext.getString(StringResources.customer_account), clientName);
                        }
                        Message reply = Message.obtain(null,
                                8);
                        responseBundle
                                .putString(
                                        "TAG",
                                        mContext.getResources().getString(
                                                StringResources.is_user_loged_in));
                        responseBundle.putBoolean("REQUEST_STATUS", true);
                        responseBundle.putBoolean(
                                mContext
                                        .getString(StringResources.is_user_loged_in),
                                utility.IsUserLoggedIn());
                        reply.setData(responseBundle);
                        msg.replyTo.send(reply);
                    } else if (tag.equalsIgnoreCase(mContext.getResources().getString(StringResources.config))) {
                        try {
                            String appName = AppConfig.instance.getName();
                            String sharetext = String.format(mContext.getString(StringResources.app_share_message1), appName);
                            Message reply = Message.obtain(null,
                                    msg.what);
                            Bundle responseBundle = new Bundle();
                            responseBundle.putBoolean("REQUEST_STATUS", true);
                            responseBundle
                                    .putString(
                                            "TAG",
                                            mContext.getString(StringResources.config));

                            JSONObject configJson = new JSONObject();
                            SharedPreferences prefs = mContext.getSharedPreferences(
                                    mContext.getPackageName(), Context.MODE_PRIVATE);
                            boolean isNativeLogin = prefs
                                    .getBoolean(
                                            mContext.getString(StringResources.tag_isNativeLogin),
                                            false);
                            boolean isLoginButtonRequired = false;
                            String customerAccountSettings = Utility
                                    .getInstance(mContext)
                                    .getCustomerAccountSettings();
                            // The login button needs the native login preference set and an
                            // account setting that is present and not "disabled".
                            if (isNativeLogin
                                    && !TextUtils.isEmpty(customerAccountSettings)
                                    && !customerAccountSettings
                                    .equalsIgnoreCase(mContext
                                            .getString(StringResources.disabled))) {
                                isLoginButtonRequired = true;
                            }
                            configJson
                                    .put(
                                            mContext
                                                    .getString(StringResources.is_login_btn_req),
                                            isLoginButtonRequired);
                            configJson.put(
                                    mContext
                                            .getString(StringResources.guest_login),
                                    true);
                            configJson.put(
                                    mContext
                                            .getString(StringResources.share_app),
                                    sharetext);
                            responseBundle
                                    .putString(
                                            mContext.getString(StringResources.config),
                                            configJson.toString());
                            reply.setData(responseBundle);
                            msg.replyTo.send(reply);
                        } catch (Exception e) {
                            ErrorReportTask et = new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                                    getClass().getSimpleName());
                            et.execute();
                        }
                    }


                } else {
                    // With no TAG, the bundle is treated as a credential login using EMAIL and
                    // PASSWORD.
                    if (NetworkUtility.getInstance(mContext)
                            .isNetworkAvailable()) {
                        String email = bundle.getString("EMAIL");
                        String password = bundle.getString("PASSWORD");

                        new NativeLoginTask(msg.what, msg.replyTo,
                                mContext, email, password, null).execute();
                    } else {
                        // When offline, no task starts and the client gets a failure carrying the
                        // check_internet message.
                        Message reply = Message.obtain(null, msg.what);
                        Bundle responseBundle = new Bundle();
                        responseBundle.putBoolean("REQUEST_STATUS", false);
                        responseBundle.putString(
                                mContext.getResources().getString(
                                        StringResources.message),
                                mContext.getResources().getString(
                                        StringResources.check_internet));
                        reply.setData(responseBundle);
                        msg.replyTo.send(reply);
                    }

                }
            }
        } catch (Exception e) {
            ErrorReportTask et = new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName());
            et.execute();
        }
    }


}
