/*
 * Completes the saved checkout with a Google Pay tokenized payment and reports the result through
 * a Messenger. submitGooglePay reads the checkout held by SDKUtility, uses its shipping address as
 * the payment address, builds the amount from paymentDue and the app currency, and sends it
 * through CheckoutRepository. A response is handled 4 seconds later on a Handler, which stores the
 * returned checkout and sends a success reply. Errors go to sendError, which replies with
 * REQUEST_STATUS false, the add tag and a mapped message.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks;
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider;
import ecommerce.plobalapps.shopify.data.model.Checkout;
import ecommerce.plobalapps.shopify.data.query.CheckoutQuery;
import ecommerce.plobalapps.shopify.data.query.NoShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.data.repository.CheckoutRepository;

import plobalapps.android.baselib.network.NetworkUtility;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;

public class GooglePayCheckout {
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Message code used for every reply, success or failure.
     */
    private int what;
    private SDKUtility sdkUtility;
    private String tag;

    /**
     * bundle must be non-null, since TAG is read from it directly.
     */
    public GooglePayCheckout(int what, Messenger replyMessenger,
                             Context context, Bundle bundle) {
        this.what = what;
        this.replyMessenger = replyMessenger;
        this.context = context;

        sdkUtility = SDKUtility.getInstance(this.context);
        tag = bundle.getString("TAG");
    }


    /**
     * Needs a saved checkout with a shipping address and its payment due. An exception thrown before
     * the request is sent ends the call with an error reply.
     */
    public void submitGooglePay() {
        try {
            // A missing checkout or shipping address throws a NullPointerException here, which the
            // outer catch turns into an error reply.
            Checkout checkout = sdkUtility.getCheckoutNew();
            Checkout.Address addressModel = checkout.shippingAddress;
            Storefront.MailingAddressInput address = new Storefront.MailingAddressInput()
                    .setAddress1(addressModel.address1)
                    .setAddress2(addressModel.address2)
                    .setCity(addressModel.city)
                    .setCompany(addressModel.company)
                    .setCountry(addressModel.country)
                    .setFirstName(addressModel.firstName)
                    .setLastName(addressModel.lastName)
                    .setPhone(addressModel.phone)
                    .setProvince(addressModel.province)
                    .setZip(addressModel.zip);
            // The current time as text is passed to completeWithTokenizedPayment and also serves
            // as the payment's idempotency key; Date.toString has one-second resolution.
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            java.util.Date date = calendar.getTime();
            String currentDateString = date.toString();
            // INR is the default; the loop replaces it with the enum constant whose name equals
            // the configured currency exactly, so "USD" picks USD while "usd" keeps INR.
            Storefront.CurrencyCode currencyCode = Storefront.CurrencyCode.INR;

            for (Storefront.CurrencyCode code : Storefront.CurrencyCode.values()) {
                if (code.toString().equals(AppConfig.appData.getCurrency())) {
                    currencyCode = code;
                    break;
                }
            }

            Storefront.MoneyInput moneyInput = new Storefront.MoneyInput(checkout.paymentDue, currencyCode);

            // The shipping address built above is also passed as the billing address of the
            // tokenized payment.
            Storefront.TokenizedPaymentInputV3 tokenizedPaymentInputV3 = new Storefront.TokenizedPaymentInputV3(
                    moneyInput, currentDateString, address, "google_pay", Storefront.PaymentTokenType.GOOGLE_PAY)
                    .setIdentifier(AppConfig.appData.getAndroid_pay_key());

            Storefront.CheckoutQueryDefinition query = new CheckoutQuery();

            // Without a shipping line, fall back to the query used when no shipping is found
            if (checkout.shippingLine == null)
                query = new NoShippingCheckoutQuery();

            // Uses SDKUtility.graphClient() rather than the no-cache client that CheckoutCreator
            // uses.
            CheckoutRepository checkoutDataProvider = new CheckoutRepository(ApiConfigProvider.getInstance(),
                    SDKUtility.graphClient());
            // The stored checkout id string is wrapped in a GraphQL ID for the mutation.
            checkoutDataProvider.completeWithTokenizedPayment(new ID(checkout.id), currentDateString,
                    tokenizedPaymentInputV3, query, new ApiCallbacks.ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((Checkout) response);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // A null error becomes an empty message, which sendError turns into
                            // unexpected_error, or check_internet when offline.
                            if (error != null) {
                                sendError(error.getMessage());
                            } else {
                                sendError("");
                            }
                        }

                        public void handleResponse(final Checkout result) {
                            try {
                                // new Handler() binds to the Looper of the thread running this
                                // callback; the 4000 ms delay pushes the success reply 4 seconds
                                // after the response.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The reply still reports success when the result is
                                            // null; only the stored checkout is left unchanged.
                                            if (result != null) {
                                                sdkUtility.setCheckoutNew(result);
                                            }

                                            Message message = Message.obtain(null, what);
                                            Bundle returnInfo = new Bundle();
                                            returnInfo.putBoolean("REQUEST_STATUS", true);
                                            message.setData(returnInfo);
                                            replyMessenger.send(message);

                                        } catch (Exception error) {
                                        }
                                    }
                                }, 4000L);
                            } catch (Exception error) {
                                try {
                                    // A null message falls through to check_internet when offline,
                                    // otherwise to unexpected_error.
                                    sendError(null);
                                    new ErrorReportTask(context, error, AppConfig.appData.getApp_id(), "",
                                            getClass().getSimpleName());
                                } catch (Exception error1) {
                                    sendError(null);
                                    new ErrorReportTask(context, error1, AppConfig.appData.getApp_id(), "",
                                            getClass().getSimpleName());
                                }
                            }
                        }
                    });
            return;
        } catch (Exception error) {
            sendError(null);
            new ErrorReportTask(context, error, AppConfig.appData.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * The reply carries REQUEST_STATUS false and the add string as its tag, whatever the flow was.
     */
    private void sendError(String message) {
        try {
            Message msg = Message.obtain(null, what);
            Bundle returnInfo = new Bundle();
            returnInfo.putBoolean("REQUEST_STATUS", false);
            returnInfo.putString("TAG", context.getString(R.string.add));
            NetworkUtility connectionDetector = NetworkUtility.getInstance(context);
            // Any error while the device is offline becomes check_internet, even if its own
            // message differs; calling equalsIgnoreCase on the resource string keeps a null
            // message from throwing.
            if (context.getString(R.string.graph_ql_http_fail).equalsIgnoreCase(message) || !connectionDetector.isConnected()) {
                message = context.getString(R.string.check_internet);
            }
            // Null or empty messages become unexpected_error.
            String errorMessage = TextUtils.isEmpty(message)
                    ? context.getResources().getString(R.string.unexpected_error) : message;
            // The text goes under tag_error_message, a different key from the one CheckoutCreator
            // uses for its error text.
            returnInfo.putString(context.getString(R.string.tag_error_message), errorMessage);
            msg.setData(returnInfo);
            replyMessenger.send(msg);
        } catch (Exception error) {
            new ErrorReportTask(context, error, AppConfig.appData.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }
}
