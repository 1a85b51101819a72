package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.api.FilterTask;
import ecommerce.plobalapps.shopify.api.QRCodeTask;
import ecommerce.plobalapps.shopify.currency.FilterLoader;
import ecommerce.plobalapps.shopify.config.BoostCommerceFilterTask;
import ecommerce.plobalapps.shopify.config.IntegrationFilterTask;
import ecommerce.plobalapps.shopify.config.SearchSpringFilterTask;
import ecommerce.plobalapps.shopify.api.klaviyo.KlaviyoActivityLogTask;
import ecommerce.plobalapps.shopify.api.klaviyo.KlaviyoUserLoginTask;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.graph.loaders.product.ProductLoader;
import ecommerce.plobalapps.shopify.parser.ImageParser;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * <p>Handles requests that arrive as {@link Message}s and replies through their {@code replyTo} messenger.</p>
 *
 */
public class RequestHandler implements Config {

    /**
     * This context is shared by every instance and must be set before any request arrives. Every
     * handler reads its bundle keys and replies through it.
     */
    private static Context mContext;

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
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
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
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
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
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.b())
                            .a(new Observer<ArrayList<FilterModel>>() {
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
        FilterLoader filterLoader = new FilterLoader(clientMessenger, mContext, categoryModel);
        filterLoader.load();
    }


    private void nonIntegrationFilterRequest(Message message, JSONObject appDetails, CategoryModel categoryModel,
                                             String filter, FilterModel filterSelected, IntegrationsModel integrationsModel) {

        try {
            Messenger clientMessenger = message.replyTo;

            // FilterTask also receives replyTo, in addition to the replies sent by the observer
            // below.
            FilterTask filterTask = new FilterTask(message.replyTo, mContext, appDetails, categoryModel, filter, filterSelected, integrationsModel);
            filterTask.getFilters()
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.b())
                    .a(new Observer<ArrayList<FilterModel>>() {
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
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.b())
                    .a(new Observer<ConfigModel>() {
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

                        // Unlike the FilterTask and searchanise paths, a failure here sends no
                        // reply.
                        @Override
                        public void onError(Throwable e) {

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
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.b())
                    .a(new Observer<ConfigModel>() {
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

                        // Unlike the FilterTask and searchanise paths, a failure here sends no
                        // reply.
                        @Override
                        public void onError(Throwable e) {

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
                final Messenger messsenger = msg.replyTo;
                // QRCodeTask gets the original what code and replyTo, so it answers the client
                // directly. The keywords value is the code text to look up.
                QRCodeTask qrCodeTask = new QRCodeTask(msg.what, msg.replyTo, mContext, value, bundle, true);
                qrCodeTask.start();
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
            final Messenger messsenger = msg.replyTo;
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
                        .b()
                        .b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .c(new io.a.f.a_2<ArrayList<ProductModel>>() {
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
                                    messsenger.send(daMessage);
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
                                    String collectionJson = cartDatabaseHelper.getProductsJson(layoutModel.getId());
                                    // putParcelable keeps a reference to layoutModel, so the
                                    // product list and limit set below still travel with this
                                    // message.
                                    data_bundle.putParcelable("layout_model", layoutModel);
                                    if (!TextUtils.isEmpty(collectionJson)) {
                                        ArrayList<ProductModel> productList = imageParser.parseProducts(collectionJson, mContext.getString(R.string.source_screen_home));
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
                                    messsenger.send(daMessage);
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
                    messsenger.send(daMessage);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.appDetails.getApp_id(),
                            "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {

        }
    }

}
