package ecommerce.plobalapps.shopify.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.AppConstants.StringResources;
import ecommerce.plobalapps.shopify.models.checkout.Checkout;
import ecommerce.plobalapps.shopify.models.checkout.Checkout.ShippingCharge;
import ecommerce.plobalapps.shopify.api.AccountSettingsTask;
import ecommerce.plobalapps.shopify.api.ApplyCouponTask;
import ecommerce.plobalapps.shopify.api.ApplyGiftCardTask;
import ecommerce.plobalapps.shopify.api.BannerRequestTask;
import ecommerce.plobalapps.shopify.api.LogoutTask;
import ecommerce.plobalapps.shopify.api.RegisterTask;
import ecommerce.plobalapps.shopify.api.RemoveCouponTask;
import ecommerce.plobalapps.shopify.api.RemoveGiftCardTask;
import ecommerce.plobalapps.shopify.api.ShippingChargeTask;
import ecommerce.plobalapps.shopify.api.form.FormField;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.network.NetworkUtility;
import plobalapps.android.baselib.model.PaymentOptionsModel;

/**
 * Routes requests that arrive as Messenger messages. Each handler picks its branch by comparing
 * the bundle's "TAG" case-insensitively with string resources. Replies carry "REQUEST_STATUS" and
 * usually echo the TAG back to msg.replyTo.
 */
public class RequestHandler implements Config {

    /**
     * Shared by every instance. Every handler dereferences it for resources and preferences, so it
     * must be non-null before any message is handled.
     */
    private static Context mContext;

    /**
     * Handles the shipping tags. List and set start a ShippingChargeTask, which replies on its
     * own. Order details, shipping id and config are answered here directly. An unknown or empty
     * TAG gets no reply. Any exception, including a null replyTo, is reported and no reply is
     * sent.
     */
    private void _handleShippingChargeRequest(Message msg) {
        try {
            Bundle bd = msg.getData();
            if (bd != null) {
                String tag = bd.getString("TAG");
                if (!TextUtils.isEmpty(tag)) {
                    if (tag.equalsIgnoreCase(mContext.getString(StringResources.list))) {
                        // The task receives the order details of the current checkout, not data
                        // from the request.
                        Bundle _bd = SDKUtility.getInstance(mContext).getOrderDetailsFromCheckOut();
                        ShippingChargeTask _task = new ShippingChargeTask(msg.what, msg.replyTo, mContext, tag, _bd, null);
                        _task.start();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.set_shipping_charge))) {
                        Gson gson = new Gson();
                        // The charge arrives as JSON under a key equal to the set_shipping_charge
                        // resource string, the same string the TAG matched.
                        ShippingCharge _charge = gson.fromJson(bd.getString(mContext.getString(StringResources.set_shipping_charge)), ShippingCharge.class);
                        ShippingChargeTask _task = new ShippingChargeTask(msg.what, msg.replyTo, mContext, tag, _charge, null);
                        _task.start();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.cart_order_details))) {
                        Message clientMsg = Message.obtain(null, msg.what);
                        Bundle data = new Bundle();
                        Bundle _bd = SDKUtility.getInstance(mContext).getOrderDetailsFromCheckOut();
                        data.putBoolean("REQUEST_STATUS", true);
                        data.putString("TAG", mContext.getString(StringResources.cart_order_details));
                        data.putBundle(mContext.getString(StringResources.cart_order_details), _bd);
                        clientMsg.setData(data);
                        msg.replyTo.send(clientMsg);

                    } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.shipping_charge_id))) {
                        Message clientMsg = Message.obtain(null, msg.what);
                        Bundle data = new Bundle();
                        try {
                            SDKUtility _util = SDKUtility.getInstance(mContext);
                            // "-1" is sent when there is no checkout or no charge selected on it.
                            String rate_ID = "-1";
                            ShippingCharge shippingCharge = null;
                            Checkout checkout = _util.getCheckoutNew();
                            if (checkout != null) {
                                shippingCharge = checkout.shippingCharge;
                                if (shippingCharge != null) {
                                    rate_ID = shippingCharge.id;
                                }
                            }
                            data.putBoolean("REQUEST_STATUS", true);
                            data.putString(mContext.getString(StringResources.shipping_charge_id), rate_ID);
                            data.putString("TAG", mContext.getString(StringResources.shipping_charge_id));
                            clientMsg.setData(data);
                            msg.replyTo.send(clientMsg);
                        } catch (Exception e) {
                            // This inner catch reports the error, and the client gets no reply for
                            // this tag.
                            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.config))) {
                        Message clientMsg = Message.obtain(null, msg.what);
                        Bundle data = new Bundle();
                        SharedPreferences _prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        // The cached shop JSON must hold a "shop" object. An empty string means
                        // nothing is cached, so the status is false.
                        String response = _prefs.getString("SHOP_RESPONSE", "");
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject shopOb = new JSONObject(response).getJSONObject("shop");
                                // isNull is true both for a missing key and for JSON null. In
                                // either case the flag is left out of the reply rather than sent
                                // as false.
                                if (!shopOb.isNull("has_gift_cards")) {
                                    boolean has_gift_cards = shopOb.getBoolean("has_gift_cards");
                                    data.putBoolean(mContext.getString(StringResources.has_gift_card), has_gift_cards);
                                }
                                // A stored "plobal_has_discounts" overrides the shop's own
                                // has_discounts. contains() is needed because getBoolean's default
                                // of false could not be told apart from a stored false.
                                if (_prefs.contains("plobal_has_discounts")) {
                                    boolean has_discounts = _prefs.getBoolean("plobal_has_discounts", false);
                                    data.putBoolean(mContext.getString(StringResources.has_discount_coupon), has_discounts);
                                } else {
                                    if (!shopOb.isNull("has_discounts")) {
                                        boolean has_discounts = shopOb.getBoolean("has_discounts");
                                        data.putBoolean(mContext.getString(StringResources.has_discount_coupon), has_discounts);
                                    }
                                }
                                // Set only after parsing succeeds. If parsing throws, the reply is
                                // still sent but has no REQUEST_STATUS, so a client reading it
                                // with getBoolean sees false.
                                data.putBoolean("REQUEST_STATUS", true);
                            } catch (Exception e) {
                                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                        } else {
                            data.putBoolean("REQUEST_STATUS", false);
                        }
                        // Always sent, even when the status is false. It is an empty string when
                        // the preference is unset.
                        data.putString(mContext.getString(StringResources.tag_default_shipping), _prefs.getString(mContext.getString(StringResources.tag_default_shipping), ""));
                        data.putString("TAG", mContext.getString(StringResources.config));
                        clientMsg.setData(data);
                        msg.replyTo.send(clientMsg);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles payment requests. A null bundle gets a failure reply with no TAG. A null TAG throws
     * inside the try, so the error is reported and no reply is sent. Any other unknown TAG gets an
     * empty reply.
     */
    private void _handlePaymentOperationRequest(Message msg) {
        Bundle bd = msg.getData();
        if (bd != null) {
            String tag = bd.getString("TAG");
            Message clientMsg = Message.obtain(null, msg.what);
            try {
                Bundle data = new Bundle();
                // If there is no checkout, data stays empty and the reply carries neither status
                // nor TAG.
                if (tag.equalsIgnoreCase(mContext.getString(StringResources.list))) {
                    ArrayList<PaymentOptionsModel> _payment_options = new ArrayList<PaymentOptionsModel>();
                    SDKUtility _util = SDKUtility.getInstance(mContext);
                    Checkout checkout = _util.getCheckoutNew();
                    if (checkout != null) {
                        SharedPreferences _prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String payment_options = _prefs.getString(mContext.getString(StringResources.tag_payment_options), "");
                        if (!TextUtils.isEmpty(payment_options)) {
                            // Every entry must have "id" and "status". A missing key throws, which
                            // drops the whole list: the outer catch reports it and no reply is
                            // sent.
                            JSONArray paymentOptions = new JSONArray(payment_options);
                            for (int i = 0; i < paymentOptions.length(); i++) {
                                JSONObject option = paymentOptions.getJSONObject(i);
                                String _id = option.getString("id");
                                String _status = option.getString("status");
                                String labelKey = "";
                                // getLaunchIntentForPackage returns null when the package has no
                                // launcher activity. The resulting exception ends in the outer
                                // catch, so no reply is sent.
                                if (option.has("android_pay_key")) {
                                    labelKey = option.getString("android_pay_key");
                                    // Options with a pay key are only offered in the preview app
                                    ComponentName componentInfo = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent();
                                    String className = componentInfo.getClassName();
                                    if (!className.contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                // The apple_pay id is always excluded. Other options are kept only
                                // when their status is "active", compared case-insensitively.
                                // "Label" is read only for those.
                                if (!_id.equalsIgnoreCase(mContext.getString(StringResources.apple_pay))) {
                                    if (_status.equalsIgnoreCase("active")) {
                                        String name = option.getString("Label");
                                        PaymentOptionsModel model = new PaymentOptionsModel();
                                        model.setName(name);
                                        model.setId(_id);
                                        // Empty for options without an android_pay_key.
                                        model.setLabel(labelKey);
                                        _payment_options.add(model);
                                    }
                                }
                            }
                            // Replaces data with the checkout's order details, so the reply
                            // carries those details plus the filtered list.
                            data = _util.getOrderDetailsFromCheckOut();
                            data.putBoolean("REQUEST_STATUS", true);
                            data.putString("TAG", mContext.getString(StringResources.list));
                            data.putParcelableArrayList(mContext.getString(StringResources.list), _payment_options);
                        } else {
                            data.putBoolean("REQUEST_STATUS", false);
                            data.putString("TAG", mContext.getString(StringResources.list));
                        }
                    }
                } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.config))) {
                    // Same flag rules as the shipping config reply, but without the default
                    // shipping entry.
                    SharedPreferences _prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String response = _prefs.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject shopOb = new JSONObject(response).getJSONObject("shop");
                            if (!shopOb.isNull("has_gift_cards")) {
                                boolean has_gift_cards = shopOb.getBoolean("has_gift_cards");
                                data.putBoolean(mContext.getString(StringResources.has_gift_card), has_gift_cards);
                            }
                            if (_prefs.contains("plobal_has_discounts")) {
                                boolean has_discounts = _prefs.getBoolean("plobal_has_discounts", false);
                                data.putBoolean(mContext.getString(StringResources.has_discount_coupon), has_discounts);
                            } else {
                                if (!shopOb.isNull("has_discounts")) {
                                    boolean has_discounts = shopOb.getBoolean("has_discounts");
                                    data.putBoolean(mContext.getString(StringResources.has_discount_coupon), has_discounts);
                                }
                            }
                            data.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    } else {
                        data.putBoolean("REQUEST_STATUS", false);
                    }
                    data.putString("TAG", mContext.getString(StringResources.config));
                }
                clientMsg.setData(data);
                msg.replyTo.send(clientMsg);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            // A null bundle still gets a reply, with status false only.
            try {
                Message clientMsg = Message.obtain(null, msg.what);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", false);
                clientMsg.setData(data);
                msg.replyTo.send(clientMsg);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    private void _handleCustomerAccountRequest(Message msg) {
        try {
            // Captured before subscribing because the callbacks declare their own msg, which hides
            // the request.
            final Messenger replyTo = msg.replyTo;
            AccountSettingsTask _task = new AccountSettingsTask(msg.what, replyTo, mContext);
            _task.getObservable().a(AndroidSchedulers.mainThread()).
                    b(Schedulers.b()).a(new Observer<Bundle>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bundle bd) {
                    try {
                        // Replies use what code 42, not the request's msg.what. Each emitted
                        // bundle is forwarded unchanged, and failures to send are ignored.
                        Message msg = Message.obtain(null, 42);
                        if (replyTo != null) {
                            msg.setData(bd);
                            replyTo.send(msg);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        // A failure is reported to the client as status false, also under code 42.
                        Message msg = Message.obtain(null, 42);
                        Bundle _bd = new Bundle();
                        _bd.putBoolean("REQUEST_STATUS", false);
                        msg.setData(_bd);
                        replyTo.send(msg);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Apply and remove hand the whole request bundle to the matching task, which replies. Any
     * other TAG gets no reply. A null TAG throws from equalsIgnoreCase, and nothing in this method
     * catches it.
     */
    private void handleGiftCardRequest(Message msg) {
        Bundle bd = msg.getData();
        if (bd != null) {
            String tag = bd.getString("TAG");
            if (tag.equalsIgnoreCase(mContext.getString(StringResources.tag_apply))) {
                ApplyGiftCardTask task = new ApplyGiftCardTask(msg.what, msg.replyTo, mContext, bd, null);
                task.start();
            } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.remove))) {
                RemoveGiftCardTask task = new RemoveGiftCardTask(msg.what, msg.replyTo, mContext, bd, null);
                task.start();
            }
        }
    }

    /**
     * Same routing as gift cards: the tasks receive the full bundle and send the replies. A null
     * TAG throws out of this method.
     */
    private void handleCouponRequest(Message msg) {
        Bundle bd = msg.getData();
        if (bd != null) {
            String tag = bd.getString("TAG");
            if (tag.equalsIgnoreCase(mContext.getString(StringResources.tag_apply))) {
                ApplyCouponTask task = new ApplyCouponTask(msg.what, msg.replyTo, mContext, bd, null);
                task.start();
            } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.remove))) {
                RemoveCouponTask task = new RemoveCouponTask(msg.what, msg.replyTo, mContext, bd, null);
                task.start();
            }
        }

    }

    /**
     * An init TAG returns the guest login form. When offline, the guest login TAG gets a failure
     * reply that echoes the TAG and carries the check_internet message.
     */
    private void _handleGuestLoginRequest(Message msg) {
        Bundle bd = msg.getData();
        if (bd != null) {
            String tag = bd.getString("TAG");
            if (tag.equalsIgnoreCase(mContext.getResources().getString(StringResources.init))) {
                _handleInitGuestLoginRequest(msg);
            } else if (tag.equalsIgnoreCase(mContext.getResources().getString(StringResources.guest_login))) {
                if (NetworkUtility.getInstance(mContext).isConnected()) {
                    ArrayList<FormField> params = (ArrayList<FormField>) bd.getSerializable(mContext.getResources()
                            .getString(StringResources.list));
                } else {
                    try {
                        Message clientMsg = Message.obtain(null, msg.what);
                        Bundle data = new Bundle();
                        data.putBoolean("REQUEST_STATUS", false);
                        data.putString("TAG", tag);
                        data.putString(mContext.getResources().getString(StringResources.message),
                                mContext.getResources().getString(StringResources.check_internet));
                        clientMsg.setData(data);
                        msg.replyTo.send(clientMsg);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    private void _handleInitGuestLoginRequest(Message msg) {
        try {
            // Replies with code 37 regardless of the request's msg.what.
            Message clientMsg = Message.obtain(null, 37);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            data.putString("TAG", mContext.getString(StringResources.init));
            // The form is sent as a JSON string under the list key.
            data.putString(mContext.getString(StringResources.list), mContext.getString(StringResources.guest_login_form_json));
            clientMsg.setData(data);
            msg.replyTo.send(clientMsg);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    private void _handleNativeLogoutRequest(Message msg) {
        try {
            // Defaults to "" when the bundle or the source screen key is absent.
            String source_screen = "";
            Bundle data = msg.getData();
            if (data != null) {
                if (data.containsKey(mContext.getString(StringResources.tag_analytics_macro_source_screen))) {
                    source_screen = data.getString(mContext.getString(StringResources.tag_analytics_macro_source_screen), "");
                }
            }
            LogoutTask task = new LogoutTask(msg.what, msg.replyTo, mContext, source_screen);
            task.start();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * An init TAG returns the register form. The register TAG starts a RegisterTask with the
     * FormField list when connected; when offline it gets a failure reply with the check_internet
     * message.
     */
    private void _handleNativeRegisterRequest(Message msg) {
        Bundle bd = msg.getData();
        if (bd != null) {
            String tag = bd.getString("TAG");
            if (tag.equalsIgnoreCase(mContext.getResources().getString(StringResources.init))) {
                _handleInitRegisterFormRequest(msg);
            } else if (tag.equalsIgnoreCase(mContext.getResources().getString(StringResources.register))) {
                if (NetworkUtility.getInstance(mContext).isConnected()) {
                    ArrayList<FormField> params = (ArrayList<FormField>) bd.getSerializable(mContext.getResources()
                            .getString(StringResources.list));
                    RegisterTask task = new RegisterTask(msg.what, msg.replyTo, mContext, params, null);
                    task.start();
                } else {
                    try {
                        Message clientMsg = Message.obtain(null, msg.what);
                        Bundle data = new Bundle();
                        data.putBoolean("REQUEST_STATUS", false);
                        data.putString("TAG", tag);
                        data.putString(mContext.getResources().getString(StringResources.message),
                                mContext.getResources().getString(StringResources.check_internet));
                        clientMsg.setData(data);
                        msg.replyTo.send(clientMsg);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    private void _handleInitRegisterFormRequest(Message msg) {
        try {
            // Replies with code 20 regardless of the request's msg.what.
            Message clientMsg = Message.obtain(null, 20);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            data.putString("TAG", mContext.getString(StringResources.init));
            // The base form comes from a resource. Extra fields stored in preferences are appended
            // to its "form" array.
            JSONObject registerForm = new JSONObject(mContext.getString(StringResources.register_form_json));
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String appRegisterForm = sharedPreferences.getString(mContext.getString(StringResources.tag_register_extra_form), "");
            if (!TextUtils.isEmpty(appRegisterForm)) {
                // Parse errors in the extra fields are swallowed. Fields appended before the error
                // stay, so the form can be partly extended. A field without a "show" key stops the
                // loop at that point.
                try {
                    JSONArray formArray_1 = registerForm.getJSONArray("form");
                    JSONArray formArray_2 = new JSONArray(appRegisterForm);
                    for (int i = 0; i < formArray_2.length(); i++) {
                        JSONObject field = formArray_2.getJSONObject(i);
                        boolean shouldShow = field.getBoolean("show");
                        if (shouldShow) {
                            /** Add the field to form only if setting to show enabled **/
                            formArray_1.put(field);
                        }
                    }
                } catch (Exception e) {
                }
            }
            data.putString(mContext.getString(StringResources.list), registerForm.toString());
            clientMsg.setData(data);
            msg.replyTo.send(clientMsg);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Always answers with status false.
     */
    private void _handleCustomCollectionRequest(Message msg) {
        try {
            Message clientMsg = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", false);
            clientMsg.setData(data);
            msg.replyTo.send(clientMsg);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, "shopify", "", getClass().getSimpleName());
        }
    }

    private void _handleBannerDataRequest(Message msg) {
        boolean showImages = true;
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Both preferences default to true. Images are hidden only when both are explicitly false.
        boolean showBanner = preferences.getBoolean(mContext.getString(StringResources.tag_show_promo_images_on_home), true);
        boolean showPermanentBanner = preferences.getBoolean(mContext.getString(StringResources.tag_show_banner_images_on_home), true);
        if (!showBanner && !showPermanentBanner) {
            showImages = false;
        }
        // Sends two messages that share one bundle: one under the request's what and one under
        // code 3. A send failure after the first message means the second is never sent.
        if (!showImages) {
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", false);
            data.putBoolean("SHOW", false);

            Message clientMsg = Message.obtain(null, msg.what);
            clientMsg.setData(data);

            Message animMsg = Message.obtain(null, 3);
            animMsg.setData(data);

            try {
                msg.replyTo.send(clientMsg);
                msg.replyTo.send(animMsg);
            } catch (RemoteException e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            // The task fetches the banners and replies under the request's what.
            BannerRequestTask _task = new BannerRequestTask(msg.what, msg.replyTo, mContext);
            _task.start();
        }
    }

    private void _handleCartOutOfStockRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            ArrayList<String> errors = data.getStringArrayList(mContext.getString(StringResources.list));
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
