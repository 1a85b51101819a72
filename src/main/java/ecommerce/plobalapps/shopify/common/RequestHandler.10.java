package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.cart.CartManager;
import ecommerce.plobalapps.shopify.api.CartSyncTask;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.utils.PreferenceHelper;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Handles cart and checkout requests that arrive as Messages and answers through each message's
 * replyTo Messenger. It relies on the static mContext and appDataHandler being set before any
 * request arrives. Being static, they and cartOperation are shared by every instance.
 */
public class RequestHandler implements Config {
    private static Context mContext;
    /**
     * Holds the tag of the last add or update request handled, and is left unchanged by list,
     * add_all, clear_list and delete requests.
     */
    public static String cartOperation;
    private static AppSession appDataHandler;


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
                        new ErrorReportTask(mContext, e, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName());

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

                // the stored cart is only cleared when the flag is present and false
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


}
