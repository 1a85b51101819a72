package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.AppConstants;
import ecommerce.plobalapps.shopify.api.limespot.ActivityLogRequest;
import ecommerce.plobalapps.shopify.api.limespot.AuthenticationRequest;
import ecommerce.plobalapps.shopify.api.limespot.NewArrivalRequest;
import ecommerce.plobalapps.shopify.api.limespot.PopularRequest;
import ecommerce.plobalapps.shopify.api.limespot.RecentViewsRequest;
import ecommerce.plobalapps.shopify.api.limespot.RelatedProductsRequest;
import ecommerce.plobalapps.shopify.api.limespot.UsersRequest;
import ecommerce.plobalapps.shopify.api.limespot.YouMayLikeRequest;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.parser.ImageParser;
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;

import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.NetworkUtility;

/**
 * Helper class to call API
 */

public class RequestHandler implements Config {
    /**
     * This is shared by all instances and read on every path, including callbacks that run after
     * the dispatch method has returned. It must be non-null before the first request arrives.
     * Otherwise the first getString throws, the outer catch drops it, and nothing is sent back.
     */
    private static Context mContext;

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
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer<Bundle>() {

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
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer<Bundle>() {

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
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer<Bundle>() {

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
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer<Bundle>() {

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
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer<Bundle>() {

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
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer<Bundle>() {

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
                                                productFetcher.fetchProducts(id_list, model).b()
                                                        .b(io.a.i.a_2.b())
                                                        .a(AndroidSchedulers.mainThread())
                                                        .c(new io.a.f.a_2<ArrayList<ProductModel>>() {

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
                                                                boolean show_out_of_stock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen));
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
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer<Bundle>() {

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
                                            productFetcher.fetchProducts(id_list, model).b()
                                                    .b(io.a.i.a_2.b())
                                                    .a(AndroidSchedulers.mainThread())
                                                    .c(new io.a.f.a_2<ArrayList<ProductModel>>() {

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
                                                            boolean show_out_of_stock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen));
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
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.i.a_2.c())
                            .a(new Observer<Bundle>() {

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
                                            productFetcher.fetchProducts(id_list, model).b()
                                                    .b(io.a.i.a_2.b())
                                                    .a(AndroidSchedulers.mainThread())
                                                    .c(new io.a.f.a_2<ArrayList<ProductModel>>() {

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
                                                            boolean show_out_of_stock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppConstants.StringResources.tag_analytics_macro_source_screen));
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
}
