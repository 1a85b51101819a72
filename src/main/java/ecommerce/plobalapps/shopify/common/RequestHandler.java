package ecommerce.plobalapps.shopify.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppConstants.StringResources;
import ecommerce.plobalapps.shopify.AppConstants;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.api.AccountSettingsTask;
import ecommerce.plobalapps.shopify.api.AddressListTask;
import ecommerce.plobalapps.shopify.api.AddressRequestTask;
import ecommerce.plobalapps.shopify.api.AdminRequestTask;
import ecommerce.plobalapps.shopify.api.ApplyCouponTask;
import ecommerce.plobalapps.shopify.api.ApplyGiftCardTask;
import ecommerce.plobalapps.shopify.api.BannerRequestTask;
import ecommerce.plobalapps.shopify.api.CardAddRequest;
import ecommerce.plobalapps.shopify.api.CartSyncTask;
import ecommerce.plobalapps.shopify.api.CartValidator;
import ecommerce.plobalapps.shopify.api.CategoryBundleLoader;
import ecommerce.plobalapps.shopify.api.CheckoutCreator;
import ecommerce.plobalapps.shopify.api.CustomCollectionRequest;
import ecommerce.plobalapps.shopify.api.CustomerDeleteTask;
import ecommerce.plobalapps.shopify.api.CustomerDetailsRequest;
import ecommerce.plobalapps.shopify.api.DefaultAddressRequestTask;
import ecommerce.plobalapps.shopify.api.FilterTask;
import ecommerce.plobalapps.shopify.api.ForgetPasswordRequest;
import ecommerce.plobalapps.shopify.api.GooglePayCheckout;
import ecommerce.plobalapps.shopify.api.HomeProductsRequest;
import ecommerce.plobalapps.shopify.api.LiquidPageFetcher;
import ecommerce.plobalapps.shopify.api.LogoutTask;
import ecommerce.plobalapps.shopify.api.NativeLoginTask;
import ecommerce.plobalapps.shopify.api.OrderHistoryRequest;
import ecommerce.plobalapps.shopify.api.QRCodeTask;
import ecommerce.plobalapps.shopify.api.RegisterTask;
import ecommerce.plobalapps.shopify.api.RemoveCouponTask;
import ecommerce.plobalapps.shopify.api.RemoveGiftCardTask;
import ecommerce.plobalapps.shopify.api.RenewSessionRequest;
import ecommerce.plobalapps.shopify.api.ShippingChargeTask;
import ecommerce.plobalapps.shopify.api.SmartCollectionRequest;
import ecommerce.plobalapps.shopify.api.WebviewOrderTask;
import ecommerce.plobalapps.shopify.api.WishListResponder;
import ecommerce.plobalapps.shopify.api.form.FormField;
import ecommerce.plobalapps.shopify.api.graph.PoliciesFetcher;
import ecommerce.plobalapps.shopify.api.klaviyo.KlaviyoActivityLogTask;
import ecommerce.plobalapps.shopify.api.klaviyo.KlaviyoUserLoginTask;
import ecommerce.plobalapps.shopify.api.limespot.ActivityLogRequest;
import ecommerce.plobalapps.shopify.api.limespot.AuthenticationRequest;
import ecommerce.plobalapps.shopify.api.limespot.NewArrivalRequest;
import ecommerce.plobalapps.shopify.api.limespot.PopularRequest;
import ecommerce.plobalapps.shopify.api.limespot.RecentViewsRequest;
import ecommerce.plobalapps.shopify.api.limespot.RelatedProductsRequest;
import ecommerce.plobalapps.shopify.api.limespot.UsersRequest;
import ecommerce.plobalapps.shopify.api.limespot.YouMayLikeRequest;
import ecommerce.plobalapps.shopify.api.merchandise.MerchandiseProductService;
import ecommerce.plobalapps.shopify.api.query.ShopQuery;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.cart.CartManager;
import ecommerce.plobalapps.shopify.config.BoostCommerceFilterTask;
import ecommerce.plobalapps.shopify.config.IntegrationFilterTask;
import ecommerce.plobalapps.shopify.config.IntegrationsTask;
import ecommerce.plobalapps.shopify.config.SearchSpringFilterTask;
import ecommerce.plobalapps.shopify.currency.FilterLoader;
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks.MultiResponseCallback;
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider;
import ecommerce.plobalapps.shopify.data.fetch.PagesFetcher;
import ecommerce.plobalapps.shopify.data.loader.CategoryHandleLoader;
import ecommerce.plobalapps.shopify.data.loader.CategoryProductsLoader;
import ecommerce.plobalapps.shopify.model.cart.CartResponse;
import ecommerce.plobalapps.shopify.data.model.Checkout.ShippingCharge;
import ecommerce.plobalapps.shopify.data.model.Checkout;
import ecommerce.plobalapps.shopify.data.model.ShopModel;
import ecommerce.plobalapps.shopify.graph.loaders.product.ProductLoader;
import ecommerce.plobalapps.shopify.parser.ImageParser;
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.TaskStatusCallback;
import plobalapps.android.baselib.data.currency.CurrencyTask;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.network.NetworkUtility;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.PreferenceHelper;

/**
 * Request Handler, handles all the requests for the library: sendRequest routes each Message by
 * its what code to a handler, which reads the request bundle (most pick their branch by comparing
 * its "TAG" case-insensitively with string resources), calls the shop's APIs and answers with a
 * Message to msg.replyTo. Replies carry "REQUEST_STATUS" and usually reuse msg.what and echo the
 * TAG or an ID, though some handlers answer under fixed what values. Most failures go to
 * ErrorReportTask instead of being thrown. The handler also sends the library's analytics events.
 *
 * Every handler reads the static mContext and appDataHandler, shared by every instance, so both
 * must be set (by getInstance or the constructor) before any request is handled.
 */
public class RequestHandler implements Config{

    private static final String TAG = RequestHandler.class.getSimpleName();
    /**
     * Both statics are read without null checks, so they have to be assigned before any request is
     * handled.
     */
    private static AppSession appDataHandler;
    private static RequestHandler requestHandler;
    /**
     * The application context, shared by every instance, with the cart database helper below. Every
     * handler and callback reads it without a null check, for resources and preferences, so it must
     * be set before the first request arrives: otherwise the first getString throws, the outer
     * catch drops it, and nothing is sent back.
     */
    private static Context mContext;
    private static CartDatabaseHelper sqlDataHelper;
    private String tempOperation ="";
    /**
     * Holds the tag of the last add or update request handled, and is left unchanged by list,
     * add_all, clear_list and delete requests. Public and static, so its value is shared across
     * every RequestHandler instance.
     */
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
     * Send request for the operation operation specified message is received as message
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
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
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
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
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
                    new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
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
                boolean isShopifyCurrency = pref.getBoolean(mContext.getString(StringResources.tag_shopify_currency), false);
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
                                .subscribeOn(Schedulers.newThread())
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

    /**
     * Dispatches one incoming request by its type string, starts the matching request, and answers
     * asynchronously through msg.replyTo. Only the related-products types, RecentViews,
     * YouMayLike, NewArrival and Popular ever reply. A request that throws during setup gets no
     * reply rather than an error reply.
     */
    private void _handleLimeSpotRequest(Message msg) {
        // This try covers only reading the request and starting the chosen request. Failures
        // inside the callbacks are handled, or silently dropped, by each callback's own try.
        try {
            // getData returns the message's own Bundle, creating an empty one if none was set. So
            // _bundle is the caller's request data. The request-failure paths below write
            // REQUEST_STATUS and message into this same object and send it back.
            final Bundle _bundle = msg.getData();
            // The key for the request type comes from a string resource, so sender and receiver
            // must use the same resource. If the key is absent, req is null, and switching on a
            // null String throws NullPointerException. The outer catch swallows that, and no reply
            // is sent.
            String req = _bundle.getString(mContext.getString(AppConstants.StringResources.type));
            // A Message delivered through a Handler is recycled once dispatch returns. Every
            // callback below runs later, so replyTo and what are copied here and msg is never read
            // again. Every reply goes to this Messenger under this same what, which is how the
            // receiver matches an answer to its request.
            final Messenger replyTo = msg.replyTo;
            final int what = msg.what;
            // Labels are matched exactly and case-sensitively, spelling included, against the
            // string the sender put under the type key. A value that matches no label falls to
            // default, and the caller gets no reply at all.
            switch (req) {
                // Every callback is empty. The result and any error are discarded, and nothing is
                // sent to replyTo, so senders of this type must not wait for an answer.
                case "AUTHENTICATION": {
                    new AuthenticationRequest(mContext).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Bundle value) {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;
                }
                // As with authentication, nothing is sent back whatever the outcome.
                case "Users": {
                    new UsersRequest(mContext).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Bundle value) {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;
                }

                // The request bundle is handed to the request. The outcome is dropped, and no
                // reply is sent.
                case "ACTIVTY_LOG": {
                    new ActivityLogRequest(mContext, _bundle).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle value) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                // These four types share one request class. req is passed through as the only
                // input that differs between them.
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "Related": {
                    new RelatedProductsRequest(mContext, _bundle, req).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle value) {
                                    // The response bundle is forwarded unchanged under the
                                    // original what. A failed send, such as a RemoteException when
                                    // the receiving side is gone, is ignored silently.
                                    try {
                                        Message msg = Message.obtain(null, what);
                                        msg.setData(value);
                                        replyTo.send(msg);
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message msg = Message.obtain(null, what);
                                        // On failure, the reply is the caller's own request bundle
                                        // plus REQUEST_STATUS false, so the receiver gets back
                                        // every key it sent. Success replies never set this flag
                                        // here. A receiver reading it with getBoolean gets false
                                        // for a missing key, unless the response bundle itself
                                        // carries the flag.
                                        _bundle.putBoolean("REQUEST_STATUS", false);
                                        msg.setData(_bundle);
                                        replyTo.send(msg);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                // This has the same reply contract as the related-products types. On success the
                // response is forwarded; on failure the request is echoed with REQUEST_STATUS
                // false.
                case "RecentViews": {
                    new RecentViewsRequest(mContext, _bundle, req).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle value) {
                                    try {
                                        Message msg = Message.obtain(null, what);
                                        msg.setData(value);
                                        replyTo.send(msg);
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message msg = Message.obtain(null, what);
                                        _bundle.putBoolean("REQUEST_STATUS", false);
                                        msg.setData(_bundle);
                                        replyTo.send(msg);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                case "YouMayLike": {
                    new YouMayLikeRequest(mContext, _bundle, req).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(final Bundle value) {
                                    // Any exception in this handler outside the inner tries,
                                    // including a failed send for other screens, is swallowed, and
                                    // no reply goes out.
                                    try {
                                        // Starting from "" lets equals run without a null check. A
                                        // missing key therefore counts as "other screen", and the
                                        // raw response is forwarded. A key that is present but
                                        // holds null makes equals throw, and the outer catch drops
                                        // the reply.
                                        String source_screen = "";
                                        if (value.containsKey(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen))) {
                                            source_screen = value.getString(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen));
                                        }
                                        if (source_screen.equals(mContext.getString(AppConstants.StringResources.source_screen_home))
                                                || source_screen.equals(mContext.getString(AppConstants.StringResources.source_screen_plp))) {
                                            // An empty or missing id list skips the fetch and goes
                                            // straight to the cached or error reply further down.
                                            String id_list = value.getString(mContext.getString(AppConstants.StringResources.id_list));
                                            if (!TextUtils.isEmpty(id_list)) {
                                                // This is read on every response from the
                                                // preferences file named after the package, so a
                                                // change takes effect on the next request. It is
                                                // true when never written.
                                                boolean show_default_variant_only = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)
                                                        .getBoolean("show_default_variant_only", true);
                                                ProductFetcher productFetcher = new ProductFetcher(SDKUtility.graphClient(), mContext,
                                                        value.getString(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen)),
                                                        show_default_variant_only);
                                                ConfigModel model = new ConfigModel();
                                                // Metafield names, when the response has them, are
                                                // carried in object1. Without the key, object1 keeps
                                                // the model's default.
                                                if (value.containsKey("metafields")) {
                                                    model.object1 = value.getStringArrayList("metafields");
                                                }
                                                // This method returns before the products arrive.
                                                // The reply for this path is sent only from the
                                                // callbacks below.
                                                productFetcher.fetchProducts(id_list, model).toObservable()
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {

                                                            @Override
                                                            public void onNext(ArrayList<ProductModel> products) {
                                                                // The layout model is optional. Without it the
                                                                // products are still sent, but nothing is cached and
                                                                // no limit is set.
                                                                LayoutModel layoutModel = null;
                                                                if (value.containsKey("layout_model")) {
                                                                    layoutModel = value.getParcelable("layout_model");
                                                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                                    Gson gson = new Gson();
                                                                    // The cache key is the layout type followed by the
                                                                    // id, or followed by extra_details when the id is
                                                                    // empty. For example, type "grid" with an empty id
                                                                    // and extra_details of 7 gives "grid7". Two layouts
                                                                    // whose type and id match share one entry.
                                                                    String id = layoutModel.getId();
                                                                    if (TextUtils.isEmpty(id)) {
                                                                        id = String.valueOf(layoutModel.getExtra_details());
                                                                    }
                                                                    // The fresh list replaces the cached entry before
                                                                    // the limit is adjusted. The offline fallback later
                                                                    // reads exactly what was last fetched here.
                                                                    cartDatabaseHelper.putValue(layoutModel.getType() + id, gson.toJson(products));
                                                                    // The limit is min(originalLimit, size), recomputed
                                                                    // from originalLimit each time, so a short earlier
                                                                    // result never shrinks a later one. Examples:
                                                                    // originalLimit 10 with 6 products gives 6.
                                                                    // originalLimit 4 with 6 products gives 4. A null or
                                                                    // empty list gives 0.
                                                                    if (products != null && products.size() != 0) {
                                                                        int size = products.size();
                                                                        if (layoutModel.getOriginalLimit() > size) {
                                                                            layoutModel.setLimit(size);
                                                                        } else {
                                                                            layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                                        }
                                                                    } else {
                                                                        layoutModel.setLimit(0);
                                                                    }
                                                                    layoutModel.setProductModel(products);
                                                                }
                                                                // This is computed per reply and put into the
                                                                // bundle, so the receiver gets the flag together
                                                                // with the list.
                                                                boolean show_out_of_stock = showOutOfStockFor(value);
                                                                value.putBoolean(mContext.getResources().getString(AppConstants.StringResources.json_key_show_out_of_stock_products), show_out_of_stock);
                                                                // Only successful fetch replies carry products_end,
                                                                // and always as true. Failure replies never include
                                                                // it.
                                                                value.putBoolean("products_end", true);
                                                                // This is put even when products is null, so the
                                                                // receiver must accept a null list under this key.
                                                                value.putParcelableArrayList(mContext.getString(AppConstants.StringResources.product_list), products);
                                                                try {
                                                                    Message msg = Message.obtain(null, what);
                                                                    msg.setData(value);
                                                                    replyTo.send(msg);
                                                                } catch (Exception ex) {
                                                                }

                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                // On fetch failure, the reply is still built on the
                                                                // response bundle, not the original request.
                                                                // Offline, the cached list is used. Online, the
                                                                // entry is blanked and the reply reports failure.
                                                                try {
                                                                    Message msg = Message.obtain(null, what);
                                                                    NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                                                    if (value.containsKey("layout_model")) {
                                                                        LayoutModel layoutModel = value.getParcelable("layout_model");
                                                                        CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                                        String id = layoutModel.getId();
                                                                        if (TextUtils.isEmpty(id)) {
                                                                            id = String.valueOf(layoutModel.getExtra_details());
                                                                        }
                                                                        // The network is checked when the failure arrives,
                                                                        // not when the request was made. Only an offline
                                                                        // device reads the cache. With a network, the error
                                                                        // is taken as real and the stored list is blanked.
                                                                        if (!nu.isNetworkAvailable()) {
                                                                            ImageParser ip = new ImageParser(mContext);
                                                                            String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                                            if (!TextUtils.isEmpty(str)) {
                                                                                // Cached JSON is always parsed with the home source
                                                                                // screen, whichever screen asked.
                                                                                ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                                                layoutModel.setProductModel(products);
                                                                                // Unlike the success path, the limit here is only
                                                                                // lowered to the cached size and never raised back
                                                                                // to originalLimit. A null parse result sets it to
                                                                                // 0. Examples: a current limit of 8 with 5 cached
                                                                                // products becomes 5. A limit of 3 with 5 cached
                                                                                // products stays 3.
                                                                                int limit = 0;
                                                                                if (products == null) {
                                                                                    layoutModel.setLimit(limit);
                                                                                } else {
                                                                                    limit = products.size();
                                                                                    if (layoutModel.getLimit() > limit)
                                                                                        layoutModel.setLimit(limit);
                                                                                }
                                                                                // This is true whenever a non-empty cached string
                                                                                // existed, even if it parsed to null or an empty
                                                                                // list. In those cases the limit above has already
                                                                                // become 0.
                                                                                value.putBoolean("REQUEST_STATUS", true);
                                                                            } else {
                                                                                value.putBoolean("REQUEST_STATUS", false);
                                                                            }
                                                                        } else {
                                                                            // The entry is set to "" rather than left alone. A
                                                                            // later offline failure for this layout then finds
                                                                            // it empty and replies with REQUEST_STATUS false
                                                                            // instead of showing the old list.
                                                                            cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                                            value.putBoolean("REQUEST_STATUS", false);
                                                                        }
                                                                    } else {
                                                                        // Without a layout model there is nothing to cache,
                                                                        // so the reply carries a user-facing message. Online
                                                                        // means the fetch found no products; offline asks
                                                                        // the user to check the connection.
                                                                        if (nu.isNetworkAvailable()) {
                                                                            value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                                                        } else {
                                                                            value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                                                        }
                                                                        value.putBoolean("REQUEST_STATUS", false);
                                                                    }
                                                                    msg.setData(value);
                                                                    replyTo.send(msg);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }
                                                        });
                                            } else {
                                                // An empty id list on home or PLP takes the same
                                                // path as a fetch failure, so an offline device can
                                                // still show the last cached list.
                                                try {
                                                    Message msg = Message.obtain(null, what);
                                                    NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                                    if (value.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = value.getParcelable("layout_model");
                                                        CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                        String id = layoutModel.getId();
                                                        if (TextUtils.isEmpty(id)) {
                                                            id = String.valueOf(layoutModel.getExtra_details());
                                                        }
                                                        if (!nu.isNetworkAvailable()) {
                                                            ImageParser ip = new ImageParser(mContext);
                                                            String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                            if (!TextUtils.isEmpty(str)) {
                                                                ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                                layoutModel.setProductModel(products);
                                                                int limit = 0;
                                                                if (products == null) {
                                                                    layoutModel.setLimit(limit);
                                                                } else {
                                                                    limit = products.size();
                                                                    if (layoutModel.getLimit() > limit)
                                                                        layoutModel.setLimit(limit);
                                                                }
                                                                value.putBoolean("REQUEST_STATUS", true);
                                                            } else {
                                                                value.putBoolean("REQUEST_STATUS", false);
                                                            }
                                                        } else {
                                                            cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                            value.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        if (nu.isNetworkAvailable()) {
                                                            value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                                        } else {
                                                            value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                                        }
                                                        value.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                    msg.setData(value);
                                                    replyTo.send(msg);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // Other screens get the response unchanged, with no
                                            // REQUEST_STATUS added.
                                            Message msg = Message.obtain(null, what);
                                            msg.setData(value);
                                            replyTo.send(msg);
                                        }

                                    } catch (Exception ex) {
                                    }
                                }

                                // The request itself failed, so there is no response bundle. The
                                // screen is read from the caller's bundle instead, and every flag
                                // is written into that bundle.
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        String source_screen = "";
                                        if (_bundle.containsKey(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen))) {
                                            source_screen = _bundle.getString(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen));
                                        }
                                        // Only home and PLP get the cache fallback. Every other
                                        // screen just gets REQUEST_STATUS false.
                                        if (source_screen.equals(mContext.getString(AppConstants.StringResources.source_screen_home))
                                                || source_screen.equals(mContext.getString(AppConstants.StringResources.source_screen_plp))) {
                                            Message msg = Message.obtain(null, what);
                                            NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                            if (_bundle.containsKey("layout_model")) {
                                                LayoutModel layoutModel = _bundle.getParcelable("layout_model");
                                                CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                String id = layoutModel.getId();
                                                if (TextUtils.isEmpty(id)) {
                                                    id = String.valueOf(layoutModel.getExtra_details());
                                                }
                                                // Offline reads the cached list for this layout,
                                                // just as the fetch-failure path does.
                                                if (!nu.isNetworkAvailable()) {
                                                    ImageParser ip = new ImageParser(mContext);
                                                    String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                    if (!TextUtils.isEmpty(str)) {
                                                        ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                        layoutModel.setProductModel(products);
                                                        int limit = 0;
                                                        if (products == null) {
                                                            layoutModel.setLimit(limit);
                                                        } else {
                                                            limit = products.size();
                                                            if (layoutModel.getLimit() > limit)
                                                                layoutModel.setLimit(limit);
                                                        }
                                                        _bundle.putBoolean("REQUEST_STATUS", true);
                                                    } else {
                                                        _bundle.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    // Online failure blanks the entry here too, so a
                                                    // later offline attempt finds nothing cached.
                                                    cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                    _bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                if (nu.isNetworkAvailable()) {
                                                    _bundle.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                                } else {
                                                    _bundle.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                                }
                                                _bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                            msg.setData(_bundle);
                                            replyTo.send(msg);
                                        } else {
                                            Message msg = Message.obtain(null, what);
                                            _bundle.putBoolean("REQUEST_STATUS", false);
                                            msg.setData(_bundle);
                                            replyTo.send(msg);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                // NewArrival has no screen check. Every screen gets the product fetch and the
                // cache fallback that YouMayLike keeps for home and PLP.
                case "NewArrival": {
                    new NewArrivalRequest(mContext, _bundle, req).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(final Bundle value) {
                                    try {
                                        // An empty or missing id list skips the fetch and replies
                                        // from cache or with an error.
                                        String id_list = value.getString(mContext.getString(AppConstants.StringResources.id_list));
                                        if (!TextUtils.isEmpty(id_list)) {
                                            boolean show_default_variant_only = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)
                                                    .getBoolean("show_default_variant_only", true);
                                            ProductFetcher productFetcher = new ProductFetcher(SDKUtility.graphClient(), mContext,
                                                    value.getString(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen)),
                                                    show_default_variant_only);
                                            ConfigModel model = new ConfigModel();
                                            if (value.containsKey("metafields")) {
                                                model.object1 = value.getStringArrayList("metafields");
                                            }
                                            // The cache key, limit rule and reply keys match those
                                            // in YouMayLike and Popular. A change here alters what
                                            // the receiver sees only for NewArrival.
                                            productFetcher.fetchProducts(id_list, model).toObservable()
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {

                                                        @Override
                                                        public void onNext(ArrayList<ProductModel> products) {
                                                            LayoutModel layoutModel = null;
                                                            if (value.containsKey("layout_model")) {
                                                                layoutModel = value.getParcelable("layout_model");
                                                                CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                                Gson gson = new Gson();
                                                                String id = layoutModel.getId();
                                                                if (TextUtils.isEmpty(id)) {
                                                                    id = String.valueOf(layoutModel.getExtra_details());
                                                                }
                                                                // The key formula and the store are the same as in
                                                                // the YouMayLike and Popular branches. A layout of
                                                                // one type and id here writes the same entry that a
                                                                // layout with that type and id would write there.
                                                                cartDatabaseHelper.putValue(layoutModel.getType() + id, gson.toJson(products));
                                                                // The limit is min(originalLimit, size). Example:
                                                                // originalLimit 12 with 5 products gives 5. An empty
                                                                // or null list gives 0.
                                                                if (products != null && products.size() != 0) {
                                                                    int size = products.size();
                                                                    if (layoutModel.getOriginalLimit() > size) {
                                                                        layoutModel.setLimit(size);
                                                                    } else {
                                                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                                    }
                                                                } else {
                                                                    layoutModel.setLimit(0);
                                                                }
                                                                layoutModel.setProductModel(products);
                                                            }
                                                            boolean show_out_of_stock = showOutOfStockFor(value);
                                                            value.putBoolean(mContext.getResources().getString(AppConstants.StringResources.json_key_show_out_of_stock_products), show_out_of_stock);
                                                            value.putBoolean("products_end", true);
                                                            value.putParcelableArrayList(mContext.getString(AppConstants.StringResources.product_list), products);
                                                            try {
                                                                Message msg = Message.obtain(null, what);
                                                                msg.setData(value);
                                                                replyTo.send(msg);
                                                            } catch (Exception ex) {
                                                            }

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            try {
                                                                Message msg = Message.obtain(null, what);
                                                                NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                                                if (value.containsKey("layout_model")) {
                                                                    LayoutModel layoutModel = value.getParcelable("layout_model");
                                                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                                    String id = layoutModel.getId();
                                                                    if (TextUtils.isEmpty(id)) {
                                                                        id = String.valueOf(layoutModel.getExtra_details());
                                                                    }
                                                                    // Offline uses the cached list; online blanks it and
                                                                    // reports failure.
                                                                    if (!nu.isNetworkAvailable()) {
                                                                        ImageParser ip = new ImageParser(mContext);
                                                                        String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                                        if (!TextUtils.isEmpty(str)) {
                                                                            ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                                            layoutModel.setProductModel(products);
                                                                            int limit = 0;
                                                                            if (products == null) {
                                                                                layoutModel.setLimit(limit);
                                                                            } else {
                                                                                limit = products.size();
                                                                                if (layoutModel.getLimit() > limit)
                                                                                    layoutModel.setLimit(limit);
                                                                            }
                                                                            value.putBoolean("REQUEST_STATUS", true);
                                                                        } else {
                                                                            value.putBoolean("REQUEST_STATUS", false);
                                                                        }
                                                                    } else {
                                                                        // Blanking the entry means a later offline failure
                                                                        // for this layout reports REQUEST_STATUS false.
                                                                        cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                                        value.putBoolean("REQUEST_STATUS", false);
                                                                    }
                                                                } else {
                                                                    if (nu.isNetworkAvailable()) {
                                                                        value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                                                    } else {
                                                                        value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                                                    }
                                                                    value.putBoolean("REQUEST_STATUS", false);
                                                                }
                                                                msg.setData(value);
                                                                replyTo.send(msg);
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });
                                        } else {
                                            // An empty id list follows the same cache fallback as
                                            // a fetch failure.
                                            try {
                                                Message msg = Message.obtain(null, what);
                                                NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                                if (value.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = value.getParcelable("layout_model");
                                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                    String id = layoutModel.getId();
                                                    if (TextUtils.isEmpty(id)) {
                                                        id = String.valueOf(layoutModel.getExtra_details());
                                                    }
                                                    if (!nu.isNetworkAvailable()) {
                                                        ImageParser ip = new ImageParser(mContext);
                                                        String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                        if (!TextUtils.isEmpty(str)) {
                                                            ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                            layoutModel.setProductModel(products);
                                                            int limit = 0;
                                                            if (products == null) {
                                                                layoutModel.setLimit(limit);
                                                            } else {
                                                                limit = products.size();
                                                                if (layoutModel.getLimit() > limit)
                                                                    layoutModel.setLimit(limit);
                                                            }
                                                            value.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            value.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                        value.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    if (nu.isNetworkAvailable()) {
                                                        value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                                    } else {
                                                        value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                                    }
                                                    value.putBoolean("REQUEST_STATUS", false);
                                                }
                                                msg.setData(value);
                                                replyTo.send(msg);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A request failure falls back on the request bundle, for
                                    // every screen, unlike YouMayLike.
                                    try {
                                        Message msg = Message.obtain(null, what);
                                        NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                        if (_bundle.containsKey("layout_model")) {
                                            LayoutModel layoutModel = _bundle.getParcelable("layout_model");
                                            CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                            String id = layoutModel.getId();
                                            if (TextUtils.isEmpty(id)) {
                                                id = String.valueOf(layoutModel.getExtra_details());
                                            }
                                            if (!nu.isNetworkAvailable()) {
                                                ImageParser ip = new ImageParser(mContext);
                                                String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                if (!TextUtils.isEmpty(str)) {
                                                    ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                    layoutModel.setProductModel(products);
                                                    int limit = 0;
                                                    if (products == null) {
                                                        layoutModel.setLimit(limit);
                                                    } else {
                                                        limit = products.size();
                                                        if (layoutModel.getLimit() > limit)
                                                            layoutModel.setLimit(limit);
                                                    }
                                                    _bundle.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    _bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                _bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                        } else {
                                            if (nu.isNetworkAvailable()) {
                                                _bundle.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                            } else {
                                                _bundle.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                            }
                                            _bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                        msg.setData(_bundle);
                                        replyTo.send(msg);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                // Popular behaves like NewArrival: no screen check, the same fetch, the same cache
                // key space, and the same limit rule.
                case "Popular": {
                    new PopularRequest(mContext, _bundle, req).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(final Bundle value) {
                                    try {
                                        String id_list = value.getString(mContext.getString(AppConstants.StringResources.id_list));
                                        if (!TextUtils.isEmpty(id_list)) {
                                            boolean show_default_variant_only = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)
                                                    .getBoolean("show_default_variant_only", true);
                                            ProductFetcher productFetcher = new ProductFetcher(SDKUtility.graphClient(), mContext,
                                                    value.getString(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen)),
                                                    show_default_variant_only);
                                            ConfigModel model = new ConfigModel();
                                            if (value.containsKey("metafields")) {
                                                model.object1 = value.getStringArrayList("metafields");
                                            }
                                            productFetcher.fetchProducts(id_list, model).toObservable()
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {

                                                        @Override
                                                        public void onNext(ArrayList<ProductModel> products) {
                                                            LayoutModel layoutModel = null;
                                                            if (value.containsKey("layout_model")) {
                                                                layoutModel = value.getParcelable("layout_model");
                                                                CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                                Gson gson = new Gson();
                                                                String id = layoutModel.getId();
                                                                if (TextUtils.isEmpty(id)) {
                                                                    id = String.valueOf(layoutModel.getExtra_details());
                                                                }
                                                                // The key is the same type-plus-id formula, so
                                                                // entries are shared with the other two branches
                                                                // when type and id match.
                                                                cartDatabaseHelper.putValue(layoutModel.getType() + id, gson.toJson(products));
                                                                // Example: originalLimit 6 with 9 products gives 6.
                                                                // An empty list gives 0.
                                                                if (products != null && products.size() != 0) {
                                                                    int size = products.size();
                                                                    if (layoutModel.getOriginalLimit() > size) {
                                                                        layoutModel.setLimit(size);
                                                                    } else {
                                                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                                    }
                                                                } else {
                                                                    layoutModel.setLimit(0);
                                                                }
                                                                layoutModel.setProductModel(products);
                                                            }
                                                            boolean show_out_of_stock = showOutOfStockFor(value);
                                                            value.putBoolean(mContext.getResources().getString(AppConstants.StringResources.json_key_show_out_of_stock_products), show_out_of_stock);
                                                            value.putBoolean("products_end", true);
                                                            value.putParcelableArrayList(mContext.getString(AppConstants.StringResources.product_list), products);
                                                            try {
                                                                Message msg = Message.obtain(null, what);
                                                                msg.setData(value);
                                                                replyTo.send(msg);
                                                            } catch (Exception ex) {
                                                            }

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            try {
                                                                Message msg = Message.obtain(null, what);
                                                                NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                                                if (value.containsKey("layout_model")) {
                                                                    LayoutModel layoutModel = value.getParcelable("layout_model");
                                                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                                    String id = layoutModel.getId();
                                                                    if (TextUtils.isEmpty(id)) {
                                                                        id = String.valueOf(layoutModel.getExtra_details());
                                                                    }
                                                                    if (!nu.isNetworkAvailable()) {
                                                                        ImageParser ip = new ImageParser(mContext);
                                                                        String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                                        if (!TextUtils.isEmpty(str)) {
                                                                            ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                                            layoutModel.setProductModel(products);
                                                                            int limit = 0;
                                                                            if (products == null) {
                                                                                layoutModel.setLimit(limit);
                                                                            } else {
                                                                                limit = products.size();
                                                                                if (layoutModel.getLimit() > limit)
                                                                                    layoutModel.setLimit(limit);
                                                                            }
                                                                            value.putBoolean("REQUEST_STATUS", true);
                                                                        } else {
                                                                            value.putBoolean("REQUEST_STATUS", false);
                                                                        }
                                                                    } else {
                                                                        // Online failure blanks the entry.
                                                                        cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                                        value.putBoolean("REQUEST_STATUS", false);
                                                                    }
                                                                } else {
                                                                    if (nu.isNetworkAvailable()) {
                                                                        value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                                                    } else {
                                                                        value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                                                    }
                                                                    value.putBoolean("REQUEST_STATUS", false);
                                                                }
                                                                msg.setData(value);
                                                                replyTo.send(msg);
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });
                                        } else {
                                            // An empty id list replies from cache when offline,
                                            // and with failure otherwise.
                                            try {
                                                Message msg = Message.obtain(null, what);
                                                NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                                if (value.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = value.getParcelable("layout_model");
                                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                    String id = layoutModel.getId();
                                                    if (TextUtils.isEmpty(id)) {
                                                        id = String.valueOf(layoutModel.getExtra_details());
                                                    }
                                                    if (!nu.isNetworkAvailable()) {
                                                        ImageParser ip = new ImageParser(mContext);
                                                        String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                        if (!TextUtils.isEmpty(str)) {
                                                            ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                            layoutModel.setProductModel(products);
                                                            int limit = 0;
                                                            if (products == null) {
                                                                layoutModel.setLimit(limit);
                                                            } else {
                                                                limit = products.size();
                                                                if (layoutModel.getLimit() > limit)
                                                                    layoutModel.setLimit(limit);
                                                            }
                                                            value.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            value.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                        value.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    if (nu.isNetworkAvailable()) {
                                                        value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                                    } else {
                                                        value.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                                    }
                                                    value.putBoolean("REQUEST_STATUS", false);
                                                }
                                                msg.setData(value);
                                                replyTo.send(msg);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The request failed, so the caller's own bundle carries the
                                    // status and any message.
                                    try {
                                        Message msg = Message.obtain(null, what);
                                        NetworkUtility nu = NetworkUtility.getInstance(mContext);
                                        if (_bundle.containsKey("layout_model")) {
                                            LayoutModel layoutModel = _bundle.getParcelable("layout_model");
                                            CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                            String id = layoutModel.getId();
                                            if (TextUtils.isEmpty(id)) {
                                                id = String.valueOf(layoutModel.getExtra_details());
                                            }
                                            if (!nu.isNetworkAvailable()) {
                                                ImageParser ip = new ImageParser(mContext);
                                                String str = cartDatabaseHelper.getValue(layoutModel.getType() + id);
                                                if (!TextUtils.isEmpty(str)) {
                                                    ArrayList<ProductModel> products = ip.parseProducts(str, mContext.getString(AppConstants.StringResources.source_screen_home));
                                                    layoutModel.setProductModel(products);
                                                    int limit = 0;
                                                    if (products == null) {
                                                        layoutModel.setLimit(limit);
                                                    } else {
                                                        limit = products.size();
                                                        if (layoutModel.getLimit() > limit)
                                                            layoutModel.setLimit(limit);
                                                    }
                                                    _bundle.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    _bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                cartDatabaseHelper.putValue(layoutModel.getType() + id, "");
                                                _bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                        } else {
                                            if (nu.isNetworkAvailable()) {
                                                _bundle.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.no_prod_for_category));
                                            } else {
                                                _bundle.putString(mContext.getString(AppConstants.StringResources.message), mContext.getString(AppConstants.StringResources.check_internet));
                                            }
                                            _bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                        msg.setData(_bundle);
                                        replyTo.send(msg);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                // Unknown types get no reply.
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * <p>Handles Klaviyo requests: a user login, or an activity log to send
     * @param msg Message object
     */
    private void _handleKlaviyoRequest(Message msg){
        try {

            Bundle bundle = msg.getData();
            // The type key is a resource string, so senders must use the same resource. If no type
            // is present, the switch on a null String throws NullPointerException; the catch below
            // swallows it and nothing is sent.
            String type = bundle.getString(mContext.getString(R.string.type));
            switch (type) {
                case "User Login":
                    KlaviyoUserLoginTask klaviyoUserLoginTask = new KlaviyoUserLoginTask(mContext, bundle);
                    klaviyoUserLoginTask.getObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {
                                    // Once logged in, the returned param is sent on as an activity log
                                    if (bundle.containsKey(mContext.getString(R.string.param))) {
                                        String param = bundle.getString(mContext.getString(R.string.param));
                                        bundle.putString("TAG", "klaviyo");
                                        // The type must be switched to "ACTIVTY_LOG" before the
                                        // call below. If it stayed "User Login", the recursive
                                        // call would start another login instead of sending the
                                        // log.
                                        bundle.putString(mContext.getString(R.string.type), "ACTIVTY_LOG");
                                        bundle.putString("ACTIVTY_LOG", param);
                                        // This replaces the message data with the bundle the login
                                        // task emitted, not the original request. The log step
                                        // only sees what that task returned, plus these three
                                        // keys.
                                        msg.setData(bundle);
                                        _handleKlaviyoRequest(msg);
                                    }
                                }

                                // A failed login sends nothing back, and the activity log step is
                                // not run.
                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                    break;

                case "ACTIVTY_LOG":
                    Utility utility = Utility.getInstance(mContext);
                    // The activity log is sent only when AppConfig.Settings.flag is set or a user
                    // is logged in. If both are false, the request is dropped with no reply.
                    if (!AppConfig.Settings.flag && !utility.IsUserLoggedIn()) {
                        return;
                    }

                    KlaviyoActivityLogTask klaviyoActivityLogTask = new KlaviyoActivityLogTask(mContext, bundle);
                    klaviyoActivityLogTask.getObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                    break;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Gathers the optional category, keywords and filter from the request and routes them by
     * integration. app_details must hold a JSON object string; otherwise the constructor throws
     * and the request ends with no reply.
     */
    private void _handleFilterRequest(Message message) {
        try {
            String keywords = "";
            String filter = "";
            FilterModel filterSelected = null;
            CategoryModel categoryModel = null;
            JSONObject appDetails = null;
            IntegrationsModel integrationsModel = null;

            Bundle bundle = message.getData();
            Messenger clientMessenger = message.replyTo;

            String app_details = bundle.getString("app_details");
            appDetails = new JSONObject(app_details);

            if (bundle.containsKey(mContext.getString(R.string.categorymodel))) {
                categoryModel = bundle.getParcelable(mContext.getString(R.string.categorymodel));
            }

            if (bundle.containsKey(mContext.getString(R.string.keywords))) {
                keywords = bundle.getString(mContext.getString(R.string.keywords));
            }

            if (bundle.containsKey(mContext.getString(R.string.filter))) {
                filter = bundle.getString(mContext.getString(R.string.filter));
                // The selected filter is read only when a non-empty filter string came with it;
                // otherwise it stays null.
                if (!(TextUtils.isEmpty(filter))) {
                    filterSelected = bundle.getParcelable(mContext.getString(R.string.filter_selected));
                }
            }

            if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                integrationsModel = (IntegrationsModel) bundle.getSerializable(mContext.getString(R.string.integrations));

                integrationFilterRequest(message, integrationsModel, appDetails, categoryModel, filter, filterSelected, keywords);

            } else {
                // Keywords are not passed on this path; only the searchanise branch uses them.
                nonIntegrationFilterRequest(message, appDetails, categoryModel, filter, filterSelected, null);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Routes by integration type. "algolia" and any unrecognised type use the plain FilterTask
     * path with the integration passed along. A null type throws in the switch, and the catch only
     * prints the trace.
     */
    private void integrationFilterRequest(Message message, IntegrationsModel integrationsModel, JSONObject appDetails,
                                          CategoryModel categoryModel, String filter, FilterModel filterSelected, String keywords) {

        try {
            Messenger clientMessenger = message.replyTo;

            switch (integrationsModel.getType()) {

                case "searchanise":
                    // With no category model, an empty category id is passed.
                    String categoryId = "";
                    if (categoryModel != null) {
                        categoryId = categoryModel.getHandle();
                    }

                    IntegrationFilterTask integrationFilterTask = new IntegrationFilterTask(mContext,
                            integrationsModel,
                            mContext.getString(R.string.source_screen_plp),
                            "",
                            "",
                            categoryId);
                    integrationFilterTask.getFilters(keywords)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<ArrayList<FilterModel>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ArrayList<FilterModel> filterModelArrayList) {

                                    try {
                                        // Clients listen for what=33. On success, the list travels
                                        // under the R.string.list key, and TAG carries that same
                                        // key.
                                        Message daMessage = Message.obtain(null, 33);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", true);
                                        bundle.putString("TAG", mContext.getString(R.string.list));
                                        bundle.putParcelableArrayList(mContext.getResources().getString(R.string.list), filterModelArrayList);
                                        daMessage.setData(bundle);
                                        clientMessenger.send(daMessage);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        // A failed load still answers on 33, with REQUEST_STATUS
                                        // false and no list, so the client can stop waiting.
                                        Message daMessage = Message.obtain(null, 33);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        bundle.putString("TAG", mContext.getString(R.string.list));
                                        daMessage.setData(bundle);
                                        clientMessenger.send(daMessage);
                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });


                    break;

                case "algolia":
                    nonIntegrationFilterRequest(message, appDetails, categoryModel, filter, filterSelected, integrationsModel);
                    break;

                case "searchspring":
                    searchSpringFilterRequest(message, categoryModel, integrationsModel);
                    break;

                case "boost_commerce":
                    boostCommerceFilterRequest(message, categoryModel, integrationsModel);
                    break;

                case "shopify_filters":
                    shopifyFilterRequest(message, categoryModel);
                    break;

                default:
                    nonIntegrationFilterRequest(message, appDetails, categoryModel, filter, filterSelected, integrationsModel);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FilterLoader receives the client's messenger and sends its own replies; nothing is sent from
     * here.
     */
    private void shopifyFilterRequest(Message message, CategoryModel categoryModel) {
        Messenger clientMessenger = message.replyTo;
        new FilterLoader(clientMessenger, mContext, categoryModel).loadFilters();
    }


    private void nonIntegrationFilterRequest(Message message, JSONObject appDetails, CategoryModel categoryModel,
                                             String filter, FilterModel filterSelected, IntegrationsModel integrationsModel) {

        try {
            Messenger clientMessenger = message.replyTo;

            // FilterTask also receives replyTo, in addition to the replies sent by the observer
            // below.
            FilterTask filterTask = new FilterTask(message.replyTo, mContext, appDetails, categoryModel, filter, filterSelected, integrationsModel);
            filterTask.getFilters()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ArrayList<FilterModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ArrayList<FilterModel> filterModelArrayList) {

                            try {
                                Message daMessage = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(R.string.list));
                                bundle.putParcelableArrayList(mContext.getResources().getString(R.string.list), filterModelArrayList);
                                daMessage.setData(bundle);
                                clientMessenger.send(daMessage);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message daMessage = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                bundle.putString("TAG", mContext.getString(R.string.list));
                                daMessage.setData(bundle);
                                clientMessenger.send(daMessage);
                            } catch (Exception e1) {

                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {

        }

    }

    private void searchSpringFilterRequest(Message message, CategoryModel categoryModel, IntegrationsModel integrationsModel) {

        try {
            Messenger clientMessenger = message.replyTo;

            SearchSpringFilterTask searchSpringFilterTask = SearchSpringFilterTask.getInstance();
            searchSpringFilterTask.search(mContext, integrationsModel, categoryModel, "1", "", "", true,
                    mContext.getString(R.string.source_screen_search))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ConfigModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final ConfigModel searchModel) {
                            try {
                                Message daMessage = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(R.string.list));
                                // object5 is read as the filter list. A value that is not an
                                // ArrayList throws in the cast; it is caught here and no reply is
                                // sent.
                                bundle.putParcelableArrayList(mContext.getResources().getString(R.string.list), (ArrayList) searchModel.object5);
                                daMessage.setData(bundle);
                                clientMessenger.send(daMessage);
                            } catch (Exception e) {
                                e.getMessage();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message daMessage = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                bundle.putString("TAG", mContext.getString(R.string.list));
                                daMessage.setData(bundle);
                                clientMessenger.send(daMessage);
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {

        }
    }

    private void boostCommerceFilterRequest(Message message, CategoryModel categoryModel, IntegrationsModel integrationsModel) {

        try {
            Messenger clientMessenger = message.replyTo;

            BoostCommerceFilterTask boostCommerceFilterTask = BoostCommerceFilterTask.getInstance();
            boostCommerceFilterTask.search(mContext, integrationsModel, categoryModel, "1", "", "", true,
                    mContext.getString(R.string.source_screen_search))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ConfigModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final ConfigModel searchModel) {
                            try {
                                Message daMessage = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(R.string.list));
                                bundle.putParcelableArrayList(mContext.getResources().getString(R.string.list), (ArrayList) searchModel.object5);
                                daMessage.setData(bundle);
                                clientMessenger.send(daMessage);

                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message daMessage = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                bundle.putString("TAG", mContext.getString(R.string.list));
                                daMessage.setData(bundle);
                                clientMessenger.send(daMessage);
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {

        }
    }




    private void _handleQRCodeRequest(final Message msg) {
        try {
            final Bundle bundle = msg.getData();
            if (bundle != null) {
                final String value = bundle.getString(mContext.getString(R.string.keywords));
                final Messenger messenger = msg.replyTo;
                // QRCodeTask gets the original what code and replyTo, so it answers the client
                // directly. The keywords value is the code text to look up.
                new QRCodeTask(msg.what, msg.replyTo, mContext, value, bundle, true).start();
            } else {
                try {
                    // A request without data is answered on what=7 with status false.
                    Message daMessage = Message.obtain(null, 7);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putBoolean("REQUEST_STATUS", false);
                    daMessage.setData(data_bundle);
                    msg.replyTo.send(daMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the products of a home layout and replies with what=55, carrying the updated
     * layout_model and REQUEST_STATUS. If loading fails, or the layout has no id, it answers from
     * the product JSON cached for that id. A missing layout_model throws at the id check and gets
     * no reply.
     */
    private void _handleProductIdsRequest(final Message msg) {
        try {
            final Bundle bundle = msg.getData();
            if (bundle == null) {
                // A request without data gets no reply.
                return;
            }
            final Messenger messenger = msg.replyTo;
            final LayoutModel layoutModel = bundle.getParcelable("layout_model");
            if (!TextUtils.isEmpty(layoutModel.getId())) {

                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // When the preference has never been written, only default variants are shown.
                boolean showDefaultVariantOnly = preferences.getBoolean("show_default_variant_only", true);
                ProductLoader productLoader = new ProductLoader(SDKUtility.graphClient(), mContext,
                        mContext.getString(R.string.source_screen_home), showDefaultVariantOnly);
                ConfigModel configModel = new ConfigModel();
                // Metafields are optional and reach the loader through configModel.object1.
                if(bundle.containsKey("metafields")) {
                    configModel.object1 = bundle.getStringArrayList("metafields");
                }
                productLoader.getProducts(layoutModel.getId(), configModel)
                        .toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                            @Override
                            public void onNext(final ArrayList<ProductModel> products) {
                                try {

                                    // Cache the loaded products for this layout
                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                    Gson gson = new Gson();
                                    // The cache is written before replying, keyed by layout id,
                                    // and overwritten on each successful load. The error path and
                                    // the no-id path read it back through
                                    // ImageParser.parseProducts, so the Gson output must stay
                                    // parseable there.
                                    cartDatabaseHelper.saveProductsJson(layoutModel.getId(), gson.toJson(products));

                                    Message daMessage = Message.obtain(null, 55);
                                    layoutModel.setProductModel(products);
                                    // The limit is clamped to the number of products actually
                                    // loaded. For example, limit 10 with 4 products becomes 4,
                                    // limit 3 with 4 products stays 3, and no products gives 0.
                                    if (products == null || products.size() == 0) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = products.size();
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }
                                    Bundle data_bundle = new Bundle();
                                    data_bundle.putParcelable("layout_model", layoutModel);
                                    data_bundle.putBoolean("REQUEST_STATUS", true);
                                    daMessage.setData(data_bundle);
                                    messenger.send(daMessage);
                                } catch (Exception e) {
                                    new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Fall back to the cached products of this layout
                                try {
                                    Message daMessage = Message.obtain(null, 55);
                                    Bundle data_bundle = new Bundle();
                                    ImageParser imageParser = new ImageParser(mContext);
                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                    String productsJson = cartDatabaseHelper.getProductsJson(layoutModel.getId());
                                    // putParcelable keeps a reference to layoutModel, so the
                                    // product list and limit set below still travel with this
                                    // message.
                                    data_bundle.putParcelable("layout_model", layoutModel);
                                    if (!TextUtils.isEmpty(productsJson)) {
                                        ArrayList<ProductModel> productList = imageParser.parseProducts(productsJson, mContext.getString(R.string.source_screen_home));
                                        layoutModel.setProductModel(productList);
                                        // Only a null parse result forces 0 here. An empty list
                                        // reaches the clamp below, where any positive limit drops
                                        // to 0.
                                        if (productList == null) {
                                            layoutModel.setLimit(0);
                                        } else {
                                            int size = productList.size();
                                            if (layoutModel.getLimit() > size) {
                                                layoutModel.setLimit(size);
                                            }
                                        }
                                        data_bundle.putBoolean("REQUEST_STATUS", true);
                                    } else {
                                        // layout_model is still sent when the cache is empty, but
                                        // without products and with status false.
                                        data_bundle.putBoolean("REQUEST_STATUS", false);
                                    }
                                    daMessage.setData(data_bundle);
                                    messenger.send(daMessage);
                                } catch (Exception ex) {
                                    new ErrorReportTask(mContext, ex, AppConfig.appDetails.getApp_id(),
                                            "", this.getClass().getSimpleName()).execute();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                // No layout id: answer from the cached products
                try {
                    Message daMessage = Message.obtain(null, 55);
                    Bundle data_bundle = new Bundle();
                    ImageParser imageParser = new ImageParser(mContext);
                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                    String productsJson = cartDatabaseHelper.getProductsJson(layoutModel.getId());
                    data_bundle.putParcelable("layout_model", layoutModel);
                    if (!TextUtils.isEmpty(productsJson)) {
                        ArrayList<ProductModel> productList = imageParser.parseProducts(productsJson, mContext.getString(R.string.source_screen_home));
                        layoutModel.setProductModel(productList);
                        if (productList == null) {
                            layoutModel.setLimit(0);
                        } else {
                            int size = productList.size();
                            if (layoutModel.getLimit() > size) {
                                layoutModel.setLimit(size);
                            }
                        }
                        data_bundle.putBoolean("REQUEST_STATUS", true);
                    } else {
                        data_bundle.putBoolean("REQUEST_STATUS", false);
                    }
                    daMessage.setData(data_bundle);
                    messenger.send(daMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.appDetails.getApp_id(),
                            "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {

        }
    }
    
    /**
     * Loads the products for one home-screen layout block and replies to msg.replyTo with what 55.
     * The request bundle must carry a "layout_model" whose category model is set; if it is
     * missing, the outer catch swallows the exception and no reply is sent.
     */
    private void _handleCategoryProductRequest(final Message msg) {

        try {

            Bundle requestData = msg.getData();

            if (requestData != null) {

                final LayoutModel layoutModel = requestData.getParcelable("layout_model");

                final CategoryModel categoryModel = layoutModel.getCategoryModel();
                String category_id = categoryModel.getCategory_id();

                final String sort_order = categoryModel.getSortOrder();

                requestData.putString(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen), mContext.getString(AppConstants.StringResources.source_screen_home));

                final Messenger messenger = msg.replyTo;

                final ConfigModel mainConfigModel = new ConfigModel();
                // A non-empty metafields list makes the integration path fetch metafields for the
                // products before caching and replying.
                if (requestData.containsKey("metafields")) {
                    mainConfigModel.object1 = requestData.getStringArrayList("metafields");
                }

                IntegrationsModel integrationsModel = null;

                SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // The stored value is a JSON object keyed by integration type, with each entry
                // holding an "enabled" flag and an optional "url". Only the first enabled entry in
                // iteration order is used.
                String fetchedIntegration = prefs.getString("global" + mContext.getString(AppConstants.StringResources.tag_analytics_plp) + mContext.getString(AppConstants.StringResources.integrations), "");

                // the first enabled integration is used
                if (!TextUtils.isEmpty(fetchedIntegration)) {
                    // If the stored JSON does not parse, or an entry before the first enabled one
                    // lacks "enabled", the scan stops and integrationsModel stays null, so the
                    // request falls back to the standard category loader.
                    try {
                        JSONObject integrationsObject = new JSONObject(fetchedIntegration);
                        Iterator<String> keys = integrationsObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject integrationObj = integrationsObject.getJSONObject(key);
                            boolean isEnabled = integrationObj.getBoolean("enabled");
                            if (isEnabled) {

                                integrationsModel = new IntegrationsModel();

                                // Setter failures are swallowed here, but the model is still kept,
                                // so a partly filled integration still routes the request to the
                                // integration path.
                                try {
                                    integrationsModel.setType(key);
                                    integrationsModel.setUrl(integrationObj.optString("url"));
                                    integrationsModel.setDetailsObject(integrationObj);
                                } catch (Exception ex) {
                                }

                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                if (integrationsModel == null) {

                    try {

                        new CategoryProductsLoader(ApiConfigProvider.getInstance(), SDKUtility.graphClient(), mContext, mContext.getString(AppConstants.StringResources.source_screen_home), true
                        ).loadProducts(category_id, mainConfigModel, "", sort_order, null, layoutModel.getOriginalLimit() + 5, new MultiResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {

                            @Override
                            public void onResponse(ArrayList<ProductModel> response, String TAG, Boolean showViewAll, ConfigModel mainConfig) {
                                try {
                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                    Gson gson = new Gson();
                                    // The response is cached per layout id before the reply is
                                    // sent, because the offline branch of onError rebuilds the
                                    // block from this cache.
                                    cartDatabaseHelper.saveLayoutProducts(layoutModel.getId(), gson.toJson(response));
                                    Message msg = Message.obtain(null, 55);
                                    Bundle data = new Bundle();

                                    layoutModel.setProductModel(response);

                                    // The visible limit becomes min(original limit, products
                                    // returned), or 0 for a null list. With an original limit of
                                    // 10, 6 products give 6 and 15 products give 10.
                                    if (response == null) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int productSize = response.size();
                                        if (layoutModel.getOriginalLimit() > productSize) {
                                            layoutModel.setLimit(productSize);
                                        } else {
                                            layoutModel.setLimit(layoutModel.getOriginalLimit());
                                        }
                                    }

                                    data.putParcelable("layout_model", layoutModel);

                                    data.putParcelableArrayList(mContext.getResources().getString(AppConstants.StringResources.product_list), response);

                                    data.putString("TAG", TAG);
                                    data.putBoolean("REQUEST_STATUS", true);

                                    msg.setData(data);

                                    messenger.send(msg);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {

                                try {

                                    Message msg = Message.obtain(null, 55);
                                    Bundle data = new Bundle();
                                    // When the device is online, a failure clears this layout's
                                    // cache and reports REQUEST_STATUS false. Only when offline is
                                    // the cached list reused. This reply has no product list or
                                    // TAG entry, so the receiver has to take the products from
                                    // "layout_model".
                                    boolean isInternetAvailable = NetworkUtility.getInstance(mContext).isConnected();
                                    if (isInternetAvailable) {
                                        CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                        cartDatabaseHelper.saveLayoutProducts(layoutModel.getId(), "");
                                        data.putBoolean("REQUEST_STATUS", false);
                                    } else {
                                        ImageParser imageParser = new ImageParser(mContext);
                                        CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                        String productStr = cartDatabaseHelper.getLayoutProducts(layoutModel.getId());
                                        if (!TextUtils.isEmpty(productStr)) {
                                            ArrayList<ProductModel> list = imageParser.parseProducts(productStr, mContext.getString(AppConstants.StringResources.source_screen_home));
                                            layoutModel.setProductModel(list);
                                            if (list == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int productSize = list.size();
                                                // The offline path only lowers the current limit to
                                                // the cached size and never raises it back toward
                                                // the original limit.
                                                if (layoutModel.getLimit() > productSize) {
                                                    layoutModel.setLimit(productSize);
                                                }
                                            }
                                            data.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            data.putBoolean("REQUEST_STATUS", false);
                                        }
                                    }
                                    data.putParcelable("layout_model", layoutModel);
                                    msg.setData(data);
                                    messenger.send(msg);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        // If the loader cannot be built or started, the request ends here without
                        // any reply.
                        return;
                    }
                } else {

                    // The integration fetch needs the category handle. A known handle is used
                    // directly; otherwise it is first resolved from the category id.
                    if (!TextUtils.isEmpty(categoryModel.getHandle())) {

                        callAlgoliaMerchandiseProducts(messenger, categoryModel, "", sort_order, integrationsModel, mContext.getString(AppConstants.StringResources.source_screen_home), mainConfigModel, layoutModel);

                    } else {
                        final IntegrationsModel finalIntegrationsModel = integrationsModel;
                        (new CategoryHandleLoader(ApiConfigProvider.getInstance(), SDKUtility.graphClient(), mContext)
                        ).loadCategoryHandle(category_id, mainConfigModel, new ResponseCallback<ConfigModel>() {


                            @Override
                            public void onResponse(ConfigModel mainConfig) {

                                try {
                                    // object4 carries the resolved handle. When it is null, the
                                    // fetch still runs with whatever handle the category model
                                    // already had.
                                    if (mainConfig.object4 != null) {
                                        String jsonStr = String.valueOf(mainConfig.object4);
                                        categoryModel.setHandle(jsonStr);
                                    }
                                    callAlgoliaMerchandiseProducts(messenger, categoryModel, "", sort_order, finalIntegrationsModel, mContext.getString(AppConstants.StringResources.source_screen_home), mainConfigModel, layoutModel);

                                } catch (Exception ex) {
                                }

                            }

                            // A failed handle lookup sends no message to the caller.
                            @Override
                            public void onError(Throwable t) {
                            }
                        });
                    }
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Fetches a layout's category products through MerchandiseProductService and replies with what
     * 55. The response's object2 must be a non-empty JSONObject whose REQUEST_STATUS is true, and
     * object1 holds the product list. In every other case, including a false status, no reply is
     * sent.
     */
    private void callAlgoliaMerchandiseProducts(final Messenger messenger, CategoryModel categoryModel, final String TAG, final String sort_order, final IntegrationsModel integrationsModel, String sourceScreen, final ConfigModel mainConfigModel, final LayoutModel layoutModel) {
        MerchandiseProductService.getInstance().fetchCategoryProducts(mContext, categoryModel.getCategory_id(), categoryModel.getHandle(), sort_order, integrationsModel, TAG, sourceScreen, layoutModel.getOriginalLimit() + 5
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ConfigModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ConfigModel response) {
                try {
                    JSONObject jsonObject = null;
                    if (response.object2 != null) {
                        jsonObject = (JSONObject) response.object2;
                    }
                    if (jsonObject != null && jsonObject.length() > 0) {
                        boolean isSuccess = jsonObject.getBoolean("REQUEST_STATUS");
                        if (isSuccess) {
                            ArrayList<ProductModel> products = null;
                            if (response.object1 != null) {
                                products = (ArrayList<ProductModel>) response.object1;
                            }
                            String TAG = "";
                            if (jsonObject.has("TAG")) {
                                TAG = jsonObject.getString("TAG");
                            }

                            ArrayList metaList = null;
                            // When metafields were requested, the products are enriched first and
                            // only the enriched list is cached and sent. A null result or
                            // onTaskFailed sends nothing.
                            if (mainConfigModel.object1 != null && mainConfigModel.object1 instanceof ArrayList) {
                                metaList = (ArrayList) mainConfigModel.object1;
                            }

                            if (metaList != null && metaList.size() > 0) {
                                // products may be null here when object1 was absent, and it is
                                // passed on as is.
                                final ArrayList<ProductModel> finalProducts = products;

                                RequestHandlerNew.INSTANCE.fetchMetafieldsForIntegrations(mContext, finalProducts, null, true, false, new TaskStatusCallback() {
                                    public void onTaskStarted() {
                                    }

                                    @Override
                                    public void onTaskCompleted(Object result) {

                                        if (result != null) {
                                            try {

                                                ArrayList<ProductModel> productsWithMetafields = (ArrayList<ProductModel>) result;

                                                CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                                Gson gson = new Gson();
                                                cartDatabaseHelper.saveLayoutProducts(layoutModel.getId(), gson.toJson(productsWithMetafields));
                                                Message msg = Message.obtain(null, 55);
                                                Bundle data = new Bundle();

                                                layoutModel.setProductModel(productsWithMetafields);

                                                if (productsWithMetafields == null) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    int productSize = productsWithMetafields.size();
                                                    if (layoutModel.getOriginalLimit() > productSize) {
                                                        layoutModel.setLimit(productSize);
                                                    } else {
                                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                    }
                                                }

                                                data.putParcelable("layout_model", layoutModel);

                                                data.putParcelableArrayList(mContext.getResources().getString(AppConstants.StringResources.product_list), productsWithMetafields);

                                                // This branch always sends an empty TAG, even when
                                                // the response carried one.
                                                data.putString("TAG", "");
                                                data.putBoolean("REQUEST_STATUS", true);

                                                msg.setData(data);

                                                messenger.send(msg);

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }


                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object errorMsg) {
                                    }
                                });


                            } else {


                                try {

                                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                                    Gson gson = new Gson();
                                    // The list is cached under the layout id before replying, so
                                    // the offline fallback in onError can serve it later.
                                    cartDatabaseHelper.saveLayoutProducts(layoutModel.getId(), gson.toJson(products));
                                    Message msg = Message.obtain(null, 55);
                                    Bundle data = new Bundle();

                                    layoutModel.setProductModel(products);

                                    if (products == null) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int productSize = products.size();
                                        if (layoutModel.getOriginalLimit() > productSize) {
                                            layoutModel.setLimit(productSize);
                                        } else {
                                            layoutModel.setLimit(layoutModel.getOriginalLimit());
                                        }
                                    }

                                    data.putParcelable("layout_model", layoutModel);

                                    data.putParcelableArrayList(mContext.getResources().getString(AppConstants.StringResources.product_list), products);

                                    data.putString("TAG", TAG);
                                    data.putBoolean("REQUEST_STATUS", true);

                                    msg.setData(data);

                                    messenger.send(msg);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // The same fallback applies as for the category loader: online failures clear the
            // cache and report false, while offline failures reuse any cached list with its limit
            // only lowered.
            @Override
            public void onError(Throwable t) {
                try {
                    Message msg = Message.obtain(null, 55);
                    Bundle data = new Bundle();
                    boolean isInternetAvailable = NetworkUtility.getInstance(mContext).isConnected();
                    if (isInternetAvailable) {
                        CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                        cartDatabaseHelper.saveLayoutProducts(layoutModel.getId(), "");
                        data.putBoolean("REQUEST_STATUS", false);
                    } else {
                        ImageParser imageParser = new ImageParser(mContext);
                        CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                        String productStr = cartDatabaseHelper.getLayoutProducts(layoutModel.getId());
                        if (!TextUtils.isEmpty(productStr)) {
                            ArrayList<ProductModel> list = imageParser.parseProducts(productStr, mContext.getString(AppConstants.StringResources.source_screen_home));
                            layoutModel.setProductModel(list);
                            if (list == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int productSize = list.size();
                                if (layoutModel.getLimit() > productSize) {
                                    layoutModel.setLimit(productSize);
                                }
                            }
                            data.putBoolean("REQUEST_STATUS", true);
                        } else {
                            data.putBoolean("REQUEST_STATUS", false);
                        }
                    }
                    data.putParcelable("layout_model", layoutModel);
                    msg.setData(data);
                    messenger.send(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Logged-in users are handed to CustomerDetailsRequest with the original msg.what. Logged-out
     * users immediately get what 50 with REQUEST_STATUS false and an empty message. A request
     * without a bundle gets no reply.
     */
    private void _handleCustomerDetailsRequest(Message msg) {

        Bundle requestData = msg.getData();
        if (requestData != null) {
            boolean isUserLoggedIn = Utility.getInstance(mContext).IsUserLoggedIn();
            if (isUserLoggedIn) {
                new CustomerDetailsRequest(msg.what, msg.replyTo,
                        mContext).fetchCustomerDetails();
            } else {
                try {
                    Message messageToSend = Message
                            .obtain(null, 50);

                    Bundle data = new Bundle();

                    data.putBoolean("REQUEST_STATUS", false);
                    data.putString(mContext.getResources().getString(AppConstants.StringResources.message), "");

                    messageToSend.setData(data);

                    msg.replyTo.send(messageToSend);
                } catch (Exception ex) {
                }
            }

        }
    }

    /**
     * retrieving description saved before in shared preferences, if description
     * with config or url is enabled, then appending respective descriptions and
     * sending it to the calling activity in response.
     */
    private void _handlePDPDescriptionRequest(Message msg) {
        // The description config is a stored JSON object that may hold "view" and "default_css".
        // An empty or absent value sends the plain description.
        String configKey = mContext.getString(AppConstants.StringResources.tag_description);
        SharedPreferences settings = mContext.getSharedPreferences(
                mContext.getPackageName(), Context.MODE_PRIVATE);
        String config = settings.getString(configKey, "");
        try {
            Message resultMessage = Message.obtain(null, 50);
            Bundle data = new Bundle();
            Bundle requestData = msg.getData();
            String descriptionToSend = "";
            ProductModel product = requestData
                    .getParcelable("product");
            descriptionToSend = product.getDescription();
            // The translated description is used only once the language call has run and returned
            // non-empty text; otherwise the base description is sent.
            if (AppConfig.MultiLanguage.enabled) {
                if (product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_description)) {
                    descriptionToSend = product.product_selected_lang_description;
                }
            }

            // Status is set to true before the config is parsed. A parse failure flips it to
            // false, but the description computed so far is still sent.
            data.putBoolean("REQUEST_STATUS", true);

            if (!TextUtils.isEmpty(config)) {
                boolean isConfigured = false;
                try {

                    Utility utility = Utility.getInstance(mContext);

                    JSONObject jsonObject = new JSONObject(config);
                    if (jsonObject.has("view")) {
                        String view = jsonObject.getString("view");
                        if (!TextUtils.isEmpty(view) && !view.equalsIgnoreCase("default")) {
                            String domain = utility.getShop_url();
                            String url = "https://" + (TextUtils.isEmpty(domain) ? utility.getShopDomain() : domain) + "/products/" + product.getProductHandle() + "?view=" + view;
                            descriptionToSend = url;
                            data.putBoolean(mContext.getResources().getString(AppConstants.StringResources.is_desc_url), true);
                            isConfigured = true;
                        }
                    }
                    // CSS wrapping applies only when no view URL was chosen. The template must
                    // contain the description macro, and String.replace substitutes every
                    // occurrence of it.
                    if (!isConfigured) {
                        if (jsonObject.has("default_css")) {
                            String description_css = jsonObject
                                    .getString("default_css");
                            if ((!TextUtils.isEmpty(description_css))
                                    && description_css.contains(mContext.getString(AppConstants.StringResources.pdp_description_macro))) {
                                descriptionToSend = description_css.replace(
                                        mContext.getString(AppConstants.StringResources.pdp_description_macro),
                                        descriptionToSend);
                                data.putBoolean(mContext.getString(AppConstants.StringResources.is_desc_with_css),
                                        true);
                            }
                        }
                    }
                } catch (Exception e) {
                    data.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }
            }
            data.putString(mContext.getResources().getString(AppConstants.StringResources.bundle_pdp_desc),
                    descriptionToSend);
            resultMessage.setData(data);
            msg.replyTo.send(resultMessage);

        } catch (Exception e) {

            // Any exception here, including a missing "product" entry or a failed send, is
            // reported through ErrorReportTask, and the caller gets no reply.
            new ErrorReportTask(
                    mContext, e, AppSession.appData.getApp_id(), "",
                    getClass().getSimpleName()).execute();

        }
    }


    /**
     * calling the order history request to get the order history of the user
     */
    private void _handleMyOrderRequest(Message msg) {
        // Only the presence of a bundle is checked; the order history request answers the caller
        // itself using msg.what.
        Bundle data = msg.getData();
        if (data != null) {
            new OrderHistoryRequest(msg.what, msg.replyTo,
                    mContext).fetchOrders();
        }

    }

    /**
     * handling card details request to perform the different functionality of
     * the payment and card module
     */
    private void _handleCardDetailsRequest(Message msg) {
        Bundle requestData = msg.getData();
        if (requestData != null) {
            // The bundle must contain a "TAG" entry. Only the "add" tag starts a request, and any
            // other tag sends nothing back.
            if (requestData.getString("TAG").equalsIgnoreCase(
                    mContext.getString(AppConstants.StringResources.add))) {
                new CardAddRequest(msg.what, msg.replyTo,
                        mContext, requestData, null, null).addCard();
            }
        }
    }

    private void _handleGooglePayRequest(Message msg) {
        Bundle requestData = msg.getData();
        if (requestData != null) {
            // The whole request bundle is handed to the checkout, which replies to msg.replyTo
            // with the original msg.what.
            new GooglePayCheckout(msg.what, msg.replyTo, mContext, requestData).submitGooglePay();
        }
    }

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
                        new ShippingChargeTask(msg.what, msg.replyTo, mContext, tag, _bd, null).start();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.set_shipping_charge))) {
                        Gson gson = new Gson();
                        // The charge arrives as JSON under a key equal to the set_shipping_charge
                        // resource string, the same string the TAG matched.
                        ShippingCharge _charge = gson.fromJson(bd.getString(mContext.getString(StringResources.set_shipping_charge)), ShippingCharge.class);
                        new ShippingChargeTask(msg.what, msg.replyTo, mContext, tag, _charge, null).start();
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
            _task.getObservable().observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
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
                new ApplyGiftCardTask(msg.what, msg.replyTo, mContext, bd, null).start();
            } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.remove))) {
                new RemoveGiftCardTask(msg.what, msg.replyTo, mContext, bd, null).start();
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
                new ApplyCouponTask(msg.what, msg.replyTo, mContext, bd, null).start();
            } else if (tag.equalsIgnoreCase(mContext.getString(StringResources.remove))) {
                new RemoveCouponTask(msg.what, msg.replyTo, mContext, bd, null).start();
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
            new LogoutTask(msg.what, msg.replyTo, mContext, source_screen).start();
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
                    new RegisterTask(msg.what, msg.replyTo, mContext, params, null).start();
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
                    JSONArray formArray = registerForm.getJSONArray("form");
                    JSONArray extraFields = new JSONArray(appRegisterForm);
                    for (int i = 0; i < extraFields.length(); i++) {
                        JSONObject field = extraFields.getJSONObject(i);
                        boolean shouldShow = field.getBoolean("show");
                        if (shouldShow) {
                            /** Add the field to form only if setting to show enabled **/
                            formArray.put(field);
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
            new ErrorReportTask(mContext, e, "shopify", "", getClass().getSimpleName()).execute();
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
            new BannerRequestTask(msg.what, msg.replyTo, mContext).start();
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

    /**
     * @param msg the request message
     *
     * @usage Loads the category data and replies with the resulting bundle
     */
    private void _handleCategoryResponse(Message msg) {
        // The Looper recycles a Message once handling returns, so the request code and reply
        // target are copied into finals here; the async callbacks below must never read msg
        // itself.
        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;

        CategoryBundleLoader categoryBundleLoader = new CategoryBundleLoader(mContext);
        // The bundle from the loader is forwarded unchanged as the reply data.
        categoryBundleLoader.load()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<Bundle>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Bundle bundle) {

                        // A failed send, such as a null replyTo or a dead client Messenger, is
                        // dropped here and nothing is reported.
                        try {
                            Message response = Message.obtain(null, id);
                            response.setData(bundle);
                            replyTo.send(response);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the category cache is cleared and the data is marked not
                        // loaded, so the next request rebuilds it instead of reusing a partial
                        // result.
                        AppSession.reloadRequired = true;
                        appDataHandler.getCategoryCache().clear();
                        appDataHandler.setDataLoaded(false);
                        try {
                            Message response = Message.obtain(null, id);
                            Bundle failureBundle = new Bundle();
                            // The requester is still answered, with REQUEST_STATUS false, so it
                            // does not wait forever after a load error.
                            failureBundle.putBoolean("REQUEST_STATUS", false);
                            response.setData(failureBundle);
                            replyTo.send(response);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     *
     * @param msg the request message
     * @usage performs tasks for getting different Configuration for different module
     * Send configuration for requested purpose
     */
    private void _handleConfigRequest(Message msg) {
        try {

            Bundle data = msg.getData();
            // A request without data or without a TAG gets no reply at all.
            if (data == null) return;
            if (!data.containsKey("TAG")) return;
            // The TAG chooses the branch by equality with a localized resource string. A null TAG
            // value throws, and the error is reported through the outer catch.
            String requestTag = data.getString("TAG");
            // This branch does not return. Later checks compare the same tag against other
            // resource strings, so only one reply is sent as long as those strings are distinct.
            if (requestTag.equals(mContext.getResources().getString(StringResources.cart_order_details))) {
                Message response = Message.obtain(null, msg.what);
                Bundle cartBundle = new Bundle();
                cartBundle.putString("TAG", mContext.getString(StringResources.config));
                cartBundle.putBoolean("REQUEST_STATUS", true);
                cartBundle.putBoolean(mContext.getResources().getString(StringResources.cart_order_details), false);
                boolean showFilter = PreferenceHelper.getInstance().getBoolean(mContext, mContext.getPackageName(), mContext.getString(StringResources.show_filters), false);
                cartBundle.putBoolean(mContext.getResources().getString(StringResources.filter),
                        showFilter);
                response.setData(cartBundle);
                msg.replyTo.send(response);
            }
            if (requestTag.equals(mContext.getResources().getString(StringResources.product))) {
                Message response = Message.obtain(null, msg.what);
                Bundle productBundle = new Bundle();
                productBundle.putString("TAG", mContext.getString(StringResources.config));
                productBundle.putBoolean("REQUEST_STATUS", true);
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
                boolean showFilter = preferenceHelper.getBoolean(mContext, mContext.getPackageName(), mContext.getString(StringResources.show_filters), false);
                productBundle.putBoolean(mContext.getResources().getString(StringResources.filter),
                        showFilter);
                productBundle.putBoolean("show_default_variant_only", preferenceHelper.getBoolean(mContext, mContext.getPackageName(),
                        "show_default_variant_only", true));
                response.setData(productBundle);
                msg.replyTo.send(response);
                return;
            }

            if (requestTag.equals(mContext.getResources().getString(StringResources.category_tab))) {
                Message response = Message.obtain(null, msg.what);
                Bundle categoryBundle = new Bundle();
                // A missing send_list reads as false, so the reply then holds only TAG and
                // REQUEST_STATUS.
                boolean sendList = data.getBoolean("send_list");
                if (sendList) {
                    CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(mContext.getApplicationContext());
                    // This config may be null. In that case no list and no theme config are put
                    // into the reply.
                    JSONObject placeHolderJson = cleverTapHelper.getConfig("25");
                    if (data.containsKey("app_feature_id")) {
                        String moduleId = data.getString("app_feature_id");
                        if (!TextUtils.isEmpty(moduleId)) {
                            String categoryKey = "Category25" + moduleId;
                            // A non-empty app_feature_id replaces the config above with that
                            // feature's config. If that text is not valid JSON, the exception
                            // reaches the outer catch, so no reply is sent for this request.
                            placeHolderJson = new JSONObject(cleverTapHelper.getFeatureConfig(moduleId));
                        }
                    }

                    if (placeHolderJson != null) {
                        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
                        String layoutId = "";
                        if (!placeHolderJson.isNull("layout_id")) {
                            layoutId = placeHolderJson.getString("layout_id");
                        }
                        // Layout "34" clears the stored category_json before the elements are
                        // read.
                        if (layoutId.equalsIgnoreCase("34")) {
                            preferenceHelper.putString(mContext, mContext.getPackageName(), "category_json", "");
                        }
                        // If any level of elements_json/configuration/arrangement is missing, the
                        // array stays empty and configJsonObject stays null. Both are still passed
                        // on below.
                        JSONArray element_array = new JSONArray();
                        JSONObject configJsonObject = null;
                        try {
                            configJsonObject = placeHolderJson.getJSONObject("elements_json").getJSONObject("configuration");
                            element_array = configJsonObject.getJSONArray("arrangement");
                        } catch (Exception e) {

                        }
                        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                        ArrayList<LayoutModel> categoryElementsList = dynamicLayoutUtility.getCategoryElementsList(mContext, element_array, "-1");
                        categoryBundle.putParcelableArrayList(mContext.getString(StringResources.list), categoryElementsList);
                        CategoryConfigModel categoryThemeConfig = dynamicLayoutUtility.getCategoryThemeConfig(configJsonObject, null);
                        // The theme entry is added only when a config was produced, so receivers
                        // must handle the key being absent.
                        if (categoryThemeConfig != null) {
                            categoryBundle.putParcelable(mContext.getString(StringResources.tag_details), categoryThemeConfig);
                        }
                    }
                }
                // TAG and status are set on both the list and no-list paths, after any list
                // entries.
                categoryBundle.putString("TAG", mContext.getString(StringResources.config));
                categoryBundle.putBoolean("REQUEST_STATUS", true);
                response.setData(categoryBundle);
                msg.replyTo.send(response);

            } else if (requestTag.equals(mContext.getResources().getString(StringResources.more_page))) {
                Message response = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", mContext.getString(StringResources.config));
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Defaults when the preference is unset: contact us and show love are shown, the
                // webview type is "external", and both currency flags are off.
                boolean showContactUs = preferences.getBoolean(mContext.getString(StringResources.tag_showContactUs), true);
                boolean show_love = preferences.getBoolean(mContext.getString(StringResources.tag_show_love), true);
                bundle.putBoolean(mContext.getString(StringResources.is_show_your_love), show_love);
                bundle.putString(mContext.getString(StringResources.tag_more_webview_type), preferences.getString
                        (mContext.getString(StringResources.tag_more_webview_type), "external"));
                boolean multi_currency = preferences.getBoolean(mContext.getString(StringResources.tag_multi_currency), false);
                bundle.putBoolean(mContext.getString(StringResources.tag_multi_currency), multi_currency);
                boolean shopify_currency = preferences.getBoolean(mContext.getString(StringResources.tag_shopify_currency), false);
                bundle.putBoolean(mContext.getString(StringResources.tag_shopify_currency), shopify_currency);
                // The currency list is sent only when multi currency is on. Otherwise the key is
                // absent.
                if (multi_currency)
                    bundle.putString(mContext.getString(StringResources.tag_multi_currency_list), preferences.getString(mContext.getString(StringResources.tag_multi_currency_list), ""));
                bundle.putBoolean(mContext.getString(StringResources.tag_multi_lang), AppConfig.MultiLanguage.enabled);
                if (AppConfig.MultiLanguage.enabled) {
                    String languageObj = "";
                    boolean is_multi_language_json_empty = TextUtils.isEmpty(languageObj);
                    if (!is_multi_language_json_empty) {
                        try {
                            JSONObject jsonObject = new JSONObject(languageObj);
                            if (!jsonObject.isNull("languages")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("languages");
                                if (jsonArray.length() > 0) {
                                    bundle.putString(mContext.getString(StringResources.tag_multi_lang_list), jsonArray.toString());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                // A missing title defaults to "". That is not "null", so an empty title is still
                // put into the bundle.
                String moreTitle = preferences.getString(mContext.getString(StringResources.tag_more_title), "");
                String infoTitle = preferences.getString(mContext.getString(StringResources.tag_info_title), "");
                String showLoveTitle = preferences.getString(mContext.getString(StringResources.tag_show_love_title), "");
                String contactUsTitle = preferences.getString(mContext.getString(StringResources.tag_showContactUs_title), "");
                // titles stored as the text "null" are skipped
                if (moreTitle != null && !moreTitle.equalsIgnoreCase("null")) {
                    bundle.putString(mContext.getString(StringResources.tag_more_title), moreTitle);
                }
                if (infoTitle != null && !infoTitle.equalsIgnoreCase("null")) {
                    bundle.putString(mContext.getString(StringResources.tag_info_title), infoTitle);
                }
                if (showLoveTitle != null && !showLoveTitle.equalsIgnoreCase("null")) {
                    bundle.putString(mContext.getString(StringResources.tag_show_love_title), showLoveTitle);
                }
                if (contactUsTitle != null && !contactUsTitle.equalsIgnoreCase("null")) {
                    bundle.putString(mContext.getString(StringResources.tag_showContactUs_title), contactUsTitle);
                }
                bundle.putBoolean(mContext.getString(StringResources.is_contact_us), showContactUs);
                bundle.putBoolean("REQUEST_STATUS", true);
                response.setData(bundle);
                msg.replyTo.send(response);
            } else if (requestTag.equals(mContext.getResources().getString(StringResources.cart))) {
                Message response = Message.obtain(null, msg.what);
                Bundle cartBundle = new Bundle();
                cartBundle.putString("TAG", mContext.getString(StringResources.config));
                // Without a shop cart config, the reply holds only TAG, REQUEST_STATUS and
                // coupon=false.
                JSONObject cartJsonObject = CleverTapHelper.getInstance(mContext.getApplicationContext()).getConfig(mContext.getString(StringResources.config_shop_cart));

                if (cartJsonObject != null) {
                    try {
                        Exception exception;
                        // Missing elements_json or integrations is swallowed here and leaves the
                        // bundle without a title or lists.
                        JSONObject elements_json = cartJsonObject.getJSONObject("elements_json");
                        JSONObject configuration = elements_json.getJSONObject("integrations");

                        try {
                            if (configuration.has("name")) {
                                cartBundle.putString(mContext.getResources().getString(StringResources.title), configuration.getString("name"));
                            }
                            JSONArray cartArrangementJsonArray = configuration.getJSONArray("arrangement");
                            ArrayList<IntegrationsModel> integrations = new ArrayList<IntegrationsModel>();
                            for (int i = 0; i < cartArrangementJsonArray.length(); i++) {
                                JSONObject arrangementObject = cartArrangementJsonArray.getJSONObject(i);
                                String arrangementType = arrangementObject.getString("type");
                                // Entries are processed in arrangement order, and the list keeps
                                // that order.
                                switch (arrangementType) {
                                    case "note_attributes":
                                        // Every note attribute becomes a model. "required" is
                                        // optional, but "type" must exist or parsing stops here.
                                        JSONArray attributes = arrangementObject.getJSONArray("integrations");
                                        for (int j = 0; j < attributes.length(); j++) {
                                            IntegrationsModel model = new IntegrationsModel();
                                            JSONObject attribute = attributes.getJSONObject(j);
                                            if (attribute.has("required")) {
                                                boolean required = attribute.getBoolean("required");
                                                model.setRequired(required);
                                            }
                                            String attributeType = attribute.getString("type");
                                            model.setType(attributeType);
                                            // For local delivery, the id comes from "name". The
                                            // time slot URL is attached only when both
                                            // time_slot_api and its url exist.
                                            if (attributeType.equals("local_delivery")) {
                                                if (attribute.has("time_slot_api")) {
                                                    JSONObject time_slot_api = attribute.getJSONObject("time_slot_api");
                                                    if (time_slot_api.has("url")) {
                                                        CartLocalDeliveryModel slotModel = new CartLocalDeliveryModel();
                                                        slotModel.setUrl(time_slot_api.getString("url"));
                                                        model.setDetailsObject(slotModel);
                                                    }
                                                }
                                                model.setId(attribute.getString("name"));
                                            }
                                            integrations.add(model);
                                        }
                                        break;
                                    default:
                                        IntegrationsModel model = new IntegrationsModel();
                                        // "show" must be present. Hidden entries are dropped, and
                                        // every shown entry must have a "label".
                                        if (arrangementObject.getBoolean("show")) {
                                            if (arrangementObject.has("required")) {
                                                boolean required = arrangementObject.getBoolean("required");
                                                model.setRequired(required);
                                            }
                                            model.setType(arrangementType);
                                            switch (arrangementType) {
                                                case "text":
                                                    // Text fields default to 3 lines when no_of_lines is
                                                    // absent.
                                                    int line_size = 3;
                                                    if (arrangementObject.has("no_of_lines"))
                                                        line_size = arrangementObject.getInt("no_of_lines");
                                                    model.setDetailsObject(line_size);
                                                    break;
                                                case "checkbox":
                                                    if (arrangementObject.has("attribute_value"))
                                                        model.setDefault_values(arrangementObject.getString("attribute_value"));
                                                    if (arrangementObject.has("attribute_id"))
                                                        model.setId(arrangementObject.getString("attribute_id"));
                                                    if (arrangementObject.has("error_message"))
                                                        model.setError_message(arrangementObject.getString("error_message"));
                                                    break;
                                            }
                                            model.setLabel(arrangementObject.getString("label"));
                                            integrations.add(model);
                                        }


                                        break;
                                }
                            }
                            if (AppConfig.LimeSpot.enabled) {
                                if (configuration.has("limespot")) {
                                    ArrayList<IntegrationsModel> integrationsModels = new ArrayList<IntegrationsModel>();
                                    JSONArray limeSpotArray = configuration.getJSONObject("limespot").getJSONArray("arrangement");
                                    for (int i = 0; i < limeSpotArray.length(); i++) {
                                        JSONObject jsonObject = limeSpotArray.getJSONObject(i);
                                        boolean show = jsonObject.getBoolean("show");
                                        // Entries with a null type are skipped. Shown entries
                                        // still need a "label".
                                        if (show && !jsonObject.isNull("type")) {
                                            IntegrationsModel model = new IntegrationsModel();
                                            model.setType(jsonObject.getString("type"));
                                            model.setLabel(jsonObject.getString("label"));
                                            integrationsModels.add(model);
                                        }
                                    }
                                    // Empty lists are not put, so receivers see a missing key
                                    // rather than an empty list.
                                    if (integrationsModels.size() > 0) {
                                        cartBundle.putSerializable(mContext.getString(StringResources.footer_integrations), integrationsModels);
                                    }
                                }
                            }
                            // The lists are put only after both the arrangement loop and the
                            // LimeSpot block finish. An exception in either block skips this put,
                            // so the reply then carries no integrations list even if some models
                            // were already built.
                            if (integrations.size() > 0) {
                                cartBundle.putSerializable(mContext.getString(StringResources.integrations), integrations);
                            }
                        } catch (Exception e) {
                            exception = e;
                            exception.getMessage();
                        }
                    } catch (Exception e) {

                    }
                }
                cartBundle.putBoolean("REQUEST_STATUS", true);
                // The coupon flag is always false in this reply.
                cartBundle.putBoolean(mContext.getResources().getString(StringResources.coupon), false);
                response.setData(cartBundle);
                msg.replyTo.send(response);

            } else if (requestTag.equals(mContext.getResources().getString(StringResources.tag_analytics_pdp))) {
                // Unlike most branches, this reply carries no TAG entry.
                Message response = Message.obtain(null, msg.what);
                Bundle analyticsBundle = new Bundle();
                JSONObject pdp_json = new JSONObject();
                analyticsBundle.putBoolean("REQUEST_STATUS", true);

                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Defaults when unset: shipping charges, more section and buy now are shown, and
                // video is off.
                boolean shownShippingCharges = preferences.getBoolean(mContext.getString(StringResources.tag_displayShppingCharges), true);
                boolean is_more_section = preferences.getBoolean(mContext.getString(StringResources.tag_moreInfoFromPDP), true);
                boolean show_buy_now = preferences.getBoolean(mContext.getString(StringResources.show_buy_now), true);
                boolean isShowVideoEnable = preferences.getBoolean(mContext.getString(StringResources.show_video), false);
                pdp_json.put(mContext.getString(StringResources.show_video), isShowVideoEnable);
                pdp_json.put(mContext.getString(StringResources.shipping_charge), shownShippingCharges);
                pdp_json.put(mContext.getString(StringResources.is_more_section), is_more_section);
                pdp_json.put(mContext.getString(StringResources.show_buy_now), show_buy_now);
                ArrayList<IntegrationsModel> integrationsArrayList = new ArrayList<IntegrationsModel>();

                // Each PDP section reads its own preference, keyed by the PDP tag's resource
                // string plus a suffix: "scripts", "LIMESPOT", "reviews" or "quantity_selector".
                String pdpScripts = preferences.getString(mContext.getString(StringResources.tag_analytics_pdp) + "scripts", "");
                boolean is_scripts_empty = TextUtils.isEmpty(pdpScripts);
                // The four sections below each have their own try and add to one shared list, in
                // this order: webviews, LimeSpot, reviews, quantity selector. A bad entry stops
                // only the rest of its own section. For example, if the third webview lacks
                // "link", the first two stay in the list and the later sections still run.
                if (!is_scripts_empty) {
                    try {
                        JSONObject webviewObject = new JSONObject(pdpScripts);
                        if (!webviewObject.isNull("webviews")) {
                            JSONArray webViewJSONArray = webviewObject.getJSONArray("webviews");
                            if (webViewJSONArray != null && webViewJSONArray.length() > 0) {
                                for (int i = 0; i < webViewJSONArray.length(); i++) {
                                    JSONObject jsonObject = webViewJSONArray.getJSONObject(i);
                                    // Each webview needs "show", "link" and "position". A missing
                                    // one ends this section at that entry.
                                    boolean show = jsonObject.getBoolean("show");
                                    if (show) {
                                        IntegrationsModel integrationsModel = new IntegrationsModel();
                                        integrationsModel.setType("webview");
                                        integrationsModel.setValue(jsonObject.getString("link"));
                                        integrationsModel.setPosition(jsonObject.getString("position"));
                                        integrationsArrayList.add(integrationsModel);
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {

                    }
                }

                if (AppConfig.LimeSpot.enabled) {
                    String pdpLimeSpotValues = preferences.getString(mContext.getString(StringResources.tag_analytics_pdp) + "LIMESPOT", "");
                    boolean isPdpLimeSpot = TextUtils.isEmpty(pdpLimeSpotValues);
                    if (!isPdpLimeSpot) {
                        try {
                            JSONObject jsonObject = new JSONObject(pdpLimeSpotValues);
                            if (!jsonObject.isNull("arrangement")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("arrangement");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        boolean show = jsonObject1.getBoolean("show");
                                        if (show) {
                                            IntegrationsModel integrationsModel = new IntegrationsModel();
                                            // LimeSpot entries always go below the description,
                                            // whatever the stored data says.
                                            integrationsModel.setPosition("below_description");
                                            integrationsModel.setType(jsonObject1.getString("type"));
                                            integrationsModel.setLabel(jsonObject1.getString("label"));
                                            integrationsArrayList.add(integrationsModel);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                String pdpReviewValues = preferences.getString(mContext.getString(StringResources.tag_analytics_pdp) + "reviews", "");

                boolean isPdpReview = TextUtils.isEmpty(pdpReviewValues);
                if (!isPdpReview) {
                    try {
                        JSONObject jsonObject = new JSONObject(pdpReviewValues);
                        // Reviews are added only when "show" is present and true. The review
                        // "type" becomes the model id.
                        if (!jsonObject.isNull("show")) {
                            boolean show = jsonObject.getBoolean("show");
                            if (show) {
                                IntegrationsModel integrationsModel = new IntegrationsModel();
                                integrationsModel.setType("reviews");
                                integrationsModel.setId(jsonObject.getString("type"));
                                integrationsModel.setPosition("below_description");
                                integrationsArrayList.add(integrationsModel);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                String quantityValues = preferences.getString(mContext.getString(StringResources.tag_analytics_pdp) + "quantity_selector", "");

                boolean isQuantity = TextUtils.isEmpty(quantityValues);
                if (!isQuantity) {
                    try {
                        JSONObject jsonObject = new JSONObject(quantityValues);
                        // A missing "show" throws and is swallowed, so the quantity selector is
                        // left out.
                        boolean show = jsonObject.getBoolean("show");
                        if (show) {
                            IntegrationsModel integrationsModel = new IntegrationsModel();

                            integrationsModel.setType("quantity_selector");
                            integrationsArrayList.add(integrationsModel);
                        }
                    } catch (Exception e) {

                    }
                }
                // The list is put only if at least one section added an entry.
                if (integrationsArrayList.size() > 0) {
                    analyticsBundle.putSerializable(mContext.getResources().getString(StringResources.integrations), integrationsArrayList);
                }
                // The display flags travel as a JSON string under the config key, not as separate
                // bundle booleans.
                analyticsBundle.putString(mContext.getString(StringResources.config), pdp_json.toString());
                response.setData(analyticsBundle);
                msg.replyTo.send(response);
            } else if (requestTag.equals(mContext.getResources().getString(StringResources.search))) {
                Message response = Message.obtain(null, msg.what);
                Bundle searchBundle = new Bundle();
                searchBundle.putString("TAG", mContext.getString(StringResources.config));
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // The key is the integrations resource string followed by the search resource
                // string.
                String integrationJson = preferences.getString(mContext.getString(StringResources.integrations) + mContext.getString(StringResources.search), "");
                boolean isIntegrationEmpty = TextUtils.isEmpty(integrationJson);
                if (!isIntegrationEmpty) {
                    try {
                        JSONObject integrationObject = new JSONObject(integrationJson);
                        if (integrationObject.has("searchanise")) {
                            JSONObject searchObject = integrationObject.getJSONObject("searchanise");
                            boolean isSearchAnise = searchObject.getBoolean("enabled");
                            if (isSearchAnise) {
                                // The searchanise model is added only when it is enabled and has a
                                // non-null url. It is put as a single model, not a list.
                                if (!searchObject.isNull("url")) {
                                    IntegrationsModel integrationsModel = new IntegrationsModel();
                                    integrationsModel.setType("searchanise");
                                    integrationsModel.setDetailsObject(searchObject.getString("url"));
                                    integrationsModel.setUrl(searchObject.getString("url"));
                                    searchBundle.putSerializable(mContext.getString(StringResources.integrations), integrationsModel);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                // app_feature_id is always present in the reply, as "" when it was never stored.
                searchBundle.putString("app_feature_id",
                        preferences.getString(mContext.getString(StringResources.search) + "app_feature_id", ""));


                searchBundle.putBoolean("REQUEST_STATUS", true);
                response.setData(searchBundle);
                msg.replyTo.send(response);

            } else if (requestTag.equals(mContext.getResources().getString(StringResources.tag_analytics_checkout))) {
                Message response = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                JSONObject analyticsCheckout = new JSONObject();
                // This reply carries no TAG entry.
                bundle.putBoolean("REQUEST_STATUS", true);
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                if (AppConfig.LimeSpot.enabled) {
                    String limeSpotJson = preferences.getString(mContext.getString(StringResources.tag_analytics_checkout) + "LIMESPOT", "");
                    boolean isLimeSpotJsonEmpty = TextUtils.isEmpty(limeSpotJson);
                    if (!isLimeSpotJsonEmpty) {
                        try {
                            JSONObject jsonObject = new JSONObject(limeSpotJson);
                            if (!jsonObject.isNull("arrangement")) {
                                JSONArray integrationsJsonArray = jsonObject.getJSONArray("arrangement");
                                if (integrationsJsonArray != null && integrationsJsonArray.length() > 0) {
                                    ArrayList<IntegrationsModel> integrations = new ArrayList<IntegrationsModel>();
                                    for (int i = 0; i < integrationsJsonArray.length(); i++) {
                                        JSONObject arrangementObject = integrationsJsonArray.getJSONObject(i);
                                        // Each entry needs "show", and shown entries need "type"
                                        // and "label". Any missing one drops the whole LimeSpot
                                        // list, because the list is put only after the loop.
                                        boolean showArrangementObject = arrangementObject.getBoolean("show");
                                        if (showArrangementObject) {
                                            IntegrationsModel integrationsModel = new IntegrationsModel();
                                            integrationsModel.setType(arrangementObject.getString("type"));
                                            integrationsModel.setLabel(arrangementObject.getString("label"));
                                            integrations.add(integrationsModel);
                                        }
                                    }
                                    if (integrations.size() > 0) {
                                        bundle.putSerializable(mContext.getResources().getString(StringResources.integrations), integrations);
                                    }
                                }

                            }

                        } catch (Exception e) {

                        }
                    }
                }
                // Nothing is added to analyticsCheckout, so this value is always the text "{}".
                bundle.putString(mContext.getString(StringResources.config), analyticsCheckout.toString());

                response.setData(bundle);
                msg.replyTo.send(response);
            }
        } catch (Exception e) {
            // Any exception not caught inside a branch, including a failed send or a null replyTo,
            // ends here and is reported. The requester then gets no reply at all, because every
            // branch sends only as its last step.
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", RequestHandler.this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Builds the home layout list from the arrangement JSON. Items with "show" set to false are
     * skipped. Missing fields default to "", 0 or false.
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray mJsonArr) {
        ArrayList<LayoutModel> mArrangementModelList = new ArrayList<LayoutModel>();
        DynamicLayoutUtility dynamicLayoutInstance = DynamicLayoutUtility.getInstance();
        try {
            CartDatabaseHelper mCartDatabase = new CartDatabaseHelper(mContext);
            Utility mUtilityInstance = Utility.getInstance(mContext);
            ImageParser mImageParser = new ImageParser(mContext);

            // Offset added to every position when the dummy search bar comes first
            int itemCount = 0;
            if (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("7")) {
                //Adding dummy layout
                LayoutModel mLayoutModel = new LayoutModel();
                mLayoutModel.setType("HOME_DUMMY_SEARCH_BAR");
                mLayoutModel.setPosition(0);
                mArrangementModelList.add(mLayoutModel);
                itemCount++;
            }
            for (int countIndex = 0; countIndex < mJsonArr.length(); countIndex++) {
                JSONObject mJsonArrItem = mJsonArr.getJSONObject(countIndex);
                // Items without a "show" flag are shown
                boolean itemAvailability = true;
                if (!mJsonArrItem.isNull("show")) {
                    itemAvailability = mJsonArrItem.getBoolean("show");
                }

                if (!itemAvailability) {
                    continue;
                }

                LayoutModel mLayoutModel = new LayoutModel();
                // Position follows the JSON index plus the offset, not the list index, so hidden
                // items leave gaps. With menu type "7", and JSON items 0 and 2 shown but item 1
                // hidden, the layouts get positions 1 and 3.
                mLayoutModel.setPosition(countIndex + itemCount);
                int mLimit = 0;
                if (!mJsonArrItem.isNull("limit")) {
                    mLimit = mJsonArrItem.getInt("limit");
                }
                mLayoutModel.setLimit(mLimit);
                // This keeps the configured limit, because the type cases below may lower the
                // working limit to the size of the loaded data.
                mLayoutModel.setOriginalLimit(mLimit);
                String mLayoutType = "";
                if (!mJsonArrItem.isNull("type")) {
                    mLayoutType = mJsonArrItem.getString("type");
                }
                mLayoutModel.setType(mLayoutType);
                String id = "";
                if (!mJsonArrItem.isNull("id")) {
                    id = mJsonArrItem.getString("id");
                }
                mLayoutModel.setId(id);
                mLayoutModel.setLayout_id(!mJsonArrItem.isNull("layout_id") ? mJsonArrItem.getString("layout_id") : "");
                mLayoutModel.setName(!mJsonArrItem.isNull("name") ? mJsonArrItem.getString("name") : "");
                mLayoutModel.setUrl(!mJsonArrItem.isNull("url") ? mJsonArrItem.getString("url") : "");
                boolean cacheDisabled = false;
                if (!mJsonArrItem.isNull("cache_disabled")) {
                    cacheDisabled = mJsonArrItem.getBoolean("cache_disabled");
                }
                mLayoutModel.setCache_disabled(cacheDisabled);
                // Types not listed here are still added, with only the common fields set.
                switch (mLayoutType) {
                    case "banner": {
                        mLayoutModel.setList(dynamicLayoutInstance.getBannerList(mContext, mUtilityInstance, mImageParser, mJsonArrItem));
                        // A null banner list forces the limit to 0. Otherwise the limit is capped
                        // at the list size, so a limit of 10 with 4 banners becomes 4 while the
                        // original limit stays 10.
                        if (mLayoutModel.getList() == null) {
                            mLayoutModel.setLimit(0);
                        } else {
                            int mListSize = mLayoutModel.getList().size();
                            if (mLayoutModel.getLimit() > mListSize) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        if (!mJsonArrItem.isNull("slide_time")) {
                            mLayoutModel.setTimer(mJsonArrItem.getString("slide_time"));
                        }
                        break;
                    }
                    case "promo":
                    case "animated_promo": {
                        mLayoutModel.setList(dynamicLayoutInstance.getBannerList(mContext, mUtilityInstance, mImageParser, mJsonArrItem));
                        if (mLayoutModel.getList() == null) {
                            mLayoutModel.setLimit(0);
                        } else {
                            int mListSize = mLayoutModel.getList().size();
                            if (mLayoutModel.getLimit() > mListSize) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        break;
                    }
                    case "announcement_promo": {
                        mLayoutModel.setList(dynamicLayoutInstance.getBannerList(mContext, mUtilityInstance, mImageParser, mJsonArrItem));
                        if (mLayoutModel.getList() == null) {
                            mLayoutModel.setLimit(0);
                        } else {
                            int mListSize = mLayoutModel.getList().size();
                            if (mLayoutModel.getLimit() > mListSize) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        break;
                    }
                    case "staggered": {
                        ArrayList<LayoutModel> mStaggeredModelList = new ArrayList<LayoutModel>();
                        JSONArray mDataArray = mJsonArrItem.getJSONArray("data");
                        // Each data entry becomes a child layout with its own banner list and
                        // capped limit. The first entry without a limit takes the parent's limit.
                        for (int plusIndex = 0; plusIndex < mDataArray.length(); plusIndex++) {
                            JSONObject mItem = mDataArray.getJSONObject(plusIndex);
                            LayoutModel mLPModel = new LayoutModel();
                            // Items without a limit keep the last limit read
                            if (!mItem.isNull("limit")) {
                                mLimit = mItem.getInt("limit");
                            }
                            mLPModel.setLimit(mLimit);
                            mLPModel.setList(dynamicLayoutInstance.getBannerList(mContext, mUtilityInstance, mImageParser, mItem));
                            if (mLPModel.getList() == null) {
                                mLPModel.setLimit(0);
                            } else {
                                int mListSize = mLPModel.getList().size();
                                if (mLPModel.getLimit() > mListSize) {
                                    mLPModel.setLimit(mListSize);
                                }
                            }
                            mStaggeredModelList.add(mLPModel);
                        }
                        mLayoutModel.setLayoutModels(mStaggeredModelList);
                        break;
                    }
                    case "productcollection": {
                        //Get collection id
                        CategoryModel mCategoryModel = new CategoryModel();
                        mCategoryModel.setCategory_id(id);
                        String mTags = "";
                        mCategoryModel.setTags(mTags);
                        if (!mJsonArrItem.isNull("sort_type")) {
                            mCategoryModel.setSortOrder(mJsonArrItem.getString("sort_type"));
                        }
                        mLayoutModel.setCategoryModel(mCategoryModel);
                        //Get products from database for collection
                        ArrayList<ProductModel> mProductModelList = mImageParser.parseProducts(mCartDatabase.getProductsData(id), mContext.getString(AppConstants.StringResources.source_screen_home));
                        mLayoutModel.setProductModel(mProductModelList);
                        if (mProductModelList != null) {
                            int mListSize = mProductModelList.size();
                            // The limit is capped only when products exist. A limit of 6 with 3
                            // cached products becomes 3, but with 0 products it stays 6.
                            if (mLayoutModel.getLimit() > mListSize && mListSize > 0) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        break;
                    }
                    case "products": {
                        ArrayList<ProductModel> mProductList = mImageParser.parseProducts(mCartDatabase.getProductsData(id), mContext.getString(AppConstants.StringResources.source_screen_home));
                        if (mProductList != null) {
                            // Products are reordered to follow the id value before the limit is
                            // capped against the sorted list.
                            ArrayList<ProductModel> mSortedProductList = mUtilityInstance.sortProductsByIds(id, mProductList);
                            mLayoutModel.setProductModel(mSortedProductList);
                            int mListSize = mSortedProductList.size();
                            if (mLayoutModel.getLimit() > mListSize && mListSize > 0) {
                                mLayoutModel.setLimit(mListSize);
                            }
                        }
                        break;
                    }
                    case "limespot": {
                        if (!mJsonArrItem.isNull("end_point")) {
                            String mEndPoint = mJsonArrItem.getString("end_point");
                            mLayoutModel.setExtra_details(mEndPoint);
                        }
                        CategoryModel mCategoryModel = new CategoryModel();
                        mCategoryModel.setCategory_id(id);
                        String mTags = "";
                        mCategoryModel.setTags(mTags);
                        if (!mJsonArrItem.isNull("sort_type")) {
                            mCategoryModel.setSortOrder(mJsonArrItem.getString("sort_type"));
                        }
                        mLayoutModel.setCategoryModel(mCategoryModel);
                        // This fallback runs after the category model has taken its id. The
                        // category keeps the empty id, while the cache lookup below uses the end
                        // point.
                        if (TextUtils.isEmpty(id)) {
                            id = mLayoutModel.getExtra_details();
                        }
                        // When caching is disabled, no product list is attached. The layout then
                        // carries only its common fields, the end point and the category.
                        if (!cacheDisabled) {
                            // The cache key is the type joined with the id, so it reads "limespot"
                            // followed by the id or end point.
                            ArrayList<ProductModel> mProductModelList = mImageParser.parseProducts(mCartDatabase.getProductsData(mLayoutModel.getType() + id), mContext.getString(AppConstants.StringResources.source_screen_home));
                            mLayoutModel.setProductModel(mProductModelList);
                            if (mProductModelList != null) {
                                int mListSize = mProductModelList.size();
                                if (mLayoutModel.getLimit() > mListSize && mListSize > 0) {
                                    mLayoutModel.setLimit(mListSize);
                                }
                            }
                        } else {
                            break;
                        }
                        break;
                    }

                }
                try {
                    mArrangementModelList.add(mLayoutModel);
                } catch (Exception ex) {
                    return mArrangementModelList;
                }


            }
        } catch (Exception ex) {
            // Any JSON error, such as a "staggered" item without "data" or a wrongly typed field,
            // ends the whole parse and returns only the layouts added before that item.
            return mArrangementModelList;
        }
        return mArrangementModelList;
    }


    /**
     * The request is chosen by the "TAG" value, compared case-insensitively with string resources.
     * A tag that matches none of the branches gets no reply.
     */
    private void _handleAddressRequest(Message msg) {

        Bundle data = msg.getData();
        if (data != null && data.getString("TAG") != null) {
            String mLocalRequest = data.getString("TAG");
            String mEmail = "";
            // The guest email stays "" when its key is absent, and that sends the request down the
            // non-guest paths below.
            if (data.containsKey(mContext.getString(StringResources.guest_email))) {
                mEmail = data.getString(mContext.getString(StringResources.guest_email));
            }
            if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.list))) {
                try {
                    // Without a guest email, the list comes from AddressListTask. With one, an
                    // AddressRequestTask is given a model that holds only that email.
                    if (TextUtils.isEmpty(mEmail)) {
                        new AddressListTask(msg.what, msg.replyTo, mContext, mLocalRequest, null).start();
                    } else {
                        AddressModel mAddressModel = new AddressModel();
                        mAddressModel.setEmail(mEmail);
                        new AddressRequestTask(msg.what, msg.replyTo, mContext, mAddressModel, mLocalRequest, null).start();
                    }

                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.add)) || mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.tag_update))
                    || mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.delete))) {
                try {
                    // Without a guest email, the address is taken from the session. With one, it
                    // is taken from the parcelable in the request bundle.
                    if (TextUtils.isEmpty(mEmail)) {
                        AddressModel mAddressModel = appDataHandler.getAddressModel();
                        new DefaultAddressRequestTask(msg.what, msg.replyTo, mContext, mAddressModel, mLocalRequest, null).start();
                    } else {
                        AddressModel mAddressModel = data.getParcelable(mContext.getResources().getString(AppConstants.StringResources.address_model));
                        new AddressRequestTask(msg.what, msg.replyTo, mContext, mAddressModel, mLocalRequest, null).start();
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.config))) {
                try {
                    Message sendMessage = Message.obtain(null, msg.what);
                    Bundle messagebundle = new Bundle();
                    messagebundle.putBoolean("REQUEST_STATUS", true);
                    messagebundle.putString("TAG", mContext.getString(AppConstants.StringResources.config));
                    JSONObject mConfigObj = new JSONObject();

                    // Edit and remove are always reported as available.
                    mConfigObj.put(mContext.getString(StringResources.my_address_edit_avail), true);
                    mConfigObj.put(mContext.getString(StringResources.my_address_remove_avail), true);

                    messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.countries))) {
                try {
                    Message sendMessage = Message.obtain(null, msg.what);
                    Bundle messagebundle = new Bundle();
                    messagebundle.putBoolean("REQUEST_STATUS", true);
                    messagebundle.putString("TAG", mLocalRequest);
                    // Countries, states and cities all reply with an empty list under their
                    // resource key.
                    ArrayList<AddressModel> mCountries = new ArrayList<AddressModel>();
                    messagebundle.putSerializable(mContext.getString(AppConstants.StringResources.countries), mCountries);
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.states))) {
                try {
                    Message sendMessage = Message.obtain(null, msg.what);
                    Bundle messagebundle = new Bundle();
                    messagebundle.putBoolean("REQUEST_STATUS", true);
                    messagebundle.putString("TAG", mLocalRequest);
                    messagebundle.putSerializable(mContext.getString(AppConstants.StringResources.states), new ArrayList<AddressModel>());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            } else if (mLocalRequest.equalsIgnoreCase(mContext.getResources().getString(AppConstants.StringResources.cities))) {
                try {
                    Message sendMessage = Message.obtain(null, msg.what);
                    Bundle messagebundle = new Bundle();
                    messagebundle.putBoolean("REQUEST_STATUS", true);
                    messagebundle.putString("TAG", mLocalRequest);
                    messagebundle.putSerializable(mContext.getString(AppConstants.StringResources.cities), new ArrayList<AddressModel>());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }

        } else {
            // A message without a bundle or a TAG gets REQUEST_STATUS false and no TAG.
            try {
                Message sendMessage = Message.obtain(null, msg.what);
                Bundle messagebundle = new Bundle();
                messagebundle.putBoolean("REQUEST_STATUS", false);
                sendMessage.setData(messagebundle);
                msg.replyTo.send(sendMessage);
            } catch (Exception ex) {
                new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        }
    }


    /**
     * Replies with the shipping-charge and more-section flags from the preferences file named
     * after the package. Both flags default to true when unset. Unlike the other replies, this one
     * carries no TAG.
     */
    private void _handleConfigShippingChargeRequest(Message msg) {
        try {
            Message sendMessage = Message.obtain(null, msg.what);
            Bundle messagebundle = new Bundle();
            JSONObject mConfigObj = new JSONObject(); //Config Object
            messagebundle.putBoolean("REQUEST_STATUS", true);
            SharedPreferences appSharePref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean displayShippingCharges = appSharePref.getBoolean(mContext.getString(StringResources.tag_displayShppingCharges), true);
            boolean isDisplayMoreSection = appSharePref.getBoolean(mContext.getString(StringResources.tag_moreInfoFromPDP), true);
            mConfigObj.put(mContext.getString(StringResources.shipping_charge), displayShippingCharges);
            mConfigObj.put(mContext.getString(StringResources.is_more_section), isDisplayMoreSection);
            messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
            sendMessage.setData(messagebundle);
            msg.replyTo.send(sendMessage);
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }


    }


    /**
     * Builds the config for the payment result screen. When both the SDK key and the app id are
     * set, AdminRequestTask receives the partly filled config and sends the reply. Otherwise the
     * reply is built here with a title and a message.
     */
    private void _handlePaymentSuccessRequest(Message msg) {
        Bundle data = msg.getData();
        try {
            Message sendMessage = Message.obtain(null, msg.what);
            Bundle messagebundle = new Bundle();
            JSONObject mConfigObj = new JSONObject(); //Config Object
            messagebundle.putBoolean("REQUEST_STATUS", true);
            messagebundle.putString("TAG", mContext.getString(AppConstants.StringResources.config));

            Utility mUtility = Utility.getInstance(mContext);
            // The payment-due entry is added only when both SDK values are set. It must be in
            // place before the config object is handed to AdminRequestTask below.
            if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                //Show payment due conditions
                SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                String paymentDue = sdkUtility.getCheckoutNew().paymentDue;
                mConfigObj.put(mContext.getString(StringResources.payment_due), paymentDue);
            }

            SharedPreferences appSharePref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            //Check for order tracking
            if (mUtility.IsUserLoggedIn()) {
                boolean showTrackOrderStatus = appSharePref.getBoolean(mContext.getString(StringResources.tag_showTrackOrder), false);
                mConfigObj.put(mContext.getString(StringResources.track_order_status), showTrackOrderStatus);
            } else {
                mConfigObj.put(mContext.getString(StringResources.track_order_status), false);
            }

            // The failure path is taken whenever the key is present, even if its value is empty.
            if (data.containsKey(mContext.getString(StringResources.tag_payment_failure))) {
                //We have payment failure
                if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                    // By this point the config object already holds the payment-due and tracking
                    // entries. Moving these calls above the puts would send the config without
                    // them.
                    new AdminRequestTask(msg.what, msg.replyTo, mContext, mConfigObj, true, "", null).start();
                } else {
                    // The failure text from the request becomes the message, under the
                    // payment-failed title.
                    String message = data.getString(mContext.getString(StringResources.tag_payment_failure));
                    mConfigObj.put(mContext.getString(StringResources.message), message);
                    mConfigObj.put(mContext.getString(StringResources.title), mContext.getString(StringResources.title_payment_fail));
                    messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                }

            } else {
                if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                    new AdminRequestTask(msg.what, msg.replyTo, mContext, mConfigObj, true, "", null).start();
                } else {
                    //Send success message from strings
                    String message = mContext.getString(StringResources.payment_success);
                    mConfigObj.put(mContext.getString(StringResources.message), message);
                    mConfigObj.put(mContext.getString(StringResources.title), mContext.getString(StringResources.title_thank_you));
                    messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
                    sendMessage.setData(messagebundle);
                    msg.replyTo.send(sendMessage);
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Replies with the featured-products label when get_featured_title is true, and with the
     * all-products label otherwise. Both labels default to "" when unset.
     */
    private void _handleProductTitleRequest(Message msg) {
        Bundle data = msg.getData();
        try {
            boolean isFeatured = data.getBoolean(mContext.getString(StringResources.get_featured_title), false);
            Message sendMessage = Message.obtain(null, msg.what);
            Bundle messagebundle = new Bundle();
            messagebundle.putBoolean("REQUEST_STATUS", true);
            messagebundle.putString("TAG", mContext.getString(AppConstants.StringResources.config));
            JSONObject mConfigObj = new JSONObject(); //Config Object
            SharedPreferences appSharePref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean showFeaturedIcon = appSharePref.getBoolean(mContext.getString(StringResources.tag_featured_products), true);
            if (isFeatured) {
                //Return featured title
                String title = appSharePref.getString(mContext.getString(StringResources.tag_feature_product_label), "");
                mConfigObj.put(mContext.getString(StringResources.message), title);
            } else {
                //Return All products title
                String title = appSharePref.getString(mContext.getString(StringResources.tag_all_product_label), "");
                mConfigObj.put(mContext.getString(StringResources.message), title);
            }
            messagebundle.putString(mContext.getString(AppConstants.StringResources.config), mConfigObj.toString());
            sendMessage.setData(messagebundle);
            msg.replyTo.send(sendMessage);
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Builds the order summary rows from the session cart and replies with them as a list.
     */
    private void handleOrderDetailRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // The success reply always uses what code 27, whatever the request's code was. The
                // failure reply below echoes msg.what instead.
                Message message = Message.obtain(null, 27);
                bundle.getString("TAG");
                try {
                    ArrayList<ShoppingCartItem> items = appDataHandler.getCartItems();
                    ArrayList<OrderDetailsItemModel> mItemModelArrayList = new ArrayList<>();
                    mItemModelArrayList.clear();
                    OrderDetailsItemModel subTotal = new OrderDetailsItemModel();
                    OrderDetailsItemModel total = new OrderDetailsItemModel();
                    OrderDetailsItemModel Tax = new OrderDetailsItemModel();

                    subTotal.setName(mContext.getString(StringResources.sub_total_text));
                    total.setName(mContext.getString(StringResources.discount));
                    Tax.setName(mContext.getString(StringResources.tax_title));

                    total.setIsAdd(false);
                    subTotal.setIsAdd(true);
                    Tax.setIsAdd(true);

                    if (items != null && items.size() > 0) {
                        float priceTax = 0;
                        float subTotalAmount = 0, subTotalOriginalPrice = 0;
                        double totalExtraAmount = 0;
                        float totalPriceCartItems = 0;

                        // The cart-level applied amount is the starting value of the discount row.
                        // If it cannot be parsed, the outer handler reports the error and no reply
                        // is sent.
                        if (CartResponse.getInstance() != null && CartResponse.getInstance().applied) {
                            priceTax = Float.parseFloat(CartResponse.getInstance().amount);
                        }
                        final Utility utility = Utility.getInstance(mContext);
                        for (int i = 0; i < items.size(); i++) {
                            // a failing item is reported and skipped
                            try {
                                float cartVariantPrice = 0;
                                ShoppingCartItem item = items.get(i);
                                ProductModel productModel = item.getProduct();
                                Variant cartVariant = utility.getVariantByVariantId(item.getVariant_id(),
                                        item.getProduct().getVariantList());

                                if (item.getSelling_plan_id() != null && !item.getSelling_plan_id().isEmpty() &&
                                        !item.getSubscriptionString().isEmpty()) {
                                    JSONObject priceObject = new JSONObject(item.getSubscriptionString());
                                    cartVariantPrice = cartVariant.getPrice();
                                    // Adds the selling plan saving to the discount as (variant
                                    // price minus plan price) times quantity. For example, a price
                                    // of 20, a plan price of 15 and a quantity of 2 add 10, while
                                    // the line subtotal still uses the full price of 20.
                                    priceTax = priceTax + ((cartVariant.getPrice() - Float.parseFloat(priceObject.getString("price"))) * item.getQuantity());
                                } else {
                                    cartVariantPrice = cartVariant.getPrice();
                                }
                                float variantPriceAmount = 0;
                                variantPriceAmount = item.getQuantity() * cartVariantPrice;
                                subTotalAmount += variantPriceAmount;

                                float variantOriginalAmount = 0;
                                // The original price counts only when it is positive and above the
                                // selling price. Otherwise the original amount equals the price
                                // amount, so this item adds no compare-at saving.
                                if (cartVariant.getOriginal_price() > 0 && cartVariant.getOriginal_price() > cartVariantPrice) {
                                     variantOriginalAmount = cartVariant.getOriginal_price() * item.getQuantity();
                                } else {
                                    variantOriginalAmount = item.getQuantity() * cartVariantPrice;
                                }
                                subTotalOriginalPrice += variantOriginalAmount;

                                // extra sub total amount from the app config; a malformed entry is ignored
                                if (AppConfig.Settings.enabled && AppConfig.Settings.configJson != null && AppConfig.Settings.configJson.has("cart.subtotal")) {
                                    try {
                                        JSONObject configObject = AppConfig.Settings.configJson.getJSONObject("cart.subtotal");
                                        String type = configObject.isNull("type") ? "" : configObject.getString("type");
                                        String format = configObject.isNull("format") ? "" : configObject.getString("format");
                                        String value = configObject.isNull("value") ? "0" : configObject.getString("value");

                                        if (!TextUtils.isEmpty(format)) {
                                            switch (type) {
                                                case "percentage":
                                                    double percentage = Float.parseFloat(value);
                                                    // The extra amount is computed on the original
                                                    // amount. For example, value "10" on 30 gives 3.0
                                                    // with "percentage", and value "0.5" gives 15 with
                                                    // "multiply". An unknown type, or an empty format,
                                                    // adds nothing.
                                                    totalExtraAmount += (variantOriginalAmount / 100.0f) * percentage;
                                                    break;
                                                case "multiply":
                                                    totalExtraAmount += (double) variantOriginalAmount * Float.parseFloat(value);
                                                    break;
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                                // custom attributes: linked products and line item discounts
                                float total_discounted_amount = 0;
                                if (item.getCustomAttributes() != null) {
                                    Map<String, String> filtered = new LinkedHashMap<>();
                                    boolean needFiltering = false;
                                    if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(item.getProduct().getExcludeProperties())) {
                                        String excludeAttr = item.getProduct().getExcludeProperties();
                                        for (Map.Entry<String, String> entry : item.getCustomAttributes().entrySet()) {
                                            String key = entry.getKey();
                                            String value = entry.getValue();
                                            // Only the single attribute whose key matches the
                                            // exclude property, ignoring case, is dropped. When
                                            // there is nothing to exclude, the item's own map is
                                            // used as is.
                                            if (!excludeAttr.equalsIgnoreCase(key)) {
                                                filtered.put(key, value);
                                            }
                                        }
                                        needFiltering = true;
                                    }

                                    if (!needFiltering) {
                                        filtered = item.getCustomAttributes();
                                    }

                                    try {
                                        if (filtered.containsKey("pa_linked_products")) {
                                            String linkedProduct = filtered.get("pa_linked_products");
                                            JSONArray linkedArray = new JSONArray(linkedProduct);
                                            for (int j = 0; j < linkedArray.length(); j++) {
                                                JSONObject jsonObject = linkedArray.getJSONObject(j);
                                                // Linked entries with an empty product_id, or with a
                                                // null or empty price, add nothing. A missing "qty"
                                                // throws and ends this block for the item.
                                                if (!TextUtils.isEmpty(jsonObject.getString("product_id"))) {
                                                    if (!jsonObject.isNull("price")) {
                                                        String price = jsonObject.getString("price");
                                                        String qty = jsonObject.getString("qty");
                                                        if (!TextUtils.isEmpty(price)) {
                                                            totalPriceCartItems += Float.parseFloat(price) * Float.parseFloat(qty);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        if (filtered.containsKey("line_item_discounted_amount")) {
                                            String discountAmount = filtered.get("line_item_discounted_amount");
                                            if (!TextUtils.isEmpty(discountAmount)) {
                                                total_discounted_amount = Float.parseFloat(discountAmount) * item.getQuantity();
                                            }
                                        }
                                    } catch (Exception ignored) {
                                        // Any failure in this block clears the line discount for
                                        // this item. Linked product amounts added before the
                                        // failure are kept.
                                        total_discounted_amount = 0;
                                    }
                                }

                                // A positive line item discount replaces the compare-at saving for
                                // this item rather than adding to it. For example, price 8,
                                // original 10, quantity 3 adds 6 here, unless a line discount of 2
                                // per unit is present, which adds 2 × 3 = 6 instead.
                                if (total_discounted_amount > 0) {
                                    priceTax = priceTax + total_discounted_amount;
                                } else if (variantOriginalAmount > variantPriceAmount) {
                                    priceTax = priceTax + (variantOriginalAmount - variantPriceAmount);
                                }
                            } catch (Exception e) {
                                bundle.putBoolean("REQUEST_STATUS", false);
                                e.printStackTrace();
                                new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                        }
                        // The subtotal shows the higher of the two sums, which is the amount
                        // before compare-at savings. Those savings are shown in the discount row
                        // instead.
                        if (subTotalOriginalPrice > subTotalAmount) {
                            subTotal.setAmount(subTotalOriginalPrice);
                        } else {
                            subTotal.setAmount(subTotalAmount);
                        }
                        subTotal.setExtra_amount(totalExtraAmount);
                        total.setAmount(priceTax);
                        mItemModelArrayList.add(subTotal);
                        // The linked products row appears only when positive. It sits between the
                        // subtotal and discount rows, so the row order is subtotal, linked
                        // products, discount, then the cart discount row.
                        if (totalPriceCartItems > 0) {
                            OrderDetailsItemModel totalPrice = new OrderDetailsItemModel();
                            totalPrice.setName(mContext.getString(StringResources.total_price_cart_item));
                            totalPrice.setIsAdd(true);
                            totalPrice.setAmount(totalPriceCartItems);
                            mItemModelArrayList.add(totalPrice);
                        }
                        mItemModelArrayList.add(total);

                        SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                        float discountAmount = 0;
                        if(sdkUtility.getCart() != null && sdkUtility.getCart().discount != null && sdkUtility.getCart().discount.floatValue() > 0) {

                            discountAmount = sdkUtility.getCart().discount.floatValue();

                        }
                        // The third row takes the cart's discount and is added only when that
                        // discount is positive.
                        if (discountAmount > 0) {
                            Tax.setAmount(discountAmount);
                            mItemModelArrayList.add(Tax);
                        }
                    } else {
                        // A null or empty cart still gets a subtotal row and a discount row, both
                        // set to zero, and no other rows.
                        subTotal.setAmount(0);
                        total.setAmount(0);
                        mItemModelArrayList.add(subTotal);
                        mItemModelArrayList.add(total);
                    }
                    // The list is stored under the same resource string that is sent as TAG, so
                    // the receiver can find it using the TAG value.
                    bundle.putParcelableArrayList(mContext.getString(StringResources.list), mItemModelArrayList);
                    bundle.putString("TAG", mContext.getString(StringResources.list));
                    bundle.putBoolean("REQUEST_STATUS", true);
                    message.setData(bundle);
                    // If replyTo is null or sending fails, the catch below reports the error and
                    // the caller gets no reply.
                    msg.replyTo.send(message);
                } catch (Exception e) {

                    new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();

                }
            } else {
                try {
                    Message message = Message.obtain(null, msg.what);
                    Bundle failureBundle = new Bundle();
                    failureBundle.putBoolean("REQUEST_STATUS", false);
                    message.setData(failureBundle);
                    msg.replyTo.send(message);
                } catch (Exception e1) {
                    new ErrorReportTask(mContext, e1, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void handleContactUsRequest(Message msg) {
        try {
            // Contacts come from the shop JSON cached under "SHOP_RESPONSE". When nothing is
            // cached, the shop request runs instead, and its reply carries only a status, not
            // contacts.
            String shopData = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("SHOP_RESPONSE", "");
            if (TextUtils.isEmpty(shopData)) {
                _handleShopRequest(msg);
            } else {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                try {
                    JSONObject jsonObjectmain = new JSONObject(shopData);
                    JSONObject jsonObject = jsonObjectmain.getJSONObject("shop");
                    String phone = jsonObject.isNull("phone") ? "" : jsonObject.getString("phone");
                    String email = jsonObject.isNull("email") ? "" : jsonObject.getString("email");
                    String customerEmail = jsonObject.isNull("customer_email") ? "" : jsonObject.getString("customer_email");
                    String address1 = jsonObject.isNull("address1") ? "" : jsonObject.getString("address1");
                    // Address parts are joined with "<br>" for HTML display. The zip goes on the
                    // same line as the city, after a space. If address1 is absent but city is
                    // present, the text starts with "<br>".
                    if (!jsonObject.isNull("city")) {
                        address1 += "<br>" + jsonObject.getString("city");
                    }

                    if (!jsonObject.isNull("zip")) {
                        address1 += " " + jsonObject.getString("zip");
                    }

                    if (!jsonObject.isNull("province")) {
                        address1 += "<br>" + jsonObject.getString("province");
                    }

                    if (!jsonObject.isNull("country_name")) {
                        address1 += "<br>" + jsonObject.getString("country_name");
                    }

                    // The JSON keys are localized resource strings, so the key names depend on the
                    // device locale. Empty values are left out.
                    JSONObject contacts = new JSONObject();
                    if (!TextUtils.isEmpty(address1))
                        contacts.put(mContext.getResources().getString(StringResources.contact_address), address1);

                    if (!TextUtils.isEmpty(phone))
                        contacts.put(mContext.getResources().getString(StringResources.contact_number), phone);

                    if (!TextUtils.isEmpty(email))
                        contacts.put(mContext.getResources().getString(StringResources.contact_email), email);

                    if (!TextUtils.isEmpty(customerEmail))
                        contacts.put(mContext.getResources().getString(StringResources.customer_email), customerEmail);

                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", contacts.toString());
                } catch (Exception e) {
                    // A parse failure still sends a reply, with status false and no TAG.
                    bundle.putBoolean("REQUEST_STATUS", false);
                    new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
                }
                message.setData(bundle);
                msg.replyTo.send(message);
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * The request object is given the what code and replyTo and sends the reply itself.
     */
    public void _handleCustomCollectionWithCategoryRequest(final Message msg) {
        AppLogger.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        new CustomCollectionRequest(msg.what, msg.replyTo, mContext)
                .start();
    }

    public void _handleSmartCollectionWithCategoryRequest(final Message msg) {
        AppLogger.log(TAG, "SMART_COLLECTION_REQUEST");
        new SmartCollectionRequest(msg.what, msg.replyTo, mContext)
                .start();
    }


    /**
     * Loads the shop and replies with a status only. When there is no network, it replies false at
     * once.
     */
    private void _handleShopRequest(final Message msg) {
        if (NetworkUtility.getInstance(mContext).isConnected()) {
            // These values are copied into locals because the callbacks run after this method
            // returns, and by then the incoming Message may have been recycled.
            final int what = msg.what;
            final Messenger messenger = msg.replyTo;

            SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
            final SDKUtility finalSdkUtility = sdkUtility;

            new ShopQuery(SDKUtility.graphClient())
                    .query()
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ShopModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ShopModel shopModel) {
                            // The shop is stored before the success reply is sent, so the receiver
                            // can read it when it handles the reply.
                            finalSdkUtility.setShop(shopModel);

                            try {
                                Message message = Message.obtain(null, what);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                message.setData(bundle);
                                // Send failures in the callbacks are swallowed and not reported.
                                messenger.send(message);
                            } catch (Exception e) {}
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                Message message = Message.obtain(null, what);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(bundle);
                                messenger.send(message);
                            } catch (Exception e) {}
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        }

    }

    private void _handlePolicyRequest(Message msg) {

        // The cached policies and pages are kept in the preferences file named after the package.
        String policies = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("POLICIES_RESPONSE", "");

            try {
                if (!TextUtils.isEmpty(policies)) {
                    JSONArray policy_list = new JSONArray(policies);

                    Message message = Message.obtain(null, 38);
                    Bundle bundle = new Bundle();

                    try {
                        bundle.putString(mContext.getResources().getString(R.string.bundle_page_container), "policies");
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG", policies);
                        message.setData(bundle);
                        // The cached copy goes out first. The fetch below then sends a second
                        // reply with the same code 38, so one request can get two replies.
                        msg.replyTo.send(message);

                        final CleverTapHelper plobalFunctions = CleverTapHelper.getInstance(mContext);
                        PoliciesFetcher policiesFetcher = new PoliciesFetcher(SDKUtility.graphClient());
                        policiesFetcher.fetch()
                                .parse()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<JSONArray>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(JSONArray jsonArray) {
                                        // A null result sends no reply. An exception in this block
                                        // is swallowed, so it also sends no reply.
                                        if(jsonArray != null){
                                            try {
                                                JSONArray tempPolicies = new JSONArray();
                                                // Entries whose handle is excluded are dropped.
                                                // Entries with no "handle" key are always kept.
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    if (jsonArray.getJSONObject(i).has("handle")) {
                                                        if(!plobalFunctions.isExcludedHandle(jsonArray.getJSONObject(i).getString("handle")))
                                                            tempPolicies.put(jsonArray.getJSONObject(i));
                                                    } else
                                                        tempPolicies.put(jsonArray.getJSONObject(i));
                                                }

                                                Message message = Message.obtain(null, 38);
                                                Bundle bundle = new Bundle();

                                                // An empty result still reports success, since an
                                                // empty JSONArray prints as "[]".
                                                if (!TextUtils.isEmpty(tempPolicies.toString())) {
                                                    bundle.putBoolean("REQUEST_STATUS", true);
                                                    bundle.putString("TAG", tempPolicies.toString());
                                                } else {
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                                message.setData(bundle);
                                                msg.replyTo.send(message);
                                            }catch (Exception ignored){

                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            Message message = Message.obtain(null, 38);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                            message.setData(bundle);
                                            try {
                                                msg.replyTo.send(message);
                                            } catch (RemoteException e1) {
                                                e1.printStackTrace();
                                                new ErrorReportTask(mContext, e1, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                                            }
                                        }catch (Exception ignored){

                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    } catch (Exception e) {
                        // If the cached reply cannot be sent, the same message is sent again with
                        // REQUEST_STATUS false. A second failure goes to the outer catch.
                        bundle.putBoolean("REQUEST_STATUS", false);
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    }

                } else {
                    // With no cached copy there is a single reply, carrying the list as fetched.
                    PoliciesFetcher policiesFetcher = new PoliciesFetcher(SDKUtility.graphClient());
                    policiesFetcher.fetch()
                            .parse()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<JSONArray>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(JSONArray jsonArray) {
                                    if (jsonArray != null) {
                                        try {
                                            Message message = Message.obtain(null, 38);
                                            Bundle bundle = new Bundle();
                                            if (!TextUtils.isEmpty(jsonArray.toString())) {
                                                bundle.putBoolean("REQUEST_STATUS", true);
                                                bundle.putString("TAG", jsonArray.toString());
                                            } else {
                                                bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                            message.setData(bundle);
                                            msg.replyTo.send(message);
                                        }catch (Exception ignored){
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message message = Message.obtain(null, 38);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        message.setData(bundle);
                                        try {
                                            msg.replyTo.send(message);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                            new ErrorReportTask(mContext, e1, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                                        }
                                    }catch (Exception ignored){

                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }catch(Exception e){
                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }
    }

    private void _handlePagesRequest(Message msg) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String tempPages = sharedPreferences.getString("PAGE_RESPONSE", "");
        try {
            // A cached page list is sent first with code 11. A cached empty array gets a failure
            // reply instead.
            if (!TextUtils.isEmpty(tempPages)) {
                JSONArray pages = new JSONArray(tempPages);
                Message message = Message.obtain(null, 11);
                CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(mContext);
                Bundle bundle = new Bundle();
                if (pages.length() > 0) {
                    try {
                        // Only the cached reply marks its bundle with the "pages" container.
                        // Fetched replies do not.
                        bundle.putString(mContext.getResources().getString(R.string.bundle_page_container), "pages");
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG", pages.toString());
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    } catch (Exception e) {
                        bundle.putBoolean("REQUEST_STATUS", false);
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    }
                } else {
                    bundle.putBoolean("REQUEST_STATUS", false);
                    message.setData(bundle);
                    msg.replyTo.send(message);
                }
            }

            // the pages are fetched again whether or not a cached copy was sent
            Messenger replyTo = msg.replyTo;

            // The settings key is R.string.tag_info followed by "settings".
            String appConfig = sharedPreferences.getString(mContext.getString(R.string.tag_info) + "settings", "");
            boolean disable_native_theme = false;

            if(!TextUtils.isEmpty(appConfig)){
                try{
                    JSONObject object = new JSONObject(appConfig);

                    // Only a "type" of exactly "liquid-shopify" selects the liquid fetcher.
                    // Missing or unparseable settings fall back to PagesFetcher.
                    if(object.has("type") && object.getString("type").equals("liquid-shopify"))
                        disable_native_theme = true;
                }catch (Exception ignored){

                }

            }

            if(disable_native_theme){
                LiquidPageFetcher liquidPageFetcher = new LiquidPageFetcher(mContext);
                liquidPageFetcher.fetchPages().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle bundle) {
                                // The liquid fetcher's Bundle is forwarded as is, so that Bundle
                                // alone sets REQUEST_STATUS and TAG.
                                try {
                                    Message message = Message.obtain(null, 11);
                                    message.setData(bundle);
                                    replyTo.send(message);
                                }catch (Exception ignored){

                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Message message = Message.obtain(null, 11);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    message.setData(bundle);
                                    replyTo.send(message);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            else {
                PagesFetcher fetcher = new PagesFetcher(ApiConfigProvider.getInstance(), mContext,
                        SDKUtility.graphClient());
                fetcher.fetch(new ResponseCallback<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray pages) {
                        try {
                            Bundle bundle = new Bundle();
                            if (!TextUtils.isEmpty(pages.toString())) {
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", pages.toString());
                            } else {
                                bundle.putBoolean("REQUEST_STATUS", false);
                            }
                            Message message = Message.obtain(null, 11);
                            message.setData(bundle);
                            replyTo.send(message);

                        } catch (RemoteException remoteException) {
                            try {
                                Message message = Message.obtain(null, 11);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        try {
                            Message message = Message.obtain(null, 11);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("REQUEST_STATUS", false);
                            message.setData(bundle);
                            replyTo.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Works out the page number and cursor, then hands the caller's bundle and replyTo to
     * HomeProductsRequest, which sends the reply itself.
     */
    private void _handleHomeProductRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {

                boolean use_cursor_pagination = true;
                bundle.getBoolean(mContext.getString(R.string.tag_featured_products), true);
                String collectionId, sort_type, tag;
                SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                collectionId = pref.getString(mContext.getString(R.string.tag_feature_collection_id), "");
                sort_type = pref.getString(mContext.getString(R.string.tag_feature_collection_sort_type), "");
                tag = bundle.getString("TAG");
                int page = 0;

                String previousCursor = "";
                // TAG carries the last loaded page number, and the request asks for the next one.
                // "2" gives page 3. An absent or empty TAG gives page 1. A non-numeric TAG throws
                // into the outer catch, so no request is made.
                if (!TextUtils.isEmpty(tag))
                    page = Integer.parseInt(tag) + 1;

                else
                    page = 1;

                if (use_cursor_pagination) {
                    // A cursor is only looked for when the caller sent its current product list.
                    if (bundle.containsKey(mContext.getString(R.string.list))) {
                        if (page <= 1) {
                            //first time load, no cursor so empty it
                            previousCursor = "";
                        } else {
                            // The cursor comes from the last product already loaded. With 20
                            // products it is the cursor of item 19. A missing or empty list leaves
                            // the cursor empty, as on page 1.
                            ArrayList<ProductModel> productList = (ArrayList<ProductModel>) bundle.getSerializable(mContext.getString(R.string.list));
                            int listSize = 0;
                            if (productList != null) {
                                listSize = productList.size();
                                if (listSize > 0) {
                                    previousCursor = productList.get(listSize - 1).getCursor();
                                }
                            }
                        }
                    }
                }

                //always fetch products from network
                bundle.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                        mContext.getString(R.string.source_screen_home));

                // The caller's bundle is passed on with the home source screen added to it.
                new HomeProductsRequest(msg.what, msg.replyTo, mContext, collectionId, previousCursor, String.valueOf(page), bundle, sort_type, use_cursor_pagination).execute();
            }

        } catch (Exception exception) {
            new ErrorReportTask(mContext, exception, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Always replies with REQUEST_STATUS false under the request's own code, whether or not the
     * request carries data.
     */
    private void _handleCategoryTopBannerRequest(Message msg) {
        if (msg.getData() != null) {
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);

            } catch (Exception exception) {
                new ErrorReportTask(mContext, exception, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            } catch (Exception exception) {
                new ErrorReportTask(mContext, exception, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Replies with code 15. Without a stored shop URL the reply is a failure. Otherwise TAG holds
     * the shop's account page URL.
     */
    private void _handleMyAccountsRequest(Message msg) {
        try {
            Utility utility = Utility.getInstance(mContext);
            Message message = Message.obtain(null, 15);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(utility.getShop_url())) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", "https://" + utility.getShop_url() + "/account/");

                // The stored flag defaults to true when it was never saved.
                boolean myAccountShow = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean(mContext.getString(R.string.tag_my_account_show), true);

                String customer_account_disabled = Utility.getInstance(mContext).getCustomerAccountSettings();

                // A customer account setting equal to R.string.disabled, ignoring case, hides the
                // account entry whatever the stored flag says.
                if (!TextUtils.isEmpty(customer_account_disabled) && customer_account_disabled.equalsIgnoreCase(mContext.getString(R.string.disabled))) {
                    myAccountShow = false;
                }
                bundle.putBoolean(mContext.getString(R.string.tag_my_account_show), myAccountShow);
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * TAG selects the action. "add" toggles the product and replies with code 10. "add_all" does
     * nothing. "clear_list" empties the wishlist without a reply. "list" reloads and replies. A
     * null TAG throws and is reported with no reply.
     */
    private void _handleWishListRequest(Message msg) {
        Gson gson = new Gson();
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String tag = bundle.getString("TAG");

                // Set when the request comes from moving a wishlist item into the cart rather than
                // from the user removing it.
                boolean isProductAddedToCart = bundle.containsKey("delete_after_addtocart") && bundle.getBoolean("delete_after_addtocart");

                if (tag.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    final ProductModel product = bundle.getParcelable(mContext.getResources().getString(R.string.wish_list));


                    // -1 means the product is not in the in-memory wishlist yet. The database and
                    // appDataHandler are changed together below, so both stay in step.
                    int index = appDataHandler.findWishListIndex(product);

                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                    //appdata contains or not contain
                    if (index == -1) {
                        //insert
                        cartDatabaseHelper.addWishListItem(product.getProduct_id(), gson.toJson(product));
                        WishListItem item = new WishListItem();
                        item.setProduct(product);
                        item.setIsAvailable_onStore(true);
                        appDataHandler.addWishListItem(item);

                        //cleverTap Analytics
                        CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(mContext.getApplicationContext());
                        String productPrice;
                        // The product needs at least one variant, because variant 0 supplies both
                        // the price and the analytics data.
                        if (product.getVariantList().get(0).getPrice() > 0) {
                            productPrice = String.valueOf(product.getVariantList().get(0).getPrice());
                        } else {
                            productPrice = String.valueOf(product.getVariantList().get(0).getOriginal_price());
                        }
                        try {
                            sendCleverTapWishlistAddAnalytics(bundle, product, product.getVariantList().get(0),
                                    mContext.getString(R.string.tag_clever_tap_favourite_added),
                                    msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For a removal caused by adding to cart, the stored pref
                        // "delete_after_addtocart" decides whether the item is really removed. It
                        // defaults to true.
                        if (!isProductAddedToCart) {  //item removed, not as part of an add to cart


                            //database remove
                            cartDatabaseHelper.removeWishListItem(product.getProduct_id());
                            //appdata remove
                            appDataHandler.removeWishListItem(index);

                            boolean send_analytics_if_true = true;
                            // Removal analytics are sent unless the request sets
                            // send_remove_from_cart_analytics to false.
                            if (bundle.containsKey(mContext.getString(R.string.send_remove_from_cart_analytics))) {
                                send_analytics_if_true = bundle.getBoolean(mContext.getString(R.string.send_remove_from_cart_analytics));
                            }
                            if (send_analytics_if_true)
                                //clevertap analytics

                                sendCleverTapWishlistAddAnalytics(bundle, product, product.getVariantList().get(0),
                                        mContext.getString(R.string.tag_clever_tap_favourite_removed),
                                        msg);
                        } else {   //item was added to cart

                            // This pref shares its name with the request flag, but it is read from
                            // preferences, not from the bundle.
                            boolean isRemoveWishlistAfterAddToCart = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("delete_after_addtocart", true);

                            if (isRemoveWishlistAfterAddToCart) {

                                //database remove
                                cartDatabaseHelper.removeWishListItem(product.getProduct_id());
                                //appdata remove
                                appDataHandler.removeWishListItem(index);

                                boolean send_analytics_if_true = true;
                                if (bundle.containsKey(mContext.getString(R.string.send_remove_from_cart_analytics))) {
                                    send_analytics_if_true = bundle.getBoolean(mContext.getString(R.string.send_remove_from_cart_analytics));
                                }
                                if (send_analytics_if_true)
                                    //clevertap analytics
                                    sendCleverTapWishlistAddAnalytics(bundle, product, product.getVariantList().get(0),
                                            mContext.getString(R.string.tag_clever_tap_favourite_removed),
                                            msg);
                            }

                        }
                    }

                    final Message message = Message.obtain(null, 10);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean("REQUEST_STATUS", true);
                    // ID is the index found before the change. -1 tells the caller the product was
                    // just added. Any other value is the position the product held.
                    dataBundle.putInt("ID", index);

                    // Positions are echoed back only when the request sent them.
                    if (bundle.containsKey("adapter_position")) {
                        dataBundle.putInt("adapter_position", bundle.getInt("adapter_position"));
                    }

                    if (bundle.containsKey("product_position")) {
                        dataBundle.putInt("product_position", bundle.getInt("product_position"));
                    }
                    // The reply also tells the caller whether out-of-stock products are to be
                    // shown on the account screen.
                    boolean isShow = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_account));
                    dataBundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), isShow);
                    message.setData(dataBundle);
                    msg.replyTo.send(message);

                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.add_all))) {

                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    //database clear items
                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                    cartDatabaseHelper.clearWishList();

                    //clear appdata
                    appDataHandler.clearWishList();

                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    //load items from database into appdata
                    CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(mContext);
                    // The in-memory wishlist is reloaded from the database before replying.
                    appDataHandler.setWishList(cartDatabaseHelper.getWishListItems());
                    ArrayList<WishListItem> wishListItemArrayList = appDataHandler.getWishListItems();

                    // A non-empty list is answered by WishListResponder. An empty one gets an
                    // immediate success with no items.
                    if (wishListItemArrayList.size() > 0) {
                        new WishListResponder(msg.what, msg.replyTo, mContext, wishListItemArrayList).execute();
                    } else {
                        boolean isShow = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_account));
                        final Message message = Message.obtain(null, 10);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putBoolean("REQUEST_STATUS", true);
                        dataBundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), isShow);
                        message.setData(dataBundle);
                        msg.replyTo.send(message);
                    }

                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sets two config flags and loads the cart and wishlist. It then passes any cached shop
     * response to CleverTapHelper and replies success under the request's code.
     */
    private void initLibData(Message msg) {

        AppConfig.config.setIs_myaccount_webview(true);
        AppConfig.config.setIs_dependant_product_options(true);

        // init data from database
        initFromDatabase();
        // Nothing here waits on the observers set up in initFromDatabase. The reply below is sent
        // whatever their outcome.
        try {
            // pass the cached shop response to CleverTapHelper
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(),
                    Context.MODE_PRIVATE);
            String response = pref.getString("SHOP_RESPONSE", "");
            // With no cached shop response, nothing is passed on and the reply is still a success.
            if (!TextUtils.isEmpty(response)) {
                CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(mContext);
                cleverTapHelper.saveShopResponse(response);
            }
            //reply with a success status
            Message message = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            message.setData(bundle);

            msg.replyTo.send(message);

        } catch (Exception exception) {
            new ErrorReportTask(mContext, exception, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Errors from either load are ignored, leaving appDataHandler's current wishlist or cart as it
     * was.
     */
    private void initFromDatabase() {
        /*cart and wishlist init*/
        CartManager cartManager = CartManager.getInstance();

        cartManager.getWishListItems(mContext).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ArrayList<WishListItem>>() {
                    @Override
                    public void onNext(ArrayList<WishListItem> wishListItems) {
                        appDataHandler.setWishList(wishListItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        cartManager.getCartItems(mContext).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ArrayList<ShoppingCartItem>>() {
                    @Override
                    public void onNext(ArrayList<ShoppingCartItem> cartItems) {
                        appDataHandler.setCartItems(cartItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        /*cart and wishlist init done*/
    }


    /**
     * Only a clear_list TAG is acted on here. Any other TAG, or a message without data, gets no
     * reply. A thrown exception is reported and also sends no reply.
     */
    private void _handleCompleteCheckoutRequest(Message msg) {
        try {
            boolean requestStatus = true;
            Bundle data = msg.getData();
            Bundle result = null;
            if (data != null) {
                String TAG = data.getString("TAG");
                CleverTapHelper.getInstance(mContext.getApplicationContext());
                if (TAG.equalsIgnoreCase(mContext
                        .getString(R.string.clear_list))) {
                    result = new Bundle();
                    // Defaults to true, so a request without the flag clears only the checkout and
                    // leaves the stored cart rows in place.
                    boolean fromBuyNow = true;
                    if (data.containsKey(mContext
                            .getString(R.string.tag_is_from_buy_now)))
                        fromBuyNow = data
                                .getBoolean(mContext
                                        .getString(R.string.tag_is_from_buy_now));

                    CartDatabaseHelper dbHelper = new CartDatabaseHelper(
                            mContext);
                    if (!fromBuyNow) {
                        // The checkout keys are removed only after the database clear succeeds. If
                        // it fails, the checkout stays and the reply carries REQUEST_STATUS false.
                        if (dbHelper.clearCart()) {
                            appDataHandler.clearCartItems();
                            SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                                    mContext.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor checkOutEditor = sharedPrefs.edit();
                            checkOutEditor.remove("checkout_id");
                            checkOutEditor.remove("checkout_type");
                            // commit writes synchronously, so the checkout keys are gone before
                            // the SDK checkout is cleared and the reply is sent.
                            checkOutEditor.commit();
                            SDKUtility.getInstance(mContext).clearCheckOut();
                        } else {
                            requestStatus = false;
                        }
                    } else {
                        SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                                mContext.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor checkOutEditor = sharedPrefs.edit();
                        checkOutEditor.remove("checkout_id");
                        checkOutEditor.remove("checkout_type");
                        checkOutEditor.commit();
                        SDKUtility.getInstance(mContext).clearCheckOut();
                    }
                    // This reply is always sent with what 9, whatever the request's what was.
                    Message appData = Message.obtain(null, 9);
                    result.putBoolean("REQUEST_STATUS", requestStatus);
                    appData.setData(result);
                    msg.replyTo.send(appData);
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * Dispatches on the TAG string, compared case-insensitively with resource strings. A null
     * Bundle returns silently with no reply. Any exception escaping a branch is reported through
     * ErrorReportTask, and the client then gets no reply from that branch.
     */
    private void _handleCartRequest(final Message msg) {
        Messenger client = msg.replyTo;
        final int action = msg.what;
        try {
            Bundle data = msg.getData();
            if (data == null)
                return;

            Bundle result = null;
            final String TAG = data.getString("TAG");
            CleverTapHelper.getInstance(mContext.getApplicationContext());
            final Utility util = Utility.getInstance(mContext);
            AppLogger.log("TAG_handleCartRequest", TAG);
            if (TAG.equalsIgnoreCase(mContext
                    .getString(R.string.add))) {
                cartOperation = mContext
                        .getString(R.string.add);
                ShoppingCartItem shoppingCartItem = data.getParcelable(mContext.getResources()
                        .getString(R.string.cart_item));

                // Every item added here goes on with available quantity -1 and marked for sale,
                // whatever values the caller set.
                shoppingCartItem.setAvailQuantity(-1);
                shoppingCartItem.setAvailableForSale(true);

                // A null selling plan id becomes an empty string, so later calls receive "" rather
                // than null.
                if (shoppingCartItem.getSelling_plan_id() == null) {
                    shoppingCartItem.setSelling_plan_id("");
                }
                Message appData = Message.obtain(null, 9);
                result = CartManager.getInstance().addToCart(mContext, appData, shoppingCartItem,
                        data);
                appData.setData(result);
                msg.replyTo.send(appData);
                PreferenceHelper.getInstance();

            } else if (TAG.equalsIgnoreCase(mContext
                    .getString(R.string.list))) {
                CartDatabaseHelper dbHelper = new CartDatabaseHelper(mContext);
                // The session list is reloaded from the database first, so the filter below works
                // on stored rows rather than an older in-memory copy.
                appDataHandler.setCartItems(dbHelper.getCartItems());
                ArrayList<ShoppingCartItem> cartItems;

                // only get product without product type
                ArrayList<ShoppingCartItem> productFilterItems = new ArrayList<>();
                cartItems = appDataHandler.getCartItems();
                for (int i = 0; i < cartItems.size(); i++) {
                    if (cartItems.get(i).getProduct().getProduct_type() == null) {
                        productFilterItems.add(cartItems.get(i));
                    }
                }
                // With no matching items, no sync request is made. The reply echoes the request's
                // what, not 9, and carries REQUEST_STATUS false.
                if (productFilterItems.size() <= 0) {
                    // no data here
                    result = new Bundle();
                    Message appData = Message.obtain(null, msg.what);
                    result.putString(
                            "TAG",
                            mContext.getString(R.string.list));
                    result.putBoolean("REQUEST_STATUS", false);
                    appData.setData(result);
                    try {
                        msg.replyTo.send(appData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        new ErrorReportTask(mContext, e, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName()).execute();

                    }
                } else {
                    // a non-Shopify sync configuration gets the JSON request, all else the variant id request
                    JSONObject syncItems = null;
                    if (data.containsKey("sync")) {
                        String syncData = data
                                .getString("sync");
                        try {
                            JSONObject syncJson = new JSONObject(syncData);
                            String type = syncJson.getString("type");
                            if (!type.equalsIgnoreCase("Shopify")) {
                                syncItems = syncJson;
                            }
                        } catch (Exception ex) {
                            // unreadable sync data falls back to the variant id request
                        }
                    }

                    // The JSON request holds one product_id/variant_id entry per cart item. Each
                    // entry is followed by that item's linked add-on objects, copied as they are,
                    // when their product_id is non-empty.
                    if (syncItems != null) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < productFilterItems.size(); i++) {
                            JSONObject jsonData = new JSONObject();

                            jsonData.put("product_id",
                                    productFilterItems.get(i).getProduct()
                                            .getProduct_id());

                            jsonData.put("variant_id",
                                    productFilterItems.get(i).getVariant_id());

                            jsonArray.put(jsonData);

                            ProductModel productModel = productFilterItems.get(i).getProduct();
                            LinkedHashMap<String, String> written_properties = productFilterItems.get(i)
                                    .getCustomAttributes();
                            LinkedHashMap<String, String> finalProperties = new LinkedHashMap<>();
                            boolean shouldFilter = false;
                            // The exclusion text is matched against whole keys, ignoring case.
                            // With excludeProperties "Gift", a "gift" key is dropped, but
                            // "Gift,Note" only drops a key spelled exactly that way. If the
                            // excluded key is "pa_linked_products", that item's add-ons are not
                            // sent.
                            if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                                String excludedText = productModel.getExcludeProperties();
                                for (Map.Entry<String, String> entry : written_properties.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    if (!excludedText.equalsIgnoreCase(key)) {
                                        finalProperties.put(key, value);
                                    }
                                }
                                shouldFilter = true;
                            }
                            if (!shouldFilter) {
                                finalProperties = written_properties;
                            }
                            if (finalProperties != null) {
                                if (finalProperties.containsKey("pa_linked_products")) {
                                    // Malformed linked-product JSON is ignored. Add-ons already
                                    // put before the bad entry stay in the request.
                                    try {
                                        String pa_linked_products = finalProperties.get("pa_linked_products");
                                        JSONArray linked_products = new JSONArray(pa_linked_products);
                                        for (int j = 0; j < linked_products.length(); j++) {
                                            JSONObject eachAddOn = linked_products.getJSONObject(j);
                                            if (!TextUtils.isEmpty(eachAddOn.getString("product_id"))) {
                                                jsonArray.put(eachAddOn);
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }
                        JSONObject finalRequest = new JSONObject();
                        finalRequest.put("json_data", jsonArray);
                        new CartSyncTask(msg.what, msg.replyTo, mContext,
                                syncItems, finalRequest).sendRequest();
                    } else {
                        // The set removes duplicate ids. If two lines use variant "11" and an
                        // add-on also names "11", the id is sent once. Iteration order is not
                        // insertion order.
                        HashSet<String> productIds = new HashSet<>();
                        for (int i = 0; i < productFilterItems.size(); i++) {
                            ProductModel productModel = productFilterItems.get(i).getProduct();
                            productIds.add(productFilterItems.get(i)
                                    .getVariant_id());
                            LinkedHashMap<String, String> written_properties = productFilterItems.get(i).getCustomAttributes();
                            LinkedHashMap<String, String> finalProperties = new LinkedHashMap<>();
                            boolean shouldFilter = false;
                            if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                                String excludedText = productModel.getExcludeProperties();
                                for (Map.Entry<String, String> entry : written_properties.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    if (!excludedText.equalsIgnoreCase(key)) {
                                        finalProperties.put(key, value);
                                    }
                                }
                                shouldFilter = true;
                            }
                            if (!shouldFilter) {
                                finalProperties = written_properties;
                            }
                            if (finalProperties != null) {
                                if (finalProperties.containsKey("pa_linked_products")) {
                                    try {
                                        String pa_linked_products = finalProperties.get("pa_linked_products");
                                        JSONArray linked_products = new JSONArray(pa_linked_products);
                                        for (int j = 0; j < linked_products.length(); j++) {
                                            JSONObject eachAddOn = linked_products.getJSONObject(j);
                                            String variantId = eachAddOn.getString("variant_id");
                                            if (!TextUtils.isEmpty(variantId)) {
                                                productIds.add(variantId);
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }
                        // For example, {"11", "12"} joins to "11,12", though the order may differ.
                        String ids = TextUtils.join(",", productIds);
                        new CartSyncTask(msg.what, msg.replyTo, mContext, ids).sendRequest();
                    }
                }
            } else if (TAG.equalsIgnoreCase(mContext
                    .getString(R.string.tag_update))) {
                cartOperation = mContext
                        .getString(R.string.tag_update);
                result = new Bundle();
                ShoppingCartItem updatingItem = data.getParcelable(mContext.getResources()
                        .getString(R.string.cart_item));
                if (updatingItem.getSelling_plan_id() == null) {
                    updatingItem.setSelling_plan_id("");
                }
                CartDatabaseHelper dbHelper = new CartDatabaseHelper(mContext);
                boolean REQUEST_STATUS = true;

                // Read from the incoming item before the database update call. It is passed to the
                // analytics call below together with the index.
                int currentQuantity = updatingItem.getQuantity();
                final int index = data.getInt("ID");

                ProductModel product = updatingItem.getProduct();

                String response = dbHelper.updateCartItem(updatingItem, index, updatingItem.getSelling_plan_id(),
                        updatingItem.getHas_discount_allocation());

                // When the database answers with the no_quantity string, the session cart is left
                // untouched and REQUEST_STATUS becomes false. The database response is still
                // returned under the tag_update key.
                if (!response.equalsIgnoreCase(mContext
                        .getString(R.string.no_quantity))) {

                    appDataHandler.saveCartItem(updatingItem);

                    Variant variant = util.getVariantByVariantId(
                            updatingItem.getVariant_id(), updatingItem.getProduct()
                                    .getVariantList());
                    double price = 0;
                    if (variant.getPrice() > 0) {
                        price = variant.getPrice();
                    } else {
                        price = variant.getOriginal_price();
                    }

                    sendCleverTapEditCartAnalytics(updatingItem, currentQuantity, index);

                    if (data.containsKey("adapter_position")) {
                        result.putInt("adapter_position", data.getInt("adapter_position"));
                    }

                    if (data.containsKey("product_position")) {
                        result.putInt("product_position", data.getInt("product_position"));
                    }

                } else {
                    REQUEST_STATUS = false;
                }
                result.putString(
                        "TAG",
                        mContext.getString(R.string.tag_update));
                result.putString(mContext
                        .getString(R.string.tag_update), response);

                if (data.containsKey("FROM")) {
                    result.putString("FROM", data.getString("FROM"));
                }
                // Final copies are needed so the anonymous listener below can read the status and
                // the result Bundle.
                final boolean finalREQUEST_STATUS = REQUEST_STATUS;
                final Bundle bun = result;
                final ArrayList<ShoppingCartItem> mShoppingCartItems = new ArrayList<>();
                mShoppingCartItems.add(updatingItem);

                SDKUtility sdkUtility = SDKUtility
                        .getInstance(mContext);

                // With a non-empty SDK cart, the reply waits for the sync to finish. Only a
                // successful sync adds update_cart_discount_ui. Both outcomes then run
                // handleOrderDetailRequest on the same message.
                if (sdkUtility.getCart() != null && sdkUtility.getCart().lineItems.size() > 0) {
                    new CartSyncTask(mContext).syncCart(new TaskListener() {
                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object response) {
                            try {

                                Message appData = Message.obtain(null, 9);

                                bun.putBoolean("update_cart_discount_ui", true);

                                bun.putBoolean("REQUEST_STATUS", finalREQUEST_STATUS);
                                appData.setData(bun);
                                msg.replyTo.send(appData);

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            handleOrderDetailRequest(msg);
                        }

                        @Override
                        public void onTaskFailed(Object response) {
                            try {
                                Message appData = Message.obtain(null, 9);
                                bun.putBoolean("REQUEST_STATUS", finalREQUEST_STATUS);
                                appData.setData(bun);
                                msg.replyTo.send(appData);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }
                    });
                } else {

                    // Without SDK line items, a refresh starts only when a cart id is stored. The
                    // reply is then sent at once, without waiting for that refresh.
                    String tag = PreferenceHelper.getInstance().getString(mContext, mContext.getPackageName(), mContext.getResources()
                            .getString(R.string.cart_id), "");
                    if (!tag.isEmpty()) {
                        new CartSyncTask(mContext).refreshCart();
                    }


                    try {
                        Message appData = Message.obtain(null, 9);
                        bun.putBoolean("REQUEST_STATUS", finalREQUEST_STATUS);
                        appData.setData(bun);
                        msg.replyTo.send(appData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    handleOrderDetailRequest(msg);
                }

            } else if (TAG.equalsIgnoreCase(mContext
                    .getString(R.string.add_all))) {
                result = new Bundle();
                String response = "";
                ArrayList<ShoppingCartItem> itemList = new ArrayList<ShoppingCartItem>();
                ArrayList<ShoppingCartItem> addItem = data
                        .getParcelableArrayList(mContext.getResources()
                                .getString(R.string.cart_item));
                CartDatabaseHelper dbHelper = new CartDatabaseHelper(mContext);
                boolean REQUEST_STATUS = true;
                // The loop runs over every item, and a failure does not stop it. REQUEST_STATUS
                // ends up false if any item got no_quantity. itemList holds only the items that
                // were added.
                for (int i = 0; i < addItem.size(); i++) {

                    ShoppingCartItem shoppingCartItem = addItem.get(i);
                    ProductModel productModel = shoppingCartItem.getProduct();
                    // Quantity is at least 1. An item with quantity 0 or -2 is added as 1, and one
                    // with 3 is added as 3.
                    int quantity = 1;
                    if (shoppingCartItem.getQuantity() > 1) {
                        quantity = shoppingCartItem.getQuantity();
                    }
                    // Overwritten on each pass, so the reply carries only the last item's database
                    // response.
                    response = dbHelper.addCartItem(shoppingCartItem, quantity);

                    if (!response.equalsIgnoreCase(mContext
                            .getString(R.string.no_quantity))) {

                        Variant variant = null;

                        // A variant is looked up only for items without a product type. Others
                        // reach the analytics call with a null variant.
                        if (productModel.getProduct_type() == null) {
                            variant = util.getVariantByVariantId(
                                    shoppingCartItem.getVariant_id(),
                                    shoppingCartItem.getProduct()
                                            .getVariantList());

                        }
                        // An analytics failure is reported, but the item is still saved to the
                        // session and returned.
                        try {
                            sendCleverTapAddToCartAnalytics(msg, data, shoppingCartItem, variant);
                        } catch (Exception ex) {
                            new ErrorReportTask(mContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName())
                                    .execute();
                        }

                        appDataHandler.saveCartItem(shoppingCartItem);

                        itemList.add(shoppingCartItem);
                    } else {
                        REQUEST_STATUS = false;
                    }

                }
                result.putParcelableArrayList(mContext.getResources()
                        .getString(R.string.cart_item), itemList);
                result.putString(
                        "TAG",
                        mContext.getResources().getString(R.string.add_all));
                result.putString(mContext.getResources()
                        .getString(R.string.add_all), response);
                Message appData = Message.obtain(null, 9);
                result.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                appData.setData(result);
                msg.replyTo.send(appData);

            } else if (TAG.equalsIgnoreCase(mContext
                    .getString(R.string.clear_list))) {
                result = new Bundle();
                CartDatabaseHelper dbHelper = new CartDatabaseHelper(mContext);
                result.putString(
                        "TAG",
                        mContext.getResources().getString(R.string.clear_list));
                boolean REQUEST_STATUS = true;

                boolean fromBuyNow = false;

                // the stored cart is only cleared when the flag is present and false; the shop's
                // cart goes with it
                if (data.containsKey(mContext
                        .getString(R.string.tag_is_from_buy_now)))
                    fromBuyNow = !data
                            .getBoolean(mContext
                                    .getString(R.string.tag_is_from_buy_now));
                if (fromBuyNow) {
                    if (!dbHelper.clearCart()) {
                        REQUEST_STATUS = false;
                    } else {
                        appDataHandler.clearCartItems();
                        SDKUtility.getInstance(mContext).clearCart();
                    }
                }

                Message appData = Message.obtain(null, 9);
                result.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                appData.setData(result);
                msg.replyTo.send(appData);

            } else if (TAG.equalsIgnoreCase(mContext
                    .getString(R.string.delete))) {
                result = new Bundle();
                final ShoppingCartItem shoppingCartItem = data.getParcelable(mContext.getResources()
                        .getString(R.string.cart_item));
                CartDatabaseHelper dbHelper = new CartDatabaseHelper(mContext);
                // An index of -1 means the item is not in the session list. The database row is
                // then left alone and REQUEST_STATUS is false, but the cart sync below still runs.
                int index = appDataHandler.indexOfCartItem(shoppingCartItem);
                boolean REQUEST_STATUS = true;

                if (index != -1) {
                    Variant variant = util.getVariantByVariantId(
                            shoppingCartItem.getVariant_id(),
                            shoppingCartItem.getProduct().getVariantList());

                    dbHelper.deleteCartItem(shoppingCartItem);
                    String sourceScreen = "";
                    if (data.containsKey("source_screen")) {
                        sourceScreen = data.getString("source_screen");
                    }
                    // When the request comes from the cart screen, this handler neither removes
                    // the session entry nor sends cart_update_broadcast.
                    if (TextUtils.isEmpty(sourceScreen) || !sourceScreen.equals(mContext.getString(R.string.cart))) {
                        appDataHandler.removeCartItem(index);
                    }

                    result.putInt("ID", index);
                    double price = 0;
                    if (variant.getPrice() > 0) {
                        price = variant.getPrice();
                    } else {
                        price = variant.getOriginal_price();
                    }
                    try {

                        if (data.containsKey("adapter_position")) {
                            result.putInt("adapter_position", data.getInt("adapter_position"));
                        }

                        if (data.containsKey("product_position")) {
                            result.putInt("product_position", data.getInt("product_position"));
                        }

                        sendCleverTapRemoveCartAnalytics(data, shoppingCartItem);

                        if (TextUtils.isEmpty(sourceScreen) || !sourceScreen.equals(mContext.getString(R.string.cart))) {
                            Intent intent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    } catch (Exception ex) {
                        new ErrorReportTask(mContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName())
                                .execute();
                    }
                } else {
                    REQUEST_STATUS = false;
                }
                final boolean finalREQUEST_STATUS = REQUEST_STATUS;
                final Bundle bun = result;
                SDKUtility sdkUtility = SDKUtility
                        .getInstance(mContext);

                // Unlike update, this syncs whenever an SDK cart object exists, even one with no
                // line items. Otherwise refreshCart runs with no stored-id check. No path here
                // calls handleOrderDetailRequest.
                if (sdkUtility.getCart() != null) {
                    new CartSyncTask(mContext).syncCart(new TaskListener() {
                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object response) {
                            try {
                                Message appData = Message.obtain(null, 9);
                                // TAG is set to delete on every reply path, because the result
                                // Bundle is built without it.
                                bun.putString("TAG", mContext.getResources().getString(R.string.delete));
                                bun.putBoolean("update_cart_discount_ui", true);
                                bun.putBoolean("REQUEST_STATUS", finalREQUEST_STATUS);
                                appData.setData(bun);
                                msg.replyTo.send(appData);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTaskFailed(Object response) {
                            try {
                                Message appData = Message.obtain(null, 9);
                                bun.putString("TAG", mContext.getResources().getString(R.string.delete));
                                bun.putBoolean("REQUEST_STATUS", finalREQUEST_STATUS);
                                appData.setData(bun);
                                msg.replyTo.send(appData);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    new CartSyncTask(mContext).refreshCart();
                    try {
                        Message appData = Message.obtain(null, 9);
                        bun.putString("TAG", mContext.getResources().getString(R.string.delete));
                        bun.putBoolean("REQUEST_STATUS", finalREQUEST_STATUS);
                        appData.setData(bun);
                        msg.replyTo.send(appData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {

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
                                    } catch (Exception e1) {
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
                            if (buyNow != null) {
                                shoppingCartList.add(buyNow);
                            }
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
                new AdminRequestTask(msg.what, replyTo, mContext, null, false, "", null).execute();
            } else {
                // Unknown IDs get REQUEST_STATUS false with no ID key echoed back.
                responseBundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(responseBundle);
                msg.replyTo.send(reply);
            }

        } catch (Exception e) {
            // Any exception lands here, including one from a request without an ID. It is
            // reported, and the client receives no reply.
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName()).execute();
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
                    appDataHandler.setBuyNowItem(null);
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
                    shoppingCartData, sync, tag_frag).validate();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName()).execute();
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
                                addressModel.getEmail(), integrations, null, "", "", null).createCheckout();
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
                        mContext, (AddressModel) addressModel, tag, integrations, null, "", "", null).createCheckout();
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
                    new WebviewOrderTask(msg.what, msg.replyTo, mContext, integrations, order_attributes, email, null).execute();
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
                        new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                                getClass().getSimpleName()).execute();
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
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName()).execute();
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
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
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
                            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                                    getClass().getSimpleName()).execute();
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
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /** The out-of-stock setting of the screen that asked for the products: home's, or else the list's. */
    private boolean showOutOfStockFor(Bundle request) {
        boolean home = mContext.getString(AppConstants.StringResources.source_screen_home)
                .equals(request.getString(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen)));
        return Utility.getInstance(mContext).showOutOfStockProducts(
                mContext.getString(home ? R.string.show_out_of_stock_products_home : R.string.show_out_of_stock_products_plp));
    }

    /**
     * Returns a new list: products with a positive discount, highest first, followed by every
     * product whose discount is zero or negative, in input order. A zero original price counts as
     * no discount. The input list itself is not reordered.
     */
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> productModelArrayList) {
        ArrayList<ProductModel> modelArrayList = new ArrayList<>();
        ArrayList<ProductModel> nullOrZeroDiscount = new ArrayList<>();
        ProductModel temp;

        for (int i = 0; i < productModelArrayList.size(); i++) {
            ArrayList<Variant> variants = productModelArrayList.get(i).getVariantList();
            boolean hasVariant = variants != null && variants.size() > 0;
            float mainPrice = hasVariant ? variants.get(0).getOriginal_price() : 0;
            float discountPrice = hasVariant ? variants.get(0).getPrice() : 0;
            float discount = 0;
            if (mainPrice != 0) {
                // Percentage off the first variant only, e.g. original 80 and price 60 give (80 -
                // 60) * 100 / 80 = 25. A price above the original gives a negative value, which
                // also goes to the tail list.
                discount = (mainPrice - discountPrice) * 100 / mainPrice;
            }
            if (discount > 0) {
                modelArrayList.add(productModelArrayList.get(i));
            } else {
                nullOrZeroDiscount.add(productModelArrayList.get(i));
            }
        }

        // bubble sort, highest discount percentage first
        for (int i = 1; i < modelArrayList.size(); i++) {
            // Every pass compares all adjacent pairs, with no early exit, giving (n - 1) * (n - 1)
            // comparisons. Discounts are recomputed on each comparison.
            for (int j = 0; j < modelArrayList.size() - 1; j++) {
                ArrayList<Variant> variant1 = modelArrayList.get(j).getVariantList();
                ArrayList<Variant> variant2 = modelArrayList.get(j + 1).getVariantList();
                if(variant1 == null || variant1.size() <= 0 || variant2 == null || variant2.size() <= 0) {
                    continue;
                }
                try {
                    float mainPrice1 = variant1.get(0).getOriginal_price();
                    float discountPrice1 = variant1.get(0).getPrice();
                    float discount1 = 0;
                    if (mainPrice1 != 0) {
                        discount1 = (mainPrice1 - discountPrice1) * 100 / mainPrice1;
                    }

                    float mainPrice2 = variant2.get(0).getOriginal_price();
                    float discountPrice2 = variant2.get(0).getPrice();
                    float discount2 = 0;
                    if (mainPrice2 != 0) {
                        discount2 = (mainPrice2 - discountPrice2) * 100 / mainPrice2;
                    }

                    // The swap happens only on a strict less-than, so products with equal
                    // discounts keep their input order.
                    if (discount1 < discount2) {
                        temp = modelArrayList.get(j);
                        modelArrayList.set(j, modelArrayList.get(j + 1));
                        modelArrayList.set(j + 1, temp);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }
        }
        // Products with no discount are appended unsorted, so they keep their input order behind
        // all discounted ones.
        modelArrayList.addAll(nullOrZeroDiscount);
        return modelArrayList;

    }

    /**
     * Sorts the given list in place and returns the same list, by the price of each product's
     * first variant. isSwipe true gives highest price first; false gives lowest first. Equal
     * prices keep their order.
     */
    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> productModelArrayList, boolean isSwipe) {
        try {
            ProductModel temp;
            int N = productModelArrayList.size();

            for (int i = 1; i < N; i++) {
                for (int j = 0; j < N - 1; j++) {
                    ArrayList<Variant> variant1 = productModelArrayList.get(j).getVariantList();
                    ArrayList<Variant> variant2 = productModelArrayList.get(j + 1).getVariantList();
                    // A pair where either product has no variants is never swapped, so such a
                    // product stays at its index and other products cannot move past it.
                    if(variant1 == null || variant1.size() <= 0 || variant2 == null || variant2.size() <= 0) {
                        continue;
                    }
                    try {
                        float discountPrice1 = variant1.get(0).getPrice();
                        float discountPrice2 = variant2.get(0).getPrice();
                        if (isSwipe) {
                            if (discountPrice1 < discountPrice2) {
                                temp = productModelArrayList.get(j);
                                productModelArrayList.set(j, productModelArrayList.get(j + 1));
                                productModelArrayList.set(j + 1, temp);
                            }
                        } else {
                            if (discountPrice1 > discountPrice2) {
                                temp = productModelArrayList.get(j);
                                productModelArrayList.set(j, productModelArrayList.get(j + 1));
                                productModelArrayList.set(j + 1, temp);
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return productModelArrayList;
    }

    /**
     * Sorts in place, newest published_at first, and returns the same list. Equal dates keep their
     * order.
     */
    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> productModelArrayList) {
        int N = productModelArrayList.size();
        for (int i = 1; i < N; i++) {
            for (int j = 0; j < N - 1; j++) {
                TimeZone tz = TimeZone.getTimeZone("UTC");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                df.setTimeZone(tz);
                try {
                    // A product with an empty published_at is never swapped with a neighbour, so
                    // it stays at its index and blocks others from passing it.
                    if (!TextUtils.isEmpty(productModelArrayList.get(j).getPublished_at()) && !TextUtils.isEmpty(productModelArrayList.get(j + 1).getPublished_at())) {
                        Date publishedAt = df.parse(productModelArrayList.get(j).getPublished_at());
                        Date nextPublishedAt = df.parse(productModelArrayList.get(j + 1).getPublished_at());

                        if (publishedAt.compareTo(nextPublishedAt) < 0) {
                            ProductModel temp;
                            temp = productModelArrayList.get(j);
                            productModelArrayList.set(j, productModelArrayList.get(j + 1));
                            productModelArrayList.set(j + 1, temp);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }
        }
        return productModelArrayList;
    }

    /**
     * Clears local session, cart and preference data, then starts the remote logout and replies
     * with message what 24. If any step throws, the error is reported, the remaining steps are
     * skipped and no reply is sent.
     */
    private void _handlePreviewLogoutRequest(Message _clientMessage) {
        try {
            Bundle requestData = _clientMessage.getData();

            final boolean isFromPreviewMain = requestData.getBoolean("isFromPreviewMain", false);
            Message messageToActivity = Message.obtain(null, 24);
            Bundle data = new Bundle();
            // The reply always carries REQUEST_STATUS false.
            data.putBoolean("REQUEST_STATUS", false);

            SDKUtility util = SDKUtility.getInstance(mContext);
            util.clearSDK();

            //delete all data from the app database when we logout
            appDataHandler.clearCustomerData();
            appDataHandler.clearCheckoutData();
            appDataHandler.clearAddressData();
            appDataHandler.clearOrderData();
            appDataHandler.clearNotificationData();
            appDataHandler.setUserLoggedIn(false);

            CartDatabaseHelper dbHelper = new CartDatabaseHelper(mContext);
            dbHelper.clearCartItems();
            dbHelper.clearWishlistItems();
            dbHelper.clearRecentlyViewedItems();

            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clears every key in the package-named preference file, not only login-related ones.
            editor.clear();
            // commit() writes synchronously, so the preferences are empty before the reply below
            // is sent.
            editor.commit();

            SharedPreferences cachePref = mContext.getSharedPreferences("caching", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorCache = cachePref.edit();
            editorCache.clear();
            editorCache.commit();

            // Local data is already cleared here, whatever the outcome of this request.
            new LogoutTask(_clientMessage.what, _clientMessage.replyTo, mContext, "").sendRequest();

            messageToActivity.setData(data);
            // replyTo is required. Without it the send throws and the caller gets no reply.
            _clientMessage.replyTo.send(messageToActivity);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void sendCleverTapBuyNowAnalytics(Bundle _requestData, ShoppingCartItem shoppingCartItem, Variant variant) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(mContext.getApplicationContext());
            ProductModel _productModel = shoppingCartItem.getProduct();
            HashMap<String, Object> props = new HashMap<>();
            props.put(mContext.getString(R.string.tag_analytics_macro_product_id), _productModel.getProduct_id());
            props.put(mContext.getString(R.string.tag_analytics_macro_product_title), _productModel.getTitle());
            // The price is sent as text from the float, e.g. 19.99f becomes "19.99".
            props.put(mContext.getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));

            props.put(mContext.getString(R.string.tag_analytics_macro_variant_id), variant.getVariants_Id());
            props.put(mContext.getString(R.string.tag_analytics_macro_variant_name), variant.getTitle());

            // The host, sub-path and product id are joined with nothing between them, so any
            // separator has to come from the string resources.
            String deep_url = mContext.getString(R.string.deep_link_host) + mContext.getString(R.string.deep_link_product_suburl) + _productModel.getProduct_id();
            props.put(mContext.getString(R.string.tag_analytics_macro_product_url), deep_url);
            String image_url = "";
            // Image priority: the first image of the variant, then the product image, otherwise an
            // empty string.
            if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0) {
                image_url = variant.getImageInfoArrayList().get(0).getSrc();
            }


            if (TextUtils.isEmpty(image_url) && _productModel.getImageInfo() != null && !TextUtils.isEmpty(_productModel.getImageInfo().getSrc())) {
                image_url = _productModel.getImageInfo().getSrc();
            }
            props.put(mContext.getString(R.string.tag_analytics_macro_product_image_url), image_url);
            props.put(mContext.getString(R.string.tag_analytics_macro_platform), mContext.getString(R.string.tag_analytics_macro_value_platform));
            props.put(mContext.getString(R.string.tag_analytics_macro_ecom_platform), mContext.getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject customProps = new JSONObject();
            // Buy-now always reports the product detail page as its source, and it ignores
            // _requestData.
            String sourcePage = mContext.getString(R.string.tag_analytics_pdp);
            customProps.put(mContext.getString(R.string.tag_analytics_feature_name), sourcePage);
            customProps.put(mContext.getString(R.string.tag_analytics_action), mContext.getString(R.string.action_buy_now));

            cleverTapHelper.pushEvent(props, customProps);

            FacebookSdk.isInitialized();


        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends an add-to-cart analytics event, then forwards activity-log requests to the enabled
     * integrations. When _clientMessage is null, the integrations are skipped but the analytics
     * event is still sent.
     */
    public void sendCleverTapAddToCartAnalytics(Message _clientMessage, Bundle _requestData, ShoppingCartItem _item, Variant variant) {
        try {
            if (_requestData.containsKey("ID")) {
                _requestData.getInt("ID");
            }
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(mContext.getApplicationContext());
            ProductModel _productModel = _item.getProduct();
            HashMap<String, Object> props = new HashMap<>();
            props.put(mContext.getString(R.string.tag_analytics_macro_product_id), _productModel.getProduct_id());
            props.put(mContext.getString(R.string.tag_analytics_macro_product_title), _productModel.getTitle());
            props.put(mContext.getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));

            props.put(mContext.getString(R.string.tag_analytics_macro_variant_id), variant.getVariants_Id());
            props.put(mContext.getString(R.string.tag_analytics_macro_variant_name), variant.getTitle());

            String deep_url = mContext.getString(R.string.deep_link_host) + mContext.getString(R.string.deep_link_product_suburl) + _productModel.getProduct_id();
            props.put(mContext.getString(R.string.tag_analytics_macro_product_url), deep_url);
            String image_url = "";
            if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0) {
                image_url = variant.getImageInfoArrayList().get(0).getSrc();
            }


            if (TextUtils.isEmpty(image_url) && _productModel.getImageInfo() != null && !TextUtils.isEmpty(_productModel.getImageInfo().getSrc())) {
                image_url = _productModel.getImageInfo().getSrc();
            }
            props.put(mContext.getString(R.string.tag_analytics_macro_product_image_url), image_url);
            props.put(mContext.getString(R.string.tag_analytics_macro_platform), mContext.getString(R.string.tag_analytics_macro_value_platform));
            props.put(mContext.getString(R.string.tag_analytics_macro_ecom_platform), mContext.getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject customProps = new JSONObject();
            String defaultSourcePage = mContext.getString(R.string.tag_analytics_pdp);
            String sourcePage = "";
            // A key that is present but holds null yields a null source page. org.json put() with
            // a null value removes the key instead of storing it.
            if (_requestData.containsKey(mContext.getString(R.string.tag_analytics_feature_name))) {
                sourcePage = _requestData.getString(mContext.getString(R.string.tag_analytics_feature_name));
            } else {
                sourcePage = defaultSourcePage;
            }

            customProps.put(mContext.getString(R.string.tag_analytics_feature_name), sourcePage);
            customProps.put(mContext.getString(R.string.tag_analytics_action), mContext.getString(R.string.action_add_to_cart));

            cleverTapHelper.pushEvent(props, customProps);

            FacebookSdk.isInitialized();


            if (AppConfig.LimeSpot.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(mContext.getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", _item.getProduct().getProduct_id());
                bundle.putString("ACTIVTY_LOG", "ItemAddToCart");
                if (_requestData.containsKey("SOURCE")) {
                    bundle.putString("SOURCE", _requestData.getString("SOURCE"));
                }
                if (_requestData.containsKey("SOURCE PAGE")) {
                    bundle.putString("SOURCE PAGE", _requestData.getString("SOURCE PAGE"));
                }

                /** Fire and Forgot process. */
                if (_clientMessage != null) {
                    // setData replaces the caller's message data. When both integrations are
                    // enabled, the message ends up holding the Klaviyo bundle.
                    _clientMessage.setData(bundle);
                    _handleIntegrationsRequest(_clientMessage);
                }
            }

            if (AppConfig.KlaviyoConfig.isKlaviyoEnabled) {
                Bundle bundleKlaviyo = new Bundle();
                bundleKlaviyo.putString("TAG", "klaviyo");
                bundleKlaviyo.putString(mContext.getString(R.string.type), "ACTIVTY_LOG");
                // putParcelable requires ProductModel and Variant to be Parcelable.
                bundleKlaviyo.putParcelable("OBJECT", _productModel);
                bundleKlaviyo.putParcelable("EXTRA", variant);
                bundleKlaviyo.putString("ACTIVTY_LOG", "Added to Cart");
                if (_clientMessage != null) {
                    _clientMessage.setData(bundleKlaviyo);
                    _handleIntegrationsRequest(_clientMessage);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Sends a cart quantity-change event. The variant is looked up by the item's variant id within
     * the product's own variant list.
     */
    private void sendCleverTapEditCartAnalytics(ShoppingCartItem shoppingCartItem, int oldQuantity, int newQuantity) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(mContext.getApplicationContext());
            ProductModel _productModel = shoppingCartItem.getProduct();

            Utility utility = Utility.getInstance(mContext);
            Variant variant = utility.getVariantByVariantId(shoppingCartItem.getVariant_id(), _productModel.getVariantList());

            HashMap<String, Object> props = new HashMap<>();
            props.put(mContext.getString(R.string.tag_analytics_macro_product_id), _productModel.getProduct_id());
            props.put(mContext.getString(R.string.tag_analytics_macro_product_title), _productModel.getTitle());
            props.put(mContext.getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));

            props.put(mContext.getString(R.string.tag_analytics_macro_variant_id), variant.getVariants_Id());
            props.put(mContext.getString(R.string.tag_analytics_macro_variant_name), variant.getTitle());
            props.put(mContext.getString(R.string.tag_analytics_macro_previous_quantity), String.valueOf(oldQuantity));
            // Both quantities are sent as text.
            props.put(mContext.getString(R.string.tag_analytics_macro_new_quantity), "" + String.valueOf(newQuantity));

            String deep_url = mContext.getString(R.string.deep_link_host) +
                    mContext.getString(R.string.deep_link_product_suburl)
                    + _productModel.getProduct_id();
            props.put(mContext.getString(R.string.tag_analytics_macro_product_url), deep_url);
            String image_url = "";
            if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0) {
                image_url = variant.getImageInfoArrayList().get(0).getSrc();
            }

            if (TextUtils.isEmpty(image_url) && _productModel.getImageInfo() != null && !TextUtils.isEmpty(_productModel.getImageInfo().getSrc())) {
                image_url = _productModel.getImageInfo().getSrc();
            }
            props.put(mContext.getString(R.string.tag_analytics_macro_product_image_url), image_url);
            String event_name = "";
            // An unchanged quantity falls into the increase branch.
            if (newQuantity < oldQuantity) {

                event_name = mContext.getString(R.string.tag_clever_tap_quantity_decrease);
                props.put(mContext.getString(R.string.tag_analytics_macro_action), mContext.getString(R.string.tag_clever_tap_quantity_decrease));
            } else {
                event_name = mContext.getString(R.string.tag_clever_tap_quantity_increase);
                props.put(mContext.getString(R.string.tag_analytics_macro_action), mContext.getString(R.string.tag_clever_tap_quantity_increase));
            }
            props.put(mContext.getString(R.string.tag_analytics_macro_platform), mContext.getString(R.string.tag_analytics_macro_value_platform));
            props.put(mContext.getString(R.string.tag_analytics_macro_ecom_platform), mContext.getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject customProps = new JSONObject();
            // The feature name is always the cart page here, unlike add-to-cart, which can take it
            // from the request.
            String sourcePage = mContext.getString(R.string.tag_analytics_cart);
            customProps.put(mContext.getString(R.string.tag_analytics_feature_name), sourcePage);
            customProps.put(mContext.getString(R.string.tag_analytics_action), mContext.getString(R.string.action_edit_from_cart));

            cleverTapHelper.pushEvent(props, customProps);

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    //analytics events

    private void sendCleverTapRemoveCartAnalytics(Bundle bundle,ShoppingCartItem shoppingCartItem) {
        try {
            CleverTapHelper cleverTapHelper =  CleverTapHelper.getInstance(mContext.getApplicationContext());
            ProductModel productModel = shoppingCartItem.getProduct();
            // If no variant matches the id, the variant calls below throw, the catch reports it,
            // and no event is pushed.
            Variant variant = Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(), productModel.getVariantList());
            HashMap<String,Object> map=new HashMap<String,Object>();

            map.put(mContext.getString(StringResources.tag_analytics_macro_product_id),productModel.getProduct_id());
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_title),productModel.getTitle());
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_price),String.valueOf(variant.getPrice()));
            map.put(mContext.getString(StringResources.tag_analytics_macro_variant_id),variant.getVariants_Id());
            map.put(mContext.getString(StringResources.tag_analytics_macro_variant_name),variant.getTitle());
            // Quantity is sent as text, so 3 becomes "3".
            map.put(mContext.getString(StringResources.tag_analytics_macro_quantity),"" + shoppingCartItem.getQuantity());

            // Host, sub-URL and product id are joined with no separator, so any slashes must come
            // from the resources.
            String productUrl = mContext.getString(StringResources.deep_link_host) + mContext.getString(StringResources.deep_link_product_suburl) + productModel.getProduct_id();
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_url),productUrl);
            String productImageUrl="";
            // Only the variant's first image is used. An empty src there also falls back to the
            // product image below.
            if(variant.getImageInfoArrayList()!=null && variant.getImageInfoArrayList().size()>0){
                productImageUrl=variant.getImageInfoArrayList().get(0).getSrc();
            }
            // Fall back to the product image when the variant has none
            if(TextUtils.isEmpty(productImageUrl)){
                if(productModel.getImageInfo()!=null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc()) ){
                    productImageUrl=productModel.getImageInfo().getSrc();
                }
            }
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_image_url),productImageUrl);
            map.put(mContext.getString(StringResources.tag_analytics_macro_platform),mContext.getString(StringResources.tag_analytics_macro_value_platform));
            map.put(mContext.getString(StringResources.tag_analytics_macro_ecom_platform),mContext.getString(StringResources.tag_analytics_macro_value_ecom_platform));

            JSONObject actions = new JSONObject();
            String featureValue=mContext.getString(StringResources.tag_analytics_cart);
            actions.put(mContext.getString(StringResources.tag_analytics_feature_name), featureValue);
            String actionValue=mContext.getString(StringResources.action_remove_from_cart);

            // Only the presence of the key counts, not its value, so even a false value marks the
            // removal as out of stock.
            if(bundle.containsKey(mContext.getString(StringResources.outOfStock))){
                actionValue=mContext.getString(StringResources.action_remove_from_cart_out_of_stock);
            }
            actions.put(mContext.getString(StringResources.tag_analytics_action), actionValue);
            cleverTapHelper.pushEvent(map, actions);
        }catch (Exception e){
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    private void sendCleverTapWishlistAddAnalytics(Bundle data,ProductModel productModel,Variant variant,String action,Message msg ) {
        try {
            CleverTapHelper cleverTapHelper =  CleverTapHelper.getInstance(mContext.getApplicationContext());
            HashMap<String,Object> map=new HashMap<String,Object>();
            map.put(mContext.getString(StringResources.tag_analytics_macro_action),action);
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_id),productModel.getProduct_id());
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_title),productModel.getTitle());
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_price),String.valueOf(variant.getPrice()));
            String productUrl = mContext.getString(StringResources.deep_link_host) + mContext.getString(StringResources.deep_link_product_suburl) + productModel.getProduct_id();
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_url),productUrl);
            String productImageUrl="";
            if(productModel.getImageInfo()!=null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc()) ){
                productImageUrl=productModel.getImageInfo().getSrc();
            }
            map.put(mContext.getString(StringResources.tag_analytics_macro_product_image_url),productImageUrl);

            map.put(mContext.getString(StringResources.tag_analytics_macro_platform),mContext.getString(StringResources.tag_analytics_macro_value_platform));
            map.put(mContext.getString(StringResources.tag_analytics_macro_ecom_platform),mContext.getString(StringResources.tag_analytics_macro_value_ecom_platform));

            // The comparison ignores case. A null or empty action always gives "false".
            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(StringResources.tag_clever_tap_favourite_added))){
                map.put(mContext.getString(StringResources.tag_analytics_send_ga),"true");
            }else{
                map.put(mContext.getString(StringResources.tag_analytics_send_ga),"false");
            }

            JSONObject actions = new JSONObject();
            String featureValue=mContext.getString(StringResources.tag_analytics_pdp);
            // The caller may override the feature name, and the PDP name is the default. A key
            // that is present but holds null puts null, and JSONObject.put then drops the key.
            if(data.containsKey(mContext.getString(StringResources.tag_analytics_feature_name))){
                featureValue=data.getString(mContext.getString(StringResources.tag_analytics_feature_name));
            }
            actions.put(mContext.getString(StringResources.tag_analytics_feature_name),featureValue);
            actions.put(mContext.getString(StringResources.tag_analytics_action),mContext.getString(StringResources.action_add_to_favorite));
            cleverTapHelper.pushEvent(map,actions);
            FacebookSdk.isInitialized();

            // Log the like/unlike activity to LimeSpot when that integration is on
            if(AppConfig.LimeSpot.enabled){
                Bundle limeSpotBundle=new Bundle();
                limeSpotBundle.putString("TAG","LIMESPOT");
                limeSpotBundle.putString(mContext.getString(StringResources.type),"ACTIVTY_LOG");
                limeSpotBundle.putString("ID",productModel.getProduct_id());
                // This uses the same test as the send flag above, so "true" always pairs with
                // ItemLike.
                if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(StringResources.tag_clever_tap_favourite_added))){
                    limeSpotBundle.putString("ACTIVTY_LOG","ItemLike");
                }else{
                    limeSpotBundle.putString("ACTIVTY_LOG","ItemUnlike");
                }
                // This replaces the caller's Message data, so the integration request sees only
                // these keys.
                msg.setData(limeSpotBundle);
                _handleIntegrationsRequest(msg);
            }

        }catch (Exception e){
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Replies only when there is no connection or no data. Both replies carry the original what so
     * the caller can match them.
     */
    private void _handleGetCountryList(Message msg) {

        try {
            if (msg.getData() != null) {

                boolean status = plobalapps.android.baselib.network.NetworkUtility.getInstance(mContext).isConnected();
                if (!status) {

                    try {
                        String tag = mContext.getResources().getString(StringResources.tag_no_internet);
                        Message message = Message.obtain(null, msg.what);
                        Bundle bundle = new Bundle();
                        // Together with the TAG, this tells the caller the device is offline,
                        // unlike the no-data reply below, which has no TAG.
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putString("TAG", tag);
                        bundle.putString(mContext.getResources().getString(StringResources.message), mContext.getResources().getString(StringResources.internet_unavailble));
                        message.setData(bundle);
                        // A null replyTo throws here. The exception is reported and no reply
                        // reaches the caller.
                        msg.replyTo.send(message);
                    }catch (Exception e){
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                    }

                }
            } else {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    //Webservice
    private void _handleForgetPasswordRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            // A missing email key gives null, which is passed on unchanged.
            String email = data.getString(mContext.getString(StringResources.email));
            new ForgetPasswordRequest(msg.what, msg.replyTo,mContext, email).sendRequest();
        }catch (Exception e){
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * There is no catch here, so exceptions from building or sending the request reach the caller.
     * Null data sends nothing and no reply.
     */
    private void _handleRenewSessionRequest(Message msg){

        if(msg.getData()!=null){
            new RenewSessionRequest(msg.what, msg.replyTo,mContext).sendRequest();
        }
    }

    private void _handleDeleteAccountRequest(Message msg){
        try{
            Bundle data=msg.getData();

            String source_screen=mContext.getString(StringResources.tag_analytics_macro_source_screen);
            String sourceList="";
            // Null data or a missing key leaves the source as an empty string.
            if(data!=null && data.containsKey(source_screen)){
                sourceList=data.getString(source_screen,"");
            }

            // This is always the string "1".
            String deviceVersionCode = String.valueOf(1);
            new CustomerDeleteTask(msg.what, msg.replyTo,mContext,sourceList,deviceVersionCode).execute();

        }catch (Exception e){
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

}
