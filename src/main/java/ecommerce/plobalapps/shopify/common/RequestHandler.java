package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import ecommerce.plobalapps.shopify.R.StringResources;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.config.IntegrationsTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import plobalapps.android.baselib.data.currency.CurrencyTask;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * Request Handler, handles all the requests for the library
 */
public class RequestHandler implements Config{

    private static final String TAG = RequestHandler.class.getSimpleName();
    private static AppSession appDataHandler;
    private static RequestHandler requestHandler;
    private static Context mContext;
    private static CartDatabaseHelper sqlDataHelper;
    /**
     * cartOperation is public and static, so its value is shared across every RequestHandler
     * instance.
     */
    private String tempOperation ="";
    public static String cartOperation = "list";

    private RequestHandler() {
    }

    /**
     * Creates a handler and sets up the shared context, session and cart helper.
     */

    public RequestHandler(Context context) {
        // This constructor overwrites the static context, session and cart helper shared with the
        // singleton, but it never sets requestHandler.
        mContext = context.getApplicationContext();
        appDataHandler = AppSession.getInstance(mContext);
        sqlDataHelper = new CartDatabaseHelper(mContext);
    }


    /**
     * Returns the shared handler, creating it on first use.
     */

    public static RequestHandler getInstance(Context context) {
        // The instance is created only on the first call. Later calls ignore their context
        // argument.
        if (requestHandler == null) {
            mContext = context.getApplicationContext();
            requestHandler = new RequestHandler();
            appDataHandler = AppSession.getInstance(mContext);
            sqlDataHelper = new CartDatabaseHelper(mContext);
        }
        return requestHandler;
    }

    /**
     * Send request for the operation operation specified message is recieved as message
     * and operation is handled in them manner operation is defined
     * results are sent back to the recipient
     */
    public boolean sendRequest(Message message) {
        // Feature switches are read from the preferences file named after the package. A switch
        // that was never written counts as enabled, except the Shopify currency flag, which
        // defaults to false.
        SharedPreferences pref =  mContext.getSharedPreferences(mContext.getPackageName(), 0);
        // The return value is not a handled/unhandled flag. Unknown codes return false, but so do
        // several handled codes (29, 18, 20, 39, 40, 31, 43, 53, 28, 22, 44, 32). Every other case
        // returns true.
        switch (message.what) {
            case 4:
                AppLogger.log(TAG, "ALL_CATEGORY_REQUEST");
                // With categories switched off, the caller still gets a reply under the same code,
                // carrying REQUEST_STATUS false.
                if(mContext.getSharedPreferences(mContext.getPackageName(), 0).getBoolean(mContext.getString(StringResources.tag_is_category), true)) {
                    _handleCategoryResponse(message);
                }
                else{
                    Message rply = Message.obtain(null, 4);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    rply.setData(b);
                    try {
                        message.replyTo.send(rply);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
                    }
                }
                break;
            case 29:
                _handleProductTitleRequest(message);
                return false;
            case 2:
                _handleBannerDataRequest(message);
                break;
            case 18:
                // Both conditions must hold. A missing flag counts as enabled, but an empty or
                // absent collection id always takes the no-API branch.
                if (pref.getBoolean(mContext.getString(StringResources.tag_featured_products), true) &&
                        !TextUtils.isEmpty(pref.getString(mContext.getString(StringResources.tag_feature_collection_id), ""))) {

                    // The featured flag is written into the request's own bundle, which the home
                    // product handler receives.
                    Bundle data = message.getData();
                    data.putBoolean(mContext.getString(StringResources.tag_featured_products), true);
                    message.setData(data);
                    _handleHomeProductRequest(message);
                }else{

                    pref.getBoolean(mContext.getString(StringResources.tag_all_products), true);
                    Message rply = Message.obtain(null, 18);
                    Bundle b = new Bundle();
                    // With the feature off or no collection id, the caller still gets a success
                    // reply: an empty product list with products_end set, so nothing further is
                    // loaded.
                    b.putString(mContext.getString(StringResources.status), "no_api_call");
                    b.putBoolean("REQUEST_STATUS", true);
                    b.putBoolean("products_end", true);
                    b.putParcelableArrayList(mContext.getString(StringResources.product_list), new ArrayList<>());
                    rply.setData(b);
                    try {
                        // Only RemoteException is caught here, so a request without replyTo throws
                        // out of sendRequest instead of being reported.
                        message.replyTo.send(rply);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
                    }
                }

                return false;
            case 19:
                try {
                    // Code 19 always answers with a failure status under the same code. Any
                    // exception, including a missing replyTo, is caught here.
                    Message rply = Message.obtain(null, message.what);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    rply.setData(b);
                    message.replyTo.send(rply);
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
                }
                break;
            // Codes 3 and 7 are accepted and return true, but nothing is done and no reply is
            // sent.
            case 3:
            case 7:
                break;
            case 8:
                _handleNativeLoginRequest(message);
                break;

            case 20:
                _handleNativeRegisterRequest(message);
                return false;
            case 39:
                _handleCustomCollectionWithCategoryRequest(message);
                return false;
            case 40:
                _handleSmartCollectionWithCategoryRequest(message);
                return false;
            case 9: //handle cart operations
                _handleCartRequest(message);
                break;
            case 52:
                _handleForgetPasswordRequest(message);
                break;
            case 23:
                _handleNativeLogoutRequest(message);
                break;
            case 24:
                _handlePreviewLogoutRequest(message);
                break;
            case 16:
                _handleCheckoutRequest(message);
                break;
            case 31:
                 _handleValidateRequest(message);
                return false;
            case 17:

                _handleTrackOrderRequest(message);
                break;
            case 43:
                _handlePlaceOrderRequest(message);
                return false;
            case 38:
                // Policy requests run only while the "more" switch is on. Otherwise the caller
                // gets REQUEST_STATUS false under code 38.
                if (pref.getBoolean(mContext.getString(StringResources.tag_more), true)) {
                    _handlePolicyRequest(message);
                }else{
                    Message rply = Message.obtain(null, 38);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    rply.setData(b);
                    try {
                        message.replyTo.send(rply);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName())
                        .execute();
                    }
                }
                break;
            case 15:
                // Account requests are gated by the my-account switch. When it is off, the reply
                // carries REQUEST_STATUS false under code 15.
                if (pref.getBoolean(mContext.getString(StringResources.tag_my_account_show), true)) {
                    _handleMyAccountsRequest(message);
                }else{
                    Message rply = Message.obtain(null, 15);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    rply.setData(b);
                    try {
                        message.replyTo.send(rply);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName())
                        .execute();
                    }
                }

                break;
            case 10:
                // Wish list requests are gated by the favourites switch and fail the same way
                // under code 10.
                if (pref.getBoolean(mContext.getString(StringResources.tag_favourites), true)) {
                    _handleWishListRequest(message);
                }else{
                    Message rply = Message.obtain(null, 10);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    rply.setData(b);
                    try {
                        message.replyTo.send(rply);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName())
                        .execute();
                    }
                }
                break;
            case 11:
                // Page requests are gated by the info switch and fail the same way under code 11.
                if (pref.getBoolean(mContext.getString(StringResources.tag_info), true)) {
                    _handlePagesRequest(message);
                }else{
                    Message rply = Message.obtain(null, 11);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    rply.setData(b);
                    try {
                        message.replyTo.send(rply);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName())
                        .execute();
                    }
                }
                break;
            case 21:
                // Contact requests are gated by the contact-us switch and fail the same way under
                // code 21.
                if (pref.getBoolean(mContext.getString(StringResources.tag_showContactUs), true)) {
                    handleContactUsRequest(message);
                }else{
                    Message rply = Message.obtain(null, 21);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    rply.setData(b);
                    try {
                        message.replyTo.send(rply);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName())
                        .execute();
                    }
                }
                break;


            case 14:
                initLibData(message);
                break;
            case 53:
                _handleRenewSessionRequest(message);
                return false;

            case 12:
                _handleGetSortingListRequest(message);
                break;
            case 47:
                _handleCompleteCheckoutRequest(message);

                break;
            case 28:
                _handlePaymentSuccessRequest(message);
                return false;
            case 49:
                _handleCustomerDetailsRequest(message);
                break;

            case 22:
                _handleAddressRequest(message);
                return false;
            case 26:
                _handlePaymentOperationRequest(message);
                break;
            case 44:
                _handleShippingChargeRequest(message);
                return false;
            case 58:
                _handleGooglePayRequest(message);
                break;
            case 57:
                _handleQRCodeRequest(message);
                break;
            case 56:
                _handleProductIdsRequest(message);
                break;
            case 55:
                _handleCategoryProductRequest(message);
                break;
            case 50:
                _handlePDPDescriptionRequest(message);
                break;
            case 33:

                _handleFilterRequest(message);
                break;

            case 62:
                _handleDeleteAccountRequest(message);
                break;
            case 34:
                _handleConfigRequest(message);
                break;
            case 32:
                _handleConfigShippingChargeRequest(message);
                return false;
            case 48:
                _handleMyOrderRequest(message);
                break;
            case 27:
                handleOrderDetailRequest(message);
                break;
            case 46:
                _handleCardDetailsRequest(message);
                break;
            case 35:
                handleCouponRequest(message);
                break;
            case 45:
                handleGiftCardRequest(message);
                break;
            case 37:
                _handleGuestLoginRequest(message);
                break;

            case 42:
                _handleCustomerAccountRequest(message);
                break;
            case 59://klaviyo, lime spot, local delivery
                _handleIntegrationsRequest(message);
                break;

            case 60:
                // The Shopify currency switch decides whether CurrencyTask runs at all: when true,
                // the request is answered straight from its own bundle.
                Boolean isShopifyCurrency = pref.getBoolean(mContext.getString(StringResources.tag_shopify_currency), false);
                _handleCurrencyRequest(message, isShopifyCurrency);
                break;
            case 61:
                _handleShopRequest(message);
                break;
            default:
                return false;
        }

        return true;
    }

    private void _handleCurrencyRequest(final Message msg, final boolean isShopifyCurrency) {
        try {
            final Bundle b = msg.getData();
            final Messenger getMsg = msg.replyTo;
            // Android recycles a Message once its dispatch returns, so the reply target and
            // request code are copied into finals here before any asynchronous callback reads
            // them.
            final int rply = msg.what;
            if (isShopifyCurrency) {
                // On the Shopify currency path no task runs. The request bundle itself is echoed
                // back with REQUEST_STATUS true.
                Message rawRply = Message.obtain(null, rply);
                b.putBoolean("REQUEST_STATUS", true);
                if (b.containsKey("ID")) {

                    CurrencyModel model = b.getParcelable("ID");
                    // fromHtml decodes entities before trimming, e.g. "&euro; " becomes "€". A
                    // bundle holding "ID" without a CurrencyModel fails here and falls into the
                    // outer catch with no reply.
                    String currency_format_string = Html.fromHtml(model.getCurrency_format())
                            .toString()
                            .trim();
                    currency_format_string = CleverTapHelper.getInstance(mContext).formatCurrency(currency_format_string);
                    AppConfig.appData.setCurrency_format(currency_format_string);

                }
                rawRply.setData(b);
                getMsg.send(rawRply);
            }
            else {

                // The format of the currency already selected is applied first, so AppConfig holds
                // a usable format while CurrencyTask is still running.
                if (null != AppConfig.appData.getSelectedCurrency()) {
                    String currency_format_string = Html.fromHtml(AppConfig.appData.getSelectedCurrency().getCurrency_format())
                            .toString()
                            .trim();
                    currency_format_string = CleverTapHelper.getInstance(mContext).formatCurrency(currency_format_string);
                    AppConfig.appData.setCurrency_format(currency_format_string);
                }

                // The work runs on the io scheduler and the reply is sent on the main thread. Any
                // failure to send is dropped silently.
                new CurrencyTask(mContext, b).getObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Bundle>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle b) {
                                try {
                                    Message rawRply = Message.obtain(null, rply);
                                    // Each emitted bundle produces its own reply, marked
                                    // successful, after the global currency format has been
                                    // updated from its "ID" entry.
                                    b.putBoolean("REQUEST_STATUS", true);
                                    if (b.containsKey("ID")) {

                                        CurrencyModel model = b.getParcelable("ID");
                                        String currency_format_string = Html.fromHtml(model.getCurrency_format())
                                                .toString()
                                                .trim();
                                        currency_format_string = CleverTapHelper.getInstance(mContext).formatCurrency(currency_format_string);
                                        AppConfig.appData.setCurrency_format(currency_format_string);
                                    }
                                    rawRply.setData(b);
                                    getMsg.send(rawRply);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                try {
                                    Message rawRply = Message.obtain(null, rply);
                                    // On error the caller gets a fresh bundle holding only
                                    // REQUEST_STATUS false, not the fields it sent.
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    rawRply.setData(bundle);
                                    getMsg.send(rawRply);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
         }
         catch(Exception e){

         }
    }

    private void _handleIntegrationsRequest(final Message message) {
        try {
            final Bundle bd = message.getData();
            final Messenger msgReply = message.replyTo;
            final int rply = message.what;

            if (bd != null) {
                String tag = bd.getString("TAG");
                // A bundle without TAG, or a cart request without a type, throws here and ends in
                // the outer catch, so no reply is sent.
                if (tag.equals(mContext.getString(StringResources.cart))) {
                    String type = bd.getString(mContext.getString(StringResources.type));
                    // Under the cart tag only "local_delivery" is acted on. Any other type gets no
                    // reply.
                    if (type.equals("local_delivery")) {
                        IntegrationsModel data = (IntegrationsModel) bd.getSerializable("local_delivery");
                        IntegrationsTask integrationsTask = new IntegrationsTask(mContext, data, bd);
                        // Replies are posted on the main thread, so the Messenger is always used
                        // from the same thread.
                        integrationsTask.getObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(io.a.i.a_2.c())
                        .subscribe(new Observer<Bundle>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle bundle) {
                                try {
                                    Message reply = Message.obtain(null, rply);
                                    reply.setData(bundle);
                                    msgReply.send(reply);
                                }
                                catch (Exception e)
                                {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Message msg = Message.obtain(null, rply);
                                    // Unlike the currency path, the failure reply reuses the
                                    // request bundle, so the caller gets its own fields back with
                                    // REQUEST_STATUS false.
                                    bd.putBoolean("REQUEST_STATUS", false);
                                    msg.setData(bd);
                                    msgReply.send(msg);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }


                        });
                    }

                } else if (tag.equals("LIMESPOT")) {
                    _handleLimeSpotRequest(message);
                }
                else if (tag.equals("klaviyo")) {
                    _handleKlaviyoRequest(message);
                }
            }
        }
        catch (Exception e2)
        {

        }
    }

}
