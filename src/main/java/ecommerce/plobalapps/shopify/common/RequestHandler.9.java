package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.data.fetch.PagesFetcher;
import ecommerce.plobalapps.shopify.data.config.ApiConfigProvider;
import ecommerce.plobalapps.shopify.data.base.ApiRequest.ResponseCallback;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.cart.CartManager;
import ecommerce.plobalapps.shopify.api.LiquidPageFetcher;
import ecommerce.plobalapps.shopify.api.HomeProductsRequest;
import ecommerce.plobalapps.shopify.api.WishListResponder;
import ecommerce.plobalapps.shopify.api.graph.PoliciesFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.WishListItem;

/**
 * Every handler reads the static mContext and appDataHandler, so both must be set before any
 * request is handled. Replies go to the request's replyTo, and each reply bundle carries
 * REQUEST_STATUS.
 */
public class RequestHandler implements Config {

    private static Context mContext;
    private static AppSession appDataHandler;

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
                                .b(Schedulers.b())
                                .a(AndroidSchedulers.mainThread())
                                .a(new Observer<JSONArray>() {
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
                            .b(Schedulers.b())
                            .a(AndroidSchedulers.mainThread())
                            .a(new Observer<JSONArray>() {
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
                liquidPageFetcher.fetchPages().a(AndroidSchedulers.mainThread())
                        .b(Schedulers.c())
                        .a(new Observer<Bundle>() {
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
                        WishListResponder wishListResponder = new WishListResponder(msg.what, msg.replyTo, mContext, wishListItemArrayList);
                        wishListResponder.execute();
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
                a(AndroidSchedulers.mainThread())
                .a(new DisposableObserver<ArrayList<WishListItem>>() {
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
                a(AndroidSchedulers.mainThread())
                .a(new DisposableObserver<ArrayList<ShoppingCartItem>>() {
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


}
