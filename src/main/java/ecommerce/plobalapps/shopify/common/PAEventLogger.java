/*
 * Turns shopper actions into analytics events: searches, product shares, category and banner taps,
 * address, shipping and payment choices, payment results, screen views, notification preferences,
 * reorders and feature links. Most methods fill a HashMap of properties keyed by string resources
 * and a JSONObject holding a feature name and an action, then pass both to
 * CleverTapHelper.sendEvent; the others push named events with LinkedHashMap payloads or update
 * the CleverTap profile. Callers get one shared instance from getInstance and pass a Context on
 * every call, since the object keeps no other state. Every method except getInstance runs inside a
 * try block, so errors never reach the caller; the banner and screen methods report them through
 * ErrorReportTask and the rest drop them. Payment success also reads the current checkout from
 * SDKUtility and the applied discount from CartResponse's static state.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;

import ecommerce.plobalapps.shopify.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.utils.ReportConstants;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

import ecommerce.plobalapps.shopify.model.cart.CartResponse;
import ecommerce.plobalapps.shopify.data.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.operations.limespot.LimeSpotEventTask;

public class PAEventLogger {

    /**
     * Shared instance, created on first use; it is the only state the class has, so nothing
     * carries over from one event to the next.
     */
    private static PAEventLogger paEventLogger;

    /**
     * Returns the same object on every call after the first; the context argument is not read.
     */
    public static PAEventLogger getInstance(Context context) {
        if (paEventLogger == null)
            paEventLogger = new PAEventLogger();
        return paEventLogger;
    }

    /**
     * Sends the search query under the keyword key, with the search feature and action in the JSON
     * part. The send-nothing flag is set to "1", and the platform and ecommerce platform keys are
     * added as in most other events.
     */
    public void sendSearchAnalytics(Context context, String query) {
        try {
            HashMap<String, Object> prop = new HashMap<>();
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context.getApplicationContext());
            prop.put(context.getString(R.string.tag_analytics_macro_keyword), query);
            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_search));
            user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_search_product));
            prop.put(context.getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            prop.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            prop.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            cleverTapHelper.sendEvent(prop, user);
            FacebookSdk.isInitialized();
        } catch (Exception e) {
        }
    }

    /**
     * Logs a share to CleverTap and, when LimeSpot is enabled, also starts a LimeSpot activity
     * task. Any exception stops the method, and an exception before the CleverTap call means
     * neither event is sent.
     */
    public void logProductShareAnalytics(Context context, ProductModel productModel, String source) {
        try {
            // Price comes from the first variant only; an empty variant list throws here and
            // nothing is sent.
            Variant variant = productModel.getVariantList().get(0);
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context.getApplicationContext());
            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), source);
            user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_product_share));
            HashMap<String, Object> prop = new HashMap<>();
            prop.put(context.getString(R.string.tag_analytics_macro_product_id), productModel.getProduct_id());
            prop.put(context.getString(R.string.tag_analytics_macro_product_title), productModel.getTitle());
            prop.put(context.getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));
            // The share URL is the deep link host, the product sub-path and the product id joined
            // with no separator added, so any slashes must already be in the two resource strings.
            String url = context.getString(R.string.deep_link_host) + context.getString(R.string.deep_link_product_suburl) + productModel.getProduct_id();
            prop.put(context.getString(R.string.tag_analytics_macro_product_url), url);
            // Defaults to an empty string so the image key is always present, even when there is
            // no image info or its src is empty.
            String image = "";
            if (productModel.getImageInfo() != null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())) {
                image = productModel.getImageInfo().getSrc();
            }
            prop.put(context.getString(R.string.tag_analytics_macro_product_image_url), image);
            cleverTapHelper.sendEvent(prop, user);
            // LimeSpot logging runs only after the CleverTap event has gone out, and only when the
            // global LimeSpot flag is set.
            if (AppConfig.LimeSpot.enabled) {
                Bundle bb = new Bundle();
                bb.putString("TAG", "LIMESPOT");
                // The string "ACTIVTY_LOG" is used here as the type value and on the ACTIVTY_LOG
                // line below as the key, whose value "ItemShare" names the activity.
                bb.putString(context.getString(R.string.type), "ACTIVTY_LOG");
                bb.putString("ID", productModel.getProduct_id());
                bb.putString("SOURCE PAGE", source);
                bb.putString("ACTIVTY_LOG", "ItemShare");
                // The task is subscribed on a new thread and its results are observed on the main
                // thread. Every observer callback is empty, so the result of the task is ignored.
                // Errors in the task arrive through onError and not through the surrounding catch.
                new LimeSpotEventTask(context, bb).asObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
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

            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports a category tap, or a subcategory tap when subCategoryModel is given. The parent
     * category id and name are always sent.
     */
    public void sendCategoryAnalytics(Context context, CategoryModel categoryModel, CategoryModel subCategoryModel) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context.getApplicationContext());
            HashMap<String, Object> properties = new HashMap<>();
            Bundle parameters = new Bundle();
            properties.put(context.getString(R.string.tag_analytics_macro_category_id), categoryModel.getCategory_id());
            properties.put(context.getString(R.string.tag_analytics_macro_category_name), categoryModel.getCategory_name());
            if (subCategoryModel != null) {
                // The subcategory reported is the first entry of subCategoryModel's own
                // subcategory list, not subCategoryModel itself; an empty list throws and drops
                // the whole event.
                CategoryModel subCategory = subCategoryModel.getSubCategories().get(0);
                properties.put(context.getString(R.string.tag_analytics_macro_sub_category_id), subCategory.getCategory_id());
                properties.put(context.getString(R.string.tag_analytics_macro_sub_category_name), subCategory.getCategory_name());
                parameters.putString("sub_category_id", subCategory.getCategory_id());
                parameters.putString("sub_category_name", subCategory.getCategory_name());
            }
            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_category));
            // The action follows the same null check as above: a subcategory click when a
            // subcategory was passed, otherwise a category click.
            if (subCategoryModel != null) {
                user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_subcategory_click));
            } else {
                user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_category_click));
            }

            cleverTapHelper.sendEvent(properties, user);
            FacebookSdk.isInitialized();
        } catch (Exception e) {
        }
    }


    /**
     * Reports a home-screen banner tap; i is the zero-based index of the banner. Grid and card
     * banners get a named pushEvent and then one generic sendEvent. Every other banner type gets a
     * fully detailed sendEvent inside the else branch and then the same final sendEvent.
     */
    public void sendBannerPromoAnalytics(Context context, String bannerType, BannerModel bannerModel, int i) {
        try {
            final CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context.getApplicationContext());
            final JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_home));
            // The action is picked by comparing bannerType with the banner and announcement tags;
            // any other value counts as a promo. A null bannerType throws here and the error is
            // reported by the catch.
            String action = "";
            String productType;
            if (bannerType.equals(context.getString(R.string.tag_type_banner))) {
                action = context.getString(R.string.action_banner_clicked);
                productType = context.getString(R.string.action_banner_clicked);
            } else if (bannerType.equals(context.getString(R.string.tag_type_announcement))) {
                action = context.getString(R.string.action_announcement_banner_clicked);
                productType = context.getString(R.string.action_announcement_banner_clicked);
            } else {
                action = context.getString(R.string.action_promo_clicked);
                productType = context.getString(R.string.action_promo_clicked);
            }
            // Stored now, so the final sendEvent for grid and card banners carries this action and
            // not the card or grid action chosen later.
            user.put(context.getString(R.string.tag_analytics_action), action);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put(context.getString(R.string.tag_analytics_macro_entity_type), bannerType);
            // Maps the banner's link target to a label. The category and sub_categories types give
            // "Collection", webview and external_webview give "Page", and "feature_link" gives
            // "feature link". The product type and any other unrecognised type stay "Product". For
            // example, a type of "external_webview" in any letter case ends up as "Page".
            String linkType = "Product";
            if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category)) || bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.sub_categories))) {
                linkType = "Collection";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview)) || bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {
                linkType = "Page";
            } else if (!bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
                if (bannerModel.getType_of_banner().equalsIgnoreCase("feature_link")) {
                    linkType = "feature link";
                }
            }
            // grid and card banners are also pushed as named events
            if (bannerType.equals(context.getString(R.string.tag_grid_banner)) || bannerType.equals(context.getString(R.string.tag_type_card_banner))) {
                LinkedHashMap<String, Object> fbMap = new LinkedHashMap<>();
                fbMap.put("ID", bannerModel.getBanner_id());
                fbMap.put("LinkType Name", bannerModel.getType_of_banner());
                fbMap.put("LinkType", linkType);
                fbMap.put("Name", bannerModel.getBanner_name());
                // Position is reported one-based, so the banner at index 0 is sent as "1".
                fbMap.put("Position", String.valueOf(i + 1));
                fbMap.put("Type", bannerType);

                // A card banner is pushed as "Card Banner Clicked" and any other grid-branch
                // banner as "Grid Banner Clicked". The local action is reassigned but not written
                // back into the JSON object.
                if (bannerType.equals(context.getString(R.string.tag_type_card_banner))) {
                    cleverTapHelper.pushEvent("Card Banner Clicked", fbMap);
                    action = context.getString(R.string.action_card_banner_clicked);
                } else {
                    cleverTapHelper.pushEvent("Grid Banner Clicked", fbMap);
                    action = context.getString(R.string.action_grid_banner_clicked);
                }

            } else {
                // Recomputes the same action as at the top of the method, then adds the link type,
                // banner id, name, one-based position and platform keys before sending.
                if (bannerType.equals(context.getString(R.string.tag_type_banner)))
                    action = context.getString(R.string.action_banner_clicked);
                else if (bannerType.equals(context.getString(R.string.tag_type_announcement)))
                    action = context.getString(R.string.action_announcement_banner_clicked);
                else
                    action = context.getString(R.string.action_promo_clicked);
                user.put(context.getString(R.string.tag_analytics_action), action);
                properties.put(context.getString(R.string.tag_analytics_macro_entity_type), bannerType);
                properties.put(context.getString(R.string.tag_analytics_macro_link_type), linkType);
                properties.put(context.getString(R.string.tag_analytics_macro_entity_name), bannerModel.getType_of_banner());
                properties.put(context.getString(R.string.tag_analytics_macro_banner_id), bannerModel.getBanner_id());
                properties.put(context.getString(R.string.tag_analytics_macro_banner_name), bannerModel.getBanner_name());
                properties.put(context.getString(R.string.tag_analytics_macro_banner_position), String.valueOf(i + 1));

                properties.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
                properties.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
                properties.put(context.getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));

                cleverTapHelper.sendEvent(properties, user);
            }

            // Runs for every banner type. For grid and card banners this is the only generic
            // event, and it holds just the entity type and these platform keys.
            properties.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            properties.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            properties.put(context.getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));

            cleverTapHelper.sendEvent(properties, user);
        } catch (Exception e) {
            // Failures are reported with the ReportConstants app id and this class's simple name.
            new ErrorReportTask(context, e, ReportConstants.APP_ID, ReportConstants.REPORT_INFO, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the chosen shipping address with the cart amount. String concatenation turns missing
     * parts into the text "null": first name "A" with a null last name gives "A null".
     */
    public void sendSelectAddressAnalytics(Context context, AddressModel addressModel, float cartAmount) {

        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put(context.getString(R.string.tag_analytics_macro_name), addressModel.getFirst_name() + " " + addressModel.getLast_name());
            properties.put(context.getString(R.string.tag_analytics_macro_company), addressModel.getCompany());
            properties.put(context.getString(R.string.tag_analytics_macro_address), addressModel.getAddress1() + " " + addressModel.getAddress2());
            properties.put(context.getString(R.string.tag_analytics_macro_city), addressModel.getCity());
            properties.put(context.getString(R.string.tag_analytics_macro_province), addressModel.getState());
            properties.put(context.getString(R.string.tag_analytics_macro_country), addressModel.getCountry());
            properties.put(context.getString(R.string.tag_analytics_macro_zipcode), addressModel.getPincode());
            properties.put(context.getString(R.string.tag_analytics_macro_mobile_no), addressModel.getMobile());
            // The float is sent as text, for example 12.5f becomes "12.5".
            properties.put(context.getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(cartAmount));

            properties.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            properties.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_address));
            user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_select_address));
            cleverTapHelper.sendEvent(properties, user);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the title and price fields of the selected charge directly; a null charge throws and
     * no event is sent.
     */
    public void sendSelectedShippingAnalytics(Context context, Checkout.ShippingCharge mSelectedShippingCharges, float grossAmount) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put(context.getString(R.string.tag_analytics_macro_title), mSelectedShippingCharges.title);
            properties.put(context.getString(R.string.tag_analytics_macro_price), String.valueOf(mSelectedShippingCharges.price));
            properties.put(context.getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(grossAmount));
            properties.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            properties.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_shipping));
            user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_shipping_rate));
            cleverTapHelper.sendEvent(properties, user);
        } catch (Exception e) {
        }
    }

    /**
     * A null payment option throws on getName, and the exception drops the event.
     */
    public void sendPaymentModeAnalytics(Context context, PaymentOptionsModel paymentOptionsModel, float grossAmount) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put(context.getString(R.string.tag_analytics_macro_payment_mode), paymentOptionsModel.getName());
            properties.put(context.getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(grossAmount));
            properties.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            properties.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));

            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_payment));
            user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_payment_option));
            cleverTapHelper.sendEvent(properties, user);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the payment-mode event, a null payment option is allowed here and is sent as an empty
     * mode. The gross total string is passed on unchanged.
     */
    public void sendPaymentFailAnalytics(Context context, String grossTotal, PaymentOptionsModel paymentOptionsModel) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context);
            HashMap<String, Object> properties = new HashMap<>();
            String mode = "";
            if (paymentOptionsModel != null)
                mode = paymentOptionsModel.getName();
            properties.put(context.getString(R.string.tag_analytics_macro_payment_mode), mode);
            properties.put(context.getString(R.string.tag_analytics_macro_cart_amount), grossTotal);
            properties.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            properties.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));


            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_checkout_fail));
            user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_payment_fail));
            cleverTapHelper.sendEvent(properties, user);
            FacebookSdk.isInitialized();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a charged event for a completed order from params, the current checkout, the cart's
     * applied discount and cartItems, which is passed through to sendChargedEvent. A missing order
     * id, a null checkout or a null order-details list throws and drops the whole event.
     */
    public void sendPaymentSuccessAnalytics(Context context, JSONObject params, PaymentOptionsModel paymentOptionsModel, String eventType, LinkedHashMap<Integer, Bundle> cartItems) {

        try {
            AppLogger.log("##success_analytics", params.toString());
            SDKUtility sdkUtility = SDKUtility.getInstance(context);
            Checkout checkout = sdkUtility.getCheckoutNew();
            // Stays null when there are no gift cards, so the gift card key is left out of the
            // event.
            String totalGiftCardAmount = null;
            BigDecimal giftCardAmount = new BigDecimal(0);

            if (checkout.appliedGiftCards != null && checkout.appliedGiftCards.size() > 0) {
                List<Checkout.AppliedGiftCard> mAppliedGiftCards = checkout.appliedGiftCards;
                BigDecimal giftCardTotal = new BigDecimal(0);
                // Keeps a running sum of amountUsed across the applied cards. Cards using 5 and
                // 2.50 give 7.50, because BigDecimal addition keeps the larger scale.
                for (int k = 0; k < mAppliedGiftCards.size(); k++) {
                    giftCardAmount = giftCardTotal.add(checkout.appliedGiftCards.get(k).amountUsed);
                    giftCardTotal = giftCardAmount;
                    AppLogger.log("##_loop_" + k, giftCardTotal.toString());
                }
                AppLogger.log("##_giftcard_total", giftCardTotal.toString());
                totalGiftCardAmount = giftCardTotal.toString();
            }
            float coupDis = sdkUtility.getLocalDiscount();

            Bundle d = sdkUtility.getOrderDetailsFromCheckOut();
            ArrayList<OrderDetailsItemModel> orderDetailsItemModels = d.getParcelableArrayList(context.getString(R.string.cart_order_details));
            Float tax = Float.valueOf(-1);
            // When several entries match the tax title, the last one wins; the value stays -1 if
            // none match.
            for (OrderDetailsItemModel oModel : orderDetailsItemModels) {
                if (oModel.getName().equalsIgnoreCase(context.getString(R.string.tax_title))) {
                    tax = Float.valueOf(oModel.getAmount());
                }
            }

            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context);
            HashMap<String, Object> properties = new HashMap<>();
            // getString throws when params has no order id, and the exception drops the event.
            String orderId = params.getString(context.getString(R.string.order_id));
            properties.put(context.getString(R.string.tag_analytics_macro_charged_id), orderId);
            if (paymentOptionsModel != null)
                properties.put(context.getString(R.string.tag_analytics_macro_payment_mode), paymentOptionsModel.getName());
            //store coupon code discount if coupon discount is available
            if (params.has(context.getString(R.string.tag_analytics_macro_coupon_discount_price)))
                properties.put(context.getString(R.string.tag_analytics_macro_coupon_discount_price), params.getString(context.getString(R.string.tag_analytics_macro_coupon_discount_price)));
            //store coupon code if coupon code is available
            if (params.has(context.getString(R.string.tag_analytics_macro_coupon_code_price)))
                properties.put(context.getString(R.string.tag_analytics_macro_coupon_code_price), params.getString(context.getString(R.string.tag_analytics_macro_coupon_code_price)));
                //otherwise fall back to the discount applied to the cart
            else if (CartResponse.currentDiscount != null && !CartResponse.getInstance().discountCodes.isEmpty())
                properties.put(context.getString(R.string.tag_analytics_macro_coupon_code_price), CartResponse.currentDiscount.code);
            //sending gift card data
            if (totalGiftCardAmount != null)
                properties.put(context.getString(R.string.tag_analytics_macro_gift_card_price), totalGiftCardAmount);
            // The cart amount is copied only when params contains it; there is no fallback value.
            if (params.has(context.getString(R.string.tag_analytics_macro_cart_amount)))
                properties.put(context.getString(R.string.tag_analytics_macro_cart_amount), params.getString(context.getString(R.string.tag_analytics_macro_cart_amount)));

            properties.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            properties.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));



            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_checkout));
            user.put(context.getString(R.string.tag_analytics_action), eventType);
            // Charged events go through sendChargedEvent rather than sendEvent, so the cart line
            // items travel with the order properties.
            cleverTapHelper.sendChargedEvent(properties, user, cartItems);

            FacebookSdk.isInitialized();

        } catch (Exception e) {
        }
    }

    /**
     * Records a screen view, with the screen name as the feature name and the screens tag as the
     * action; only the platform key is sent as a property. Errors are reported with the app id
     * from AppConfig.appDetails.
     */
    public void trackScreen(Context context, String screenName) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context.getApplicationContext());
            JSONObject user = new JSONObject();
            user.put(context.getString(R.string.tag_analytics_feature_name), screenName);
            user.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.tag_analytics_screens));

            HashMap<String, Object> prop = new HashMap<>();
            prop.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));

            cleverTapHelper.sendScreenEvent(prop, user);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Pushes the signed-in customer's name, email and id to the CleverTap profile. Email and SMS
     * messages are always enabled and push follows isPushEnable. A null customer throws and
     * nothing is pushed.
     */
    public void setUsersNotification(Context context, boolean isPushEnable) {
        try {
            CleverTapAPI instance = AppSession.getCleverTapApi(context);
            SDKUtility sdkUtility = SDKUtility.getInstance(context);
            Customer mCustomer = sdkUtility.getCustomer();
            HashMap<String, Object> profileUpdate = new HashMap<>();
            profileUpdate.put("Name", mCustomer.firstName + " " + mCustomer.lastName);
            profileUpdate.put("Email", mCustomer.email);
            profileUpdate.put("Identity", mCustomer.id);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", isPushEnable);
            profileUpdate.put("MSG-sms", true);
            instance.pushProfile(profileUpdate);

            for (Map.Entry<String, Object> entry : profileUpdate.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pushes a "Repeat Order" event whose only property is the order id.
     */
    public void sendReOrderAnalytics(Context context, String orderId) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context);
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("Order ID", orderId);
            cleverTapHelper.pushEvent("Repeat Order", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Sends three events for a feature link tap: a pushEvent named after the link, then
     * logBundleEvent and logMapEvent with the same data under a snake_case key. A null name is
     * sent as "null Clicked" in the first event but throws at toLowerCase, so the other two are
     * skipped.
     */
    public void sendFeatureLinkedEvent(Context context, String id, String name, String source) {
        try {
            CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(context);
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("ID", id);
            properties.put("LinkType", "feature_link");
            properties.put("Name", name);
            properties.put("Source", source);
            cleverTapHelper.pushEvent(name + " Clicked", properties);

            Bundle mixpanelBundle = new Bundle();
            mixpanelBundle.putString("item_id", id);
            mixpanelBundle.putString("link_type", "feature_link");
            mixpanelBundle.putString("item_name", name);
            mixpanelBundle.putString("source", source);
            // Lowercases the name and replaces only spaces, so "Store Locator" becomes
            // "store_locator" and both later events are named "store_locator_clicked". Other
            // punctuation is kept.
            String eventKey = name.toLowerCase().replace(" ", "_");
            cleverTapHelper.logBundleEvent(eventKey + "_clicked", mixpanelBundle);

            Map<String, Object> appsFly = new HashMap<>();
            appsFly.put("af_content_id", id);
            appsFly.put("link_type", "feature_link");
            appsFly.put("name", eventKey);
            appsFly.put("source", source);
            cleverTapHelper.logMapEvent(eventKey + "_clicked", appsFly);
        } catch (Exception e) {
        }
    }
}
