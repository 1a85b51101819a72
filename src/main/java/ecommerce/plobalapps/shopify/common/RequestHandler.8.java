package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import ecommerce.plobalapps.shopify.AppConstants.StringResources;
import ecommerce.plobalapps.shopify.api.query.ShopQuery;
import ecommerce.plobalapps.shopify.api.CustomCollectionRequest;
import ecommerce.plobalapps.shopify.api.SmartCollectionRequest;
import ecommerce.plobalapps.shopify.data.model.CartResponse;
import ecommerce.plobalapps.shopify.data.model.ShopModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.network.NetworkUtility;

public class RequestHandler implements Config {
    private static final String TAG;
    private static Context mContext;
    private static AppSession appDataHandler;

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
                    .b()
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.a())
                    .a(new Observer<ShopModel>() {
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
}
