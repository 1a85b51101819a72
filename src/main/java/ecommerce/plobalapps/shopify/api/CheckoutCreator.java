/*
 * Creates or updates the store checkout for the current cart and reports the outcome either as a
 * Messenger reply or through a TaskListener. createCheckout picks a request type from the discount
 * code and discountType, runs it on a new thread and handles the result on the Android main
 * thread. A non-null Checkout is stored with sdkUtility.setCheckoutNew and passed to sendSuccess,
 * which may first apply a pending coupon. Failures go to sendError, which turns raw messages into
 * user-facing strings. The query field is shared state: a shipping-not-found error swaps it for
 * NoShippingCheckoutQuery and runs createCheckout again.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.api.checkout.CheckoutAttributesRequest;
import ecommerce.plobalapps.shopify.api.checkout.CheckoutCreateRequest;
import ecommerce.plobalapps.shopify.api.checkout.CheckoutDiscountRequest;
import ecommerce.plobalapps.shopify.api.checkout.LineItemsDiscountRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.Checkout;
import ecommerce.plobalapps.shopify.data.query.CheckoutQuery;
import ecommerce.plobalapps.shopify.data.query.NoShippingCheckoutQuery;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.network.NetworkUtility;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;

public class CheckoutCreator {
    /**
     * Reply target used only when callback is null; each reply is a Message whose what field is
     * the what value below.
     */
    private Messenger replyMessenger = null;
    private Context context = null;
    private int what;
    private SDKUtility sdkUtility;
    /**
     * Starts as CheckoutQuery and is replaced by NoShippingCheckoutQuery before a retry, so every
     * later request from this instance uses the replacement.
     */
    private Storefront.CheckoutQueryDefinition query;
    private AddressModel address;
    private String tag;
    private CleverTapHelper utils;
    private ArrayList<IntegrationsModel> integrations;
    private String discountCode;
    private String discountType;
    /**
     * When non-null it takes the place of the Messenger reply: success calls onTaskCompleted("")
     * with no checkout, and failure calls onTaskFailed with the mapped message.
     */
    private TaskListener callback;
    private HashMap<String, String> attributes;

    /**
     * The constructor only stores its arguments and looks up the SDK and CleverTap singletons; no
     * request is sent until createCheckout is called.
     */
    public CheckoutCreator(int what, Messenger replyMessenger, Context context, AddressModel address,
                           String tag, ArrayList<IntegrationsModel> integrations,
                           HashMap<String, String> attributes,
                           String discountCode, String discountType, TaskListener callback) {
        this.what = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.address = address;
        this.tag = tag;
        this.integrations = integrations;
        this.callback = callback;
        this.attributes = attributes;

        sdkUtility = SDKUtility.getInstance(this.context);
        query = new CheckoutQuery();
        utils = CleverTapHelper.getInstance(context);
        this.discountCode = discountCode;
        this.discountType = discountType;

    }

    /**
     * The local discount is cleared before each request, so a retry after a shipping error also
     * clears it again.
     */
    public void createCheckout() {
        sdkUtility.setLocalDiscount(null);
        if (TextUtils.isEmpty(discountCode)) {
            // The login tag sends the signed-in customer's email; any other tag value is passed in
            // that same argument position instead.
            if (tag.equalsIgnoreCase(context.getString(R.string.login))) {
                // Falls back to an empty string when the stored customer has no email.
                String email = "";
                if (!TextUtils.isEmpty(SDKUtility.getCustomer().email)) {
                    email = SDKUtility.getCustomer().email;
                }
                // A no-cache client is used so the checkout is built from fresh server data, not
                // from a cached response.
                GraphClient graphQlclientForCheckout = SDKUtility.getNoCacheGraphClient();
                new CheckoutCreateRequest(graphQlclientForCheckout)
                        .execute(query, SDKUtility.CartLineItemList,
                                buildMailingAddress(), email, integrations, attributes, context)
                        .toObservable().subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            // The Observer is raw, so every emitted item is cast to Checkout here.
                            @Override
                            public void onNext(Object o) {
                                handleResult((Checkout) o);
                            }

                            // A null Checkout counts as a failure and goes to sendError("") rather
                            // than being stored.
                            public void handleResult(Checkout result) {
                                if (result != null) {
                                    sdkUtility.setCheckoutNew(result);
                                    sendSuccess(result);
                                } else {
                                    sendError("");
                                }
                            }

                            // The trimmed message is matched exactly against the
                            // shipping_not_found_error string; on a match the request is rebuilt
                            // with NoShippingCheckoutQuery, and any other message is reported.
                            @Override
                            public void onError(Throwable e) {
                                if (e != null) {
                                    // A null exception message becomes an empty string, which
                                    // sendError later maps to cart_validate_fail_message.
                                    String errorMessage = e.getMessage() == null ? "" : e.getMessage().trim();
                                    if (errorMessage.equals(context.getString(R.string.shipping_not_found_error))) {
                                        query = new NoShippingCheckoutQuery();
                                        createCheckout();
                                    } else {
                                        sendError(errorMessage);
                                    }
                                } else {
                                    sendError("");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            } else {
                // Same request as the login branch, except that tag is passed where that branch
                // passes the email.
                GraphClient graphQlclientForCheckout = SDKUtility.getNoCacheGraphClient();
                new CheckoutCreateRequest(graphQlclientForCheckout)
                        .execute(query, SDKUtility.CartLineItemList,
                                buildMailingAddress(), tag, integrations, attributes, context)
                        .toObservable()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((Checkout) o);
                            }

                            public void handleResult(Checkout result) {
                                if (result != null) {
                                    sdkUtility.setCheckoutNew(result);
                                    sendSuccess(result);
                                } else {
                                    sendError("");
                                }
                            }

                            // Same shipping-not-found retry as the login branch.
                            @Override
                            public void onError(Throwable e) {
                                if (e != null) {
                                    String errorMessage = e.getMessage() == null ? "" : e.getMessage().trim();
                                    if (errorMessage.equals(context.getString(R.string.shipping_not_found_error))) {
                                        query = new NoShippingCheckoutQuery();
                                        createCheckout();
                                    } else {
                                        sendError(errorMessage);
                                    }
                                } else {
                                    sendError("");
                                }

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            }
        } else {
            // "Y" and "N" are compared case-sensitively, while the three values in the last branch
            // ignore case.
            if (discountType.equals("Y")) {
                GraphClient checkoutClient = SDKUtility.getNoCacheGraphClient();
                // The line-item discount request takes only the cart line items and the code; it
                // does not use query or the mailing address.
                new LineItemsDiscountRequest(checkoutClient)
                        .execute(SDKUtility.CartLineItemList, discountCode).toObservable()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((Checkout) o);
                            }

                            public void handleResult(Checkout result) {
                                if (result != null) {
                                    sdkUtility.setCheckoutNew(result);
                                    sendSuccess(result);
                                } else {
                                    sendError("");
                                }
                            }

                            // Because this request ignores query, swapping query before the retry
                            // changes only requests made outside this branch.
                            @Override
                            public void onError(Throwable e) {
                                if (e != null) {
                                    String errorMessage = e.getMessage() == null ? "" : e.getMessage().trim();
                                    if (errorMessage.equals(context.getString(R.string.shipping_not_found_error))) {
                                        query = new NoShippingCheckoutQuery();
                                        createCheckout();
                                    } else {
                                        sendError(errorMessage);
                                    }
                                } else {
                                    sendError("");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            } else if (discountType.equals("N")) {
                GraphClient graphQlclientForCheckout = SDKUtility.getNoCacheGraphClient();
                // Applies the code to the checkout through query and the mailing address, without
                // the cart line items.
                new CheckoutDiscountRequest(graphQlclientForCheckout)
                        .execute(query,
                                buildMailingAddress(), discountCode)
                        .toObservable()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((Checkout) o);
                            }

                            public void handleResult(Checkout result) {
                                if (result != null) {
                                    sdkUtility.setCheckoutNew(result);
                                    sendSuccess(result);
                                } else {
                                    sendError("");
                                }
                            }

                            // Same retry on the shipping-not-found message as the other branches.
                            @Override
                            public void onError(Throwable e) {
                                if (e != null) {
                                    String errorMessage = e.getMessage() == null ? "" : e.getMessage().trim();
                                    if (errorMessage.equals(context.getString(R.string.shipping_not_found_error))) {
                                        query = new NoShippingCheckoutQuery();
                                        createCheckout();
                                    } else {
                                        sendError(errorMessage);
                                    }
                                } else {
                                    sendError("");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            } else if (discountType.equalsIgnoreCase("orderCustom") || discountType.equalsIgnoreCase("ON") || discountType.equalsIgnoreCase("note")) {
                // These three types, matched case-insensitively, send the code as a checkout
                // attribute along with attributes, integrations and the type itself.
                GraphClient graphQlClientForCheckout = SDKUtility.getNoCacheGraphClient();
                new CheckoutAttributesRequest(graphQlClientForCheckout)
                        .execute(query, attributes, discountCode, integrations, discountType)
                        .toObservable().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((Checkout) o);
                            }

                            public void handleResult(Checkout result) {
                                if (result != null) {
                                    sdkUtility.setCheckoutNew(result);
                                    sendSuccess(result);
                                } else {
                                    sendError("");
                                }
                            }

                            // Same error handling as the other branches: retry without shipping on
                            // a match, otherwise report.
                            @Override
                            public void onError(Throwable e) {
                                if (e != null) {
                                    String errorMessage = e.getMessage() == null ? "" : e.getMessage().trim();
                                    if (errorMessage.equals(context.getString(R.string.shipping_not_found_error))) {
                                        query = new NoShippingCheckoutQuery();
                                        createCheckout();
                                    } else {
                                        sendError(errorMessage);
                                    }
                                } else {
                                    sendError("");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            }
        }

    }

    /**
     * Maps AddressModel onto the Storefront input: mobile becomes phone, state becomes province,
     * and the pincode is passed through utils.formatZip first. address must be non-null.
     */
    private Storefront.MailingAddressInput buildMailingAddress() {
        Storefront.MailingAddressInput mailingAddressInput = new Storefront.MailingAddressInput()
                .setAddress1(address.getAddress1())
                .setAddress2(address.getAddress2())
                .setCity(address.getCity())
                .setCompany(address.getCompany())
                .setCountry(address.getCountry())
                .setFirstName(address.getFirst_name())
                .setLastName(address.getLast_name())
                .setPhone(address.getMobile())
                .setProvince(address.getState())
                .setZip(utils.formatZip(address.getPincode()));

        return mailingAddressInput;
    }


    /**
     * With a pending coupon, the reply waits for ApplyCouponTask to finish; its success and
     * failure both send the same success reply, so a coupon failure never turns a created checkout
     * into an error.
     */
    private void sendSuccess(final Checkout checkout) {
        try {
            if (!TextUtils.isEmpty(AppConfig.couponCode)) {
                Bundle args = new Bundle();
                // Marks the coupon task as an apply request, with the code stored under the
                // tag_code key.
                args.putSerializable("TAG", context.getString(R.string.tag_apply));
                args.putString(context.getString(R.string.tag_code), AppConfig.couponCode);
                // The application context is passed so the coupon task does not hold on to the
                // caller's context.
                new ApplyCouponTask(-1, null,
                        context.getApplicationContext(), args, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        try {
                            // Without a callback the reply goes to replyMessenger; any exception
                            // while sending is caught and dropped here.
                            if (callback == null) {
                                Message message = Message.obtain(null, what);
                                Bundle returnInfo = new Bundle();

                                // The shipping flag is added only when the checkout needs
                                // shipping; REQUEST_STATUS true is always set.
                                if (checkout != null && checkout.requiresShipping)
                                    returnInfo.putBoolean(context.getString(R.string.shipping_charge_req), true);

                                returnInfo.putBoolean("REQUEST_STATUS", true);
                                message.setData(returnInfo);
                                replyMessenger.send(message);
                            } else {
                                callback.onTaskCompleted("");
                            }
                        } catch (Exception error) {
                        }
                    }

                    @Override
                    public void onTaskFailed(Object error) {
                        try {
                            if (callback == null) {
                                Message message = Message.obtain(null, what);
                                Bundle returnInfo = new Bundle();

                                if (checkout != null && checkout.requiresShipping)
                                    returnInfo.putBoolean(context.getString(R.string.shipping_charge_req), true);

                                returnInfo.putBoolean("REQUEST_STATUS", true);
                                message.setData(returnInfo);
                                replyMessenger.send(message);
                            } else {
                                callback.onTaskCompleted("");
                            }

                        } catch (Exception error1) {
                        }
                    }
                }).apply();
            } else {
                // No coupon is pending, so the reply is sent at once.
                if (callback == null) {
                    Message message = Message.obtain(null, what);
                    Bundle returnInfo = new Bundle();

                    if (checkout != null && checkout.requiresShipping)
                        returnInfo.putBoolean(context.getString(R.string.shipping_charge_req), true);

                    returnInfo.putBoolean("REQUEST_STATUS", true);
                    message.setData(returnInfo);
                    replyMessenger.send(message);
                } else {
                    callback.onTaskCompleted("");
                }
            }

        } catch (Exception error) {
            // Any exception while starting the coupon task or replying is sent to ErrorReportTask,
            // and no reply is sent.
            new ErrorReportTask(context, error, AppConfig.appData.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps the message to user text, then replies with REQUEST_STATUS false, the text and the tag;
     * example: the graph_ql_http_fail text becomes check_internet when offline and
     * unexpected_error when online.
     */
    private void sendError(String message) {
        try {
            AppLogger.log("appdebug", "Failed to checkout");
            try {
                // A null message throws here; the inner catch turns that into unexpected_error.
                if (message.equalsIgnoreCase(context.getString(R.string.graph_ql_http_fail))) {
                    if (!NetworkUtility.getInstance(context).isConnected()) {
                        message = context.getString(R.string.check_internet);
                    } else {
                        message = context.getResources().getString(R.string.unexpected_error);
                    }
                }

                // An empty message, as sent for a null result, becomes cart_validate_fail_message.
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.cart_validate_fail_message);
                }
            } catch (Exception ignored) {
                message = context.getResources().getString(R.string.unexpected_error);
            }

            // Second fallback in case the resource strings used above are themselves empty.
            if (TextUtils.isEmpty(message)) {
                message = context.getResources().getString(R.string.unexpected_error);
            }

            if (callback == null) {
                Message msg = Message.obtain(null, what);
                Bundle returnInfo = new Bundle();
                returnInfo.putString(context.getString(R.string.message), message);
                returnInfo.putBoolean("REQUEST_STATUS", false);
                // The tag is included so the receiver can tell which flow failed.
                returnInfo.putString("TAG", tag);
                msg.setData(returnInfo);
                replyMessenger.send(msg);
            } else {
                callback.onTaskFailed(message);
            }

        } catch (Exception error) {
            // An exception while building or sending the error reply is reported instead, and no
            // reply is sent.
            new ErrorReportTask(context, error, AppConfig.appData.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

}
