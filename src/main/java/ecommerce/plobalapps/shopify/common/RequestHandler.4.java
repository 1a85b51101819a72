package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppConstants;
import ecommerce.plobalapps.shopify.api.CardAddRequest;
import ecommerce.plobalapps.shopify.api.CustomerDetailsRequest;
import ecommerce.plobalapps.shopify.api.GooglePayCheckout;
import ecommerce.plobalapps.shopify.api.OrderHistoryRequest;
import ecommerce.plobalapps.shopify.api.merchandise.MerchandiseProductService;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks.MultiResponseCallback;
import ecommerce.plobalapps.shopify.data.callback.ApiCallbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.data.loader.CategoryHandleLoader;
import ecommerce.plobalapps.shopify.data.loader.CategoryProductsLoader;
import ecommerce.plobalapps.shopify.data.provider.ApiConfigProvider;
import ecommerce.plobalapps.shopify.parser.ImageParser;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.network.NetworkUtility;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Used to handle all the api requests required to be performed for the
 * different view elements and respective services.
 */
public class RequestHandler implements Config {

    /**
     * Every handler below reads this shared static context without a null check, so it has to hold
     * a context before any request message is handled.
     */
    private static Context mContext;
    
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

                final Messenger messanger = msg.replyTo;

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

                                    messanger.send(msg);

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
                                    messanger.send(msg);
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

                        callAlgoliaMerchandaiseProducts(messanger, categoryModel, "", sort_order, integrationsModel, mContext.getString(AppConstants.StringResources.source_screen_home), mainConfigModel, layoutModel);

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
                                    callAlgoliaMerchandaiseProducts(messanger, categoryModel, "", sort_order, finalIntegrationsModel, mContext.getString(AppConstants.StringResources.source_screen_home), mainConfigModel, layoutModel);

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
    private void callAlgoliaMerchandaiseProducts(final Messenger messanger, CategoryModel categoryModel, final String TAG, final String sort_order, final IntegrationsModel integrationsModel, String sourceScreen, final ConfigModel mainConfigModel, final LayoutModel layoutModel) {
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

                                RequestHandlerNew.INSTANCE.fetchMetafieldsForIntegrations(mContext, finalProducts, null, true, false, new TaskListener() {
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

                                                messanger.send(msg);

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

                                    messanger.send(msg);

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
                    messanger.send(msg);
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
            ErrorReportTask errorReportTask = new ErrorReportTask(
                    mContext, e, AppSession.appData.getApp_id(), "",
                    getClass().getSimpleName());
            errorReportTask.execute();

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
            new GooglePayCheckout(msg.what, msg.replyTo, mContext, requestData).startCheckout();
        }
    }
}
