package plobalapps.android.baselib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.clevertap.android.sdk.CTInboxStyleConfig;
import com.clevertap.android.sdk.CleverTapAPI;

import java.util.ArrayList;

import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.WishListItem;

/**
 * What the app holds in memory while it runs: the cart and wish list (copies of the database
 * rows), the buy-now item, the customer's address, the loaded categories, banners and promos.
 */
public final class AppSession {

    private static AppSession instance;

    /** The app's details; the same object as AppConfig.appData. */
    public static final AppConfig.AppData appData = AppConfig.appData;

    /** Set when loaded data has to be fetched again instead of reused. */
    public static boolean reloadRequired;

    private ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    private ArrayList<WishListItem> wishListItems = new ArrayList<>();
    private final ArrayList<CategoryModel> categoryCache = new ArrayList<>();
    private final ArrayList<BannerModel> bannerList = new ArrayList<>();
    private final ArrayList<BannerModel> promoList = new ArrayList<>();
    private ShoppingCartItem buyNowItem;
    private ShoppingCartItem cartItem;
    private AddressModel addressModel;
    private boolean dataLoaded;
    private boolean userLoggedIn;
    private boolean cartEditEnabled;
    private CTInboxStyleConfig headerConfig;

    private AppSession() {
    }

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /** The app's CleverTap instance; null when no CleverTap account is configured. */
    public static CleverTapAPI getCleverTapApi(Context context) {
        return CleverTapAPI.getDefaultInstance(context.getApplicationContext());
    }

    // ---- cart ----

    public ArrayList<ShoppingCartItem> getCartItems() {
        return cartItems;
    }

    /** Makes the given list the cart (null empties it). */
    public void setCartItems(ArrayList<ShoppingCartItem> items) {
        cartItems = items != null ? items : new ArrayList<>();
    }

    public void clearCartItems() {
        cartItems.clear();
    }

    /** Empties the cart; the same as {@link #clearCartItems()}. */
    public void resetCart() {
        clearCartItems();
    }

    /** Puts the item in the cart, in place of the line with the same variant and selling plan. */
    public void saveCartItem(ShoppingCartItem item) {
        int index = indexOfCartItem(item);
        if (index == -1) {
            cartItems.add(item);
        } else {
            cartItems.set(index, item);
        }
    }

    /** Adds an item that the database has just taken; the same as {@link #saveCartItem}. */
    public void addCartItem(ShoppingCartItem item) {
        saveCartItem(item);
    }

    /** The position of the line with the item's variant and selling plan, or -1. */
    public int indexOfCartItem(ShoppingCartItem item) {
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem line = cartItems.get(i);
            if (TextUtils.equals(line.getVariant_id(), item.getVariant_id())
                    && TextUtils.equals(plan(line), plan(item))) {
                return i;
            }
        }
        return -1;
    }

    public void removeCartItem(int index) {
        cartItems.remove(index);
    }

    /**
     * The position in the cart of the line holding the product's variant at variantIndex; -1
     * when the cart has no such line or variantIndex names no variant.
     */
    public int getCartItemId(ProductModel product, int variantIndex) {
        ArrayList<Variant> variants = product.getVariantList();
        if (variants == null || variantIndex < 0 || variantIndex >= variants.size()) {
            return -1;
        }
        String variantId = variants.get(variantIndex).getVariants_Id();
        for (int i = 0; i < cartItems.size(); i++) {
            if (TextUtils.equals(cartItems.get(i).getVariant_id(), variantId)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the cart screen offers its edit mode. */
    public boolean isCartEditEnabled() {
        return cartEditEnabled;
    }

    /** The single cart line the session holds apart from the cart list, or null. */
    public ShoppingCartItem getCartItem() {
        return cartItem;
    }

    public void setCartItem(ShoppingCartItem cartItem) {
        this.cartItem = cartItem;
    }

    /** The item of a "buy now" checkout, which bypasses the cart; null when there is none. */
    public ShoppingCartItem getBuyNowItem() {
        return buyNowItem;
    }

    public void setBuyNowItem(ShoppingCartItem buyNowItem) {
        this.buyNowItem = buyNowItem;
    }

    // ---- wish list ----

    public ArrayList<WishListItem> getWishListItems() {
        return wishListItems;
    }

    /** Makes the given list the wish list (null empties it). */
    public void setWishList(ArrayList<WishListItem> items) {
        wishListItems = items != null ? items : new ArrayList<>();
    }

    /** The position of the product (matched by product id) in the wish list, or -1. */
    public int findWishListIndex(ProductModel product) {
        for (int i = 0; i < wishListItems.size(); i++) {
            ProductModel listed = wishListItems.get(i).getProduct();
            if (listed != null && TextUtils.equals(listed.getProduct_id(), product.getProduct_id())) {
                return i;
            }
        }
        return -1;
    }

    public void addWishListItem(WishListItem item) {
        wishListItems.add(item);
    }

    public void removeWishListItem(int index) {
        wishListItems.remove(index);
    }

    public void clearWishList() {
        wishListItems.clear();
    }

    // ---- loaded content ----

    /** The categories loaded so far. */
    public ArrayList<CategoryModel> getCategoryCache() {
        return categoryCache;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public ArrayList<BannerModel> getBannerList() {
        return bannerList;
    }

    public ArrayList<BannerModel> getPromoList() {
        return promoList;
    }

    /** The look of the CleverTap inbox's header (colours and title). */
    public void applyHeaderConfig(CTInboxStyleConfig config) {
        this.headerConfig = config;
    }

    // ---- customer ----

    /** The customer's address used for checkout, or null. */
    public AddressModel getAddressModel() {
        return addressModel;
    }

    public void setAddressModel(AddressModel addressModel) {
        this.addressModel = addressModel;
    }

    public void setUserLoggedIn(boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }

    /** Forgets the customer: logged out, empty wish list. */
    public void clearCustomerData() {
        userLoggedIn = false;
        wishListItems.clear();
    }

    /** Forgets the checkout: the cart, the buy-now item and the checkout held in AppConfig. */
    public void clearCheckoutData() {
        cartItems.clear();
        cartItem = null;
        buyNowItem = null;
        AppConfig.checkoutId = "";
        AppConfig.checkoutType = "";
        AppConfig.checkoutCache.clear();
    }

    public void clearAddressData() {
        addressModel = null;
    }

    /** The session holds no orders (they are fetched per request); nothing to forget. */
    public void clearOrderData() {
    }

    /** The session holds no notifications; nothing to forget. */
    public void clearNotificationData() {
    }

    /** The editable cart is shown: MainActivityContainer shows its edit toggle by the cart's size. */
    public void setCartEditEnabled(boolean cartEditEnabled) {
        this.cartEditEnabled = cartEditEnabled;
    }

    private static String plan(ShoppingCartItem item) {
        return item.getSelling_plan_id() == null ? "" : item.getSelling_plan_id();
    }
}
