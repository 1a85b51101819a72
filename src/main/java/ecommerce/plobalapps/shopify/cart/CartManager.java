/*
 * Adds an item to a cart kept in a local database and loads the cart and wish list contents.
 * addToCart writes the item through CartDatabaseHelper. Only if that write succeeds does it send
 * add-to-cart analytics, record the item in AppSession and broadcast a local cart update. It
 * returns a status Bundle on both paths. The two getters wrap a database read in an Observable
 * that emits one list on the io scheduler.
 */
package ecommerce.plobalapps.shopify.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.RequestHandler;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.WishListItem;

public class CartManager {
    private static CartManager instance;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    public Bundle addToCart(Context context, Message mMessage, ShoppingCartItem mShoppingCartItem, Bundle requestBundle) {
        final CartDatabaseHelper cartDatabaseHelper = new CartDatabaseHelper(context);
        CleverTapHelper.getInstance(context.getApplicationContext());
        Bundle result = new Bundle();
        int qntToBeAdded = 1;
        boolean requestSuccess = true;
        String mVariantOptionId = "";
        boolean isAddedToCart = true;

        ProductModel product = mShoppingCartItem.getProduct();
        // Any quantity of 1 or less, including zero or negative, is added as 1: a quantity of 3
        // adds 3, a quantity of 0 adds 1.
        qntToBeAdded = mShoppingCartItem.getQuantity() > 1 ? mShoppingCartItem.getQuantity() : 1;
        mVariantOptionId = cartDatabaseHelper.addItem(mShoppingCartItem, qntToBeAdded);

        // The helper answers with the "no quantity" text when the item could not be added
        if (!mVariantOptionId.equalsIgnoreCase(context.getString(R.string.no_quantity))) {

            String productType = product.getProduct_type();

            requestSuccess = true;
            try {
                // A missing "is_added_to_cart" key counts as true, so analytics are sent unless
                // the caller passes false. Any exception from the analytics step is swallowed, so
                // the session update and broadcast below still run.
                if (requestBundle.containsKey("is_added_to_cart"))
                    isAddedToCart = requestBundle.getBoolean("is_added_to_cart");
                else
                    isAddedToCart = true;
                if (isAddedToCart) {
                    Utility utility = Utility.getInstance(context);
                    RequestHandler.getInstance(context).sendCleverTapAddToCartAnalytics(mMessage, requestBundle, mShoppingCartItem, utility.getVariantByVariantId(mShoppingCartItem.getVariant_id(), mShoppingCartItem.getProduct().getVariantList()));
                }
            } catch (Exception e) {}
            // The caller's list positions are copied back so it can tell which row the result
            // belongs to.
            if (requestBundle.containsKey("adapter_position")) {
                result.putInt("adapter_position", requestBundle.getInt("adapter_position"));
            }
            if (requestBundle.containsKey("product_position")) {
                result.putInt("product_position", requestBundle.getInt("product_position"));
            }

            AppSession.getInstance(context.getApplicationContext()).addCartItem(mShoppingCartItem);
            result.putParcelable(context.getResources().getString(R.string.cart_item), mShoppingCartItem);
            // Receivers registered locally for "cart_update_broadcast" learn that the cart
            // changed.
            Intent intent = new Intent("cart_update_broadcast");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } else {
            requestSuccess = false;
        }
        // These keys are set on both paths. On failure, the value under the "add" key is the
        // no-quantity text, REQUEST_STATUS is false, and is_added_to_cart stays at its default of
        // true.
        result.putString("TAG", context.getResources().getString(R.string.add));
        result.putBoolean("is_added_to_cart", isAddedToCart);
        result.putString(context.getResources().getString(R.string.add), mVariantOptionId);
        result.putBoolean("REQUEST_STATUS", requestSuccess);
        return result;
    }



    public Observable<ArrayList<ShoppingCartItem>> getCartItems(Context context) {
        Callable<ArrayList<ShoppingCartItem>> callable = () -> fetchCartItems(context);
        // The database read starts only when the Observable is subscribed, and it runs on an io
        // thread.
        return wrapCallable(callable).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static ArrayList<ShoppingCartItem> fetchCartItems(Context context) throws Exception {
        CartDatabaseHelper mCartDatabaseHelper = new CartDatabaseHelper(context);
        return mCartDatabaseHelper.getCartItems();
    }


    /**
     * Uses the same deferred pattern as getCartItems, but reads the wish list instead.
     */
    public Observable<ArrayList<WishListItem>> getWishListItems(Context context) {
        Callable<ArrayList<WishListItem>> callable = () -> fetchWishListItems(context);
        return wrapCallable(callable).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static ArrayList<WishListItem> fetchWishListItems(Context context) throws Exception {
        CartDatabaseHelper mCartDatabaseHelper = new CartDatabaseHelper(context);
        return mCartDatabaseHelper.getWishListItems();
    }


    // Emits the callable's result once, then completes
    private <T> Observable<T> wrapCallable(final Callable<T> callable) {
        // An exception thrown by the callable escapes subscribe; Observable.create reports it to
        // the subscriber through onError instead of emitting a value.
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) throws Exception {
                T result = callable.call();
                e.onNext(result);
                e.onComplete();
            }
        });
    }

}
