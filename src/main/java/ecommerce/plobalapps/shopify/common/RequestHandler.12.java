package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.o;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper;
import ecommerce.plobalapps.shopify.api.LogoutTask;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Every method reads the static mContext, and logout also reads appDataHandler. These are shared
 * by all instances and must be set before any call, including error reporting.
 */
public class RequestHandler implements Config {

    private static Context mContext;

    private static AppSession appDataHandler;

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
            float mainPrice = variants.get(0).getOriginal_price();
            float discountPrice = variants.get(0).getPrice();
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
                    ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    errorReportTask.execute();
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
                        ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                        errorReportTask.execute();
                    }
                }
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();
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
                        Date createdra = df.parse(productModelArrayList.get(j).getPublished_at());
                        Date createdBy = df.parse(productModelArrayList.get(j + 1).getPublished_at());

                        if (createdra.compareTo(createdBy) < 0) {
                            ProductModel temp;
                            temp = productModelArrayList.get(j);
                            productModelArrayList.set(j, productModelArrayList.get(j + 1));
                            productModelArrayList.set(j + 1, temp);
                        }
                    }
                } catch (Exception e) {
                    ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    errorReportTask.execute();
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
            LogoutTask logoutTask = new LogoutTask(_clientMessage.what, _clientMessage.replyTo, mContext, "");
            logoutTask.sendRequest();

            messageToActivity.setData(data);
            // replyTo is required. Without it the send throws and the caller gets no reply.
            _clientMessage.replyTo.send(messageToActivity);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();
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
                image_url = ((ImageInfo) variant.getImageInfoArrayList().get(0)).getSrc();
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

            o.i();


        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();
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
                image_url = ((ImageInfo) variant.getImageInfoArrayList().get(0)).getSrc();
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

            o.i();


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
            ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();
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
                image_url = ((ImageInfo) variant.getImageInfoArrayList().get(0)).getSrc();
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
            ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

}
