package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.data.model.Checkout;
import ecommerce.plobalapps.shopify.model.cart.CartLineItem;
import ecommerce.plobalapps.shopify.model.cart.CartResponse;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import plobalapps.android.baselib.model.OrderDetailsItemModel;

/**
 * The library's session with the shop: the Storefront API clients, built from the stored shop
 * URL and storefront access token, and the state kept in memory for it (the logged-in customer,
 * the cart, the checkout and the line items that the checkout is made from).
 */
public class SDKUtility {
    private static SDKUtility instance;
    private static GraphClient graphClient;
    private static GraphClient noCacheGraphClient;
    private static Customer customer;

    /** The line items of the last validated cart, from which the checkout is created. */
    public static List<CartLineItem> CartLineItemList = new ArrayList<>();

    private final Context context;
    private Checkout checkoutNew;
    private Float localDiscount;

    private SDKUtility(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SDKUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SDKUtility(context);
        }
        return instance;
    }

    /**
     * Builds both clients from the stored "shop_url" and "sdk_api_key" (the storefront access
     * token); with either missing, the clients stay as they were.
     */
    public void initializeBuyClient() {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String shopUrl = preferences.getString("shop_url", "");
        String token = preferences.getString("sdk_api_key", "");
        if (TextUtils.isEmpty(shopUrl) || TextUtils.isEmpty(token)) {
            return;
        }
        graphClient = GraphClient.builder(context).shopDomain(shopUrl).accessToken(token).build();
        noCacheGraphClient = GraphClient.builder(context).shopDomain(shopUrl).accessToken(token).build();
    }

    public static GraphClient graphClient() {
        return graphClient;
    }

    public static GraphClient getNoCacheGraphClient() {
        return noCacheGraphClient;
    }

    /** The logged-in customer, or null. */
    public static Customer getCustomer() {
        return customer;
    }

    public CartResponse getCart() {
        return CartResponse.getInstance();
    }

    public Checkout getCheckoutNew() {
        return checkoutNew;
    }

    public void setCheckoutNew(Checkout checkout) {
        checkoutNew = checkout;
    }

    public float getLocalDiscount() {
        return localDiscount == null ? 0 : localDiscount;
    }

    public void setLocalDiscount(Float discount) {
        localDiscount = discount;
    }

    /**
     * The order summary of the current checkout, rows that add up: its subtotal, the discount (what
     * the total takes off the subtotal, shipping and tax), the chosen shipping, the tax, the total,
     * what the applied gift cards paid of it and, last, the amount due; the discount, shipping and
     * gift-card rows only where there are any. A ParcelableArrayList of OrderDetailsItemModel under
     * R.string.cart_order_details; empty without a checkout.
     */
    public Bundle getOrderDetailsFromCheckOut() {
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        if (checkoutNew != null) {
            BigDecimal subtotal = decimal(checkoutNew.subtotalPrice);
            BigDecimal tax = decimal(checkoutNew.totalTax);
            BigDecimal total = decimal(checkoutNew.totalPrice);
            BigDecimal due = decimal(checkoutNew.paymentDue);
            BigDecimal shipping = checkoutNew.shippingLine == null ? BigDecimal.ZERO : decimal(checkoutNew.shippingLine.price);
            rows.add(row(context.getString(R.string.sub_total_text), subtotal, true));
            BigDecimal discount = subtotal.add(shipping).add(tax).subtract(total);
            if (discount.signum() > 0) {
                rows.add(row(context.getString(R.string.discount), discount, false));
            }
            if (checkoutNew.shippingLine != null) {
                rows.add(row(context.getString(R.string.order_details_shipping), shipping, true));
            }
            rows.add(row(context.getString(R.string.tax_title), tax, true));
            rows.add(row(context.getString(R.string.total_price_cart_item), total, true));
            BigDecimal giftCards = BigDecimal.ZERO;
            for (Checkout.AppliedGiftCard card : checkoutNew.appliedGiftCards) {
                giftCards = giftCards.add(card.amountUsed);
            }
            if (giftCards.signum() > 0) {
                rows.add(row(context.getString(R.string.gift_card_title), giftCards, false));
            }
            rows.add(row(context.getString(R.string.amount_due_title), due, true));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(context.getString(R.string.cart_order_details), rows);
        return bundle;
    }

    private static BigDecimal decimal(String amount) {
        return TextUtils.isEmpty(amount) ? BigDecimal.ZERO : new BigDecimal(amount);
    }

    private static OrderDetailsItemModel row(String name, BigDecimal amount, boolean isAdd) {
        OrderDetailsItemModel row = new OrderDetailsItemModel();
        row.setName(name);
        row.setIsAdd(isAdd);
        row.setAmount(amount.floatValue());
        return row;
    }

    /** Forgets the checkout and the line items it was made from. */
    public void clearCheckOut() {
        checkoutNew = null;
        localDiscount = null;
        CartLineItemList = new ArrayList<>();
    }

    /** Forgets the shop's cart, its answer and its stored id, so that the next lines go into a new cart. */
    public void clearCart() {
        CartResponse.clear();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().remove(context.getString(R.string.cart_id)).commit();
    }

    // -- shop

    /**
     * Takes the shop the Storefront API answered: caches it under the store-file key
     * "SHOP_RESPONSE" as {"shop": {...}} in the Admin API's field names (the form the contact-us
     * and config codes read), and gives AppConfig its domain, currency and money format. The
     * Storefront API has no gift-card flag: the Admin API's shop.json is asked for its
     * "has_gift_cards", which the cached shop takes once it answers.
     */
    public void setShop(ecommerce.plobalapps.shopify.data.model.ShopModel shop) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            org.json.JSONObject details = new org.json.JSONObject()
                    .put("name", shop.name)
                    .put("description", shop.description)
                    .put("money_format", shop.moneyFormat)
                    .put("currency", shop.currencyCode)
                    .put("country_code", shop.countryCode)
                    .put("domain", shop.domain)
                    .put("myshopify_domain", preferences.getString("shop_url", ""));
            // The Storefront API has no contacts: those of the app config's contact-us settings.
            org.json.JSONObject contactUs = new org.json.JSONObject(preferences.getString("contactUs", "{}"));
            details.put("email", contactUs.opt("email")).put("phone", contactUs.opt("phone"));
            String response = new org.json.JSONObject().put("shop", details).toString();
            preferences.edit().putString("SHOP_RESPONSE", response).commit();
            plobalapps.android.baselib.utils.CleverTapHelper.getInstance(context).saveShopResponse(response);
            Observable.fromCallable(this::adminShop).subscribeOn(Schedulers.io()).subscribe(admin -> {
                details.put("has_gift_cards", admin.getBoolean("has_gift_cards"));
                preferences.edit().putString("SHOP_RESPONSE", new org.json.JSONObject().put("shop", details).toString()).commit();
            }, error -> plobalapps.android.baselib.utils.AppLogger.log("SDKUtility", "no gift-card flag: " + error.getMessage()));
        } catch (org.json.JSONException e) {
            plobalapps.android.baselib.utils.AppLogger.log("SDKUtility", "shop not stored: " + e.getMessage());
        }
    }

    /** The shop as the Admin API's shop.json gives it, with the app's admin credentials. */
    private org.json.JSONObject adminShop() throws Exception {
        Utility utility = Utility.getInstance(context);
        Request request = new Request.Builder().url(utility.getURL(9))
                .header("Authorization", Credentials.basic(utility.getApp_api_key(), utility.getApp_token())).get().build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        return new org.json.JSONObject(response.body().string()).getJSONObject("shop");
    }

    // -- cart

    // -- customer

    /** Keeps the logged-in customer (null: nobody is logged in). */
    public static void setCustomer(Customer loggedIn) {
        customer = loggedIn;
    }

    /** Forgets the whole session with the shop: the customer, the checkout and the cart. */
    public void clearSDK() {
        customer = null;
        clearCheckOut();
        clearCart();
    }
}
