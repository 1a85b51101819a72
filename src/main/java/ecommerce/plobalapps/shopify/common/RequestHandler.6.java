package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import ecommerce.plobalapps.shopify.AppConstants.StringResources;
import ecommerce.plobalapps.shopify.api.CategoryBundleLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CleverTapHelper;
import plobalapps.android.baselib.utils.PreferenceHelper;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Answers requests that arrive as Messages. Each reply goes to msg.replyTo and reuses the
 * request's what value, so the client can match it to its request.
 */
public class RequestHandler implements Config {

    /**
     * Both statics are read without null checks, so they have to be assigned before any request is
     * handled.
     */
    private static AppSession appDataHandler;
    private static Context mContext;

    /**
     * @param msg the request message
     *
     * @usage Loads the category data and replies with the resulting bundle
     */
    private void _handleCategoryResponse(Message msg) {
        // The Looper recycles a Message once handling returns, so the request code and reply
        // target are copied into finals here; the async callbacks below must never read msg
        // itself.
        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;

        CategoryBundleLoader categoryBundleLoader = new CategoryBundleLoader(mContext);
        // The bundle from the loader is forwarded unchanged as the reply data.
        categoryBundleLoader.load()
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.c())
                .a(new Observer<Bundle>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Bundle bundle) {

                        // A failed send, such as a null replyTo or a dead client Messenger, is
                        // dropped here and nothing is reported.
                        try {
                            Message response = Message.obtain(null, id);
                            response.setData(bundle);
                            replyTo.send(response);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the category cache is cleared and the data is marked not
                        // loaded, so the next request rebuilds it instead of reusing a partial
                        // result.
                        AppSession.reloadRequired = true;
                        appDataHandler.getCategoryCache().clear();
                        appDataHandler.setDataLoaded(false);
                        try {
                            Message response = Message.obtain(null, id);
                            Bundle clearHistory = new Bundle();
                            // The requester is still answered, with REQUEST_STATUS false, so it
                            // does not wait forever after a load error.
                            clearHistory.putBoolean("REQUEST_STATUS", false);
                            response.setData(clearHistory);
                            replyTo.send(response);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     *
     * @param msg the request message
     * @usage performs tasks for getting different Configuration for different module
     * Send configuration for requested purpose
     */
    private void _handleConfigRequest(Message msg) {
        try {

            Bundle data = msg.getData();
            // A request without data or without a TAG gets no reply at all.
            if (data == null) return;
            if (!data.containsKey("TAG")) return;
            // The TAG chooses the branch by equality with a localized resource string. A null TAG
            // value throws, and the error is reported through the outer catch.
            String requestTag = data.getString("TAG");
            // This branch does not return. Later checks compare the same tag against other
            // resource strings, so only one reply is sent as long as those strings are distinct.
            if (requestTag.equals(mContext.getResources().getString(StringResources.cart_order_details))) {
                Message response = Message.obtain(null, msg.what);
                Bundle cartBundle = new Bundle();
                cartBundle.putString("TAG", mContext.getString(StringResources.config));
                cartBundle.putBoolean("REQUEST_STATUS", true);
                cartBundle.putBoolean(mContext.getResources().getString(StringResources.cart_order_details), false);
                boolean showFilter = PreferenceHelper.getInstance().getBoolean(mContext, mContext.getPackageName(), mContext.getString(StringResources.show_filters), false);
                cartBundle.putBoolean(mContext.getResources().getString(StringResources.filter),
                        showFilter);
                response.setData(cartBundle);
                msg.replyTo.send(response);
            }
            if (requestTag.equals(mContext.getResources().getString(StringResources.product))) {
                Message response = Message.obtain(null, msg.what);
                Bundle productBundle = new Bundle();
                productBundle.putString("TAG", mContext.getString(StringResources.config));
                productBundle.putBoolean("REQUEST_STATUS", true);
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
                boolean showFilter = preferenceHelper.getBoolean(mContext, mContext.getPackageName(), mContext.getString(StringResources.show_filters), false);
                productBundle.putBoolean(mContext.getResources().getString(StringResources.filter),
                        showFilter);
                productBundle.putBoolean("show_default_variant_only", preferenceHelper.getBoolean(mContext, mContext.getPackageName(),
                        "show_default_variant_only", true));
                response.setData(productBundle);
                msg.replyTo.send(response);
                return;
            }

            if (requestTag.equals(mContext.getResources().getString(StringResources.category_tab))) {
                Message response = Message.obtain(null, msg.what);
                Bundle categoryBundle = new Bundle();
                // A missing send_list reads as false, so the reply then holds only TAG and
                // REQUEST_STATUS.
                boolean sendList = data.getBoolean("send_list");
                if (sendList) {
                    CleverTapHelper cleverTapHelper = CleverTapHelper.getInstance(mContext.getApplicationContext());
                    // This config may be null. In that case no list and no theme config are put
                    // into the reply.
                    JSONObject placeHolderJson = cleverTapHelper.getConfig("25");
                    if (data.containsKey("app_feature_id")) {
                        String moduleId = data.getString("app_feature_id");
                        if (!TextUtils.isEmpty(moduleId)) {
                            String categoryKey = "Category25" + moduleId;
                            // A non-empty app_feature_id replaces the config above with that
                            // feature's config. If that text is not valid JSON, the exception
                            // reaches the outer catch, so no reply is sent for this request.
                            placeHolderJson = new JSONObject(cleverTapHelper.getFeatureConfig(moduleId));
                        }
                    }

                    if (placeHolderJson != null) {
                        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
                        String layoutId = "";
                        if (!placeHolderJson.isNull("layout_id")) {
                            layoutId = placeHolderJson.getString("layout_id");
                        }
                        // Layout "34" clears the stored category_json before the elements are
                        // read.
                        if (layoutId.equalsIgnoreCase("34")) {
                            preferenceHelper.putString(mContext, mContext.getPackageName(), "category_json", "");
                        }
                        // If any level of elements_json/configuration/arrangement is missing, the
                        // array stays empty and configJsonObject stays null. Both are still passed
                        // on below.
                        JSONArray element_array = new JSONArray();
                        JSONObject configJsonObject = null;
                        try {
                            configJsonObject = placeHolderJson.getJSONObject("elements_json").getJSONObject("configuration");
                            element_array = configJsonObject.getJSONArray("arrangement");
                        } catch (Exception e) {

                        }
                        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                        ArrayList<LayoutModel> categoryElementsList = dynamicLayoutUtility.getCategoryElementsList(mContext, element_array, "-1");
                        categoryBundle.putParcelableArrayList(mContext.getString(StringResources.list), categoryElementsList);
                        CategoryConfigModel categoryThemeConfig = dynamicLayoutUtility.getCategoryThemeConfig(configJsonObject, null);
                        // The theme entry is added only when a config was produced, so receivers
                        // must handle the key being absent.
                        if (categoryThemeConfig != null) {
                            categoryBundle.putParcelable(mContext.getString(StringResources.tag_details), categoryThemeConfig);
                        }
                    }
                }
                // TAG and status are set on both the list and no-list paths, after any list
                // entries.
                categoryBundle.putString("TAG", mContext.getString(StringResources.config));
                categoryBundle.putBoolean("REQUEST_STATUS", true);
                response.setData(categoryBundle);
                msg.replyTo.send(response);

            } else if (requestTag.equals(mContext.getResources().getString(StringResources.more_page))) {
                Message response = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", mContext.getString(StringResources.config));
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Defaults when the preference is unset: contact us and show love are shown, the
                // webview type is "external", and both currency flags are off.
                boolean showContactUs = preferences.getBoolean(mContext.getString(StringResources.tag_showContactUs), true);
                boolean show_love = preferences.getBoolean(mContext.getString(StringResources.tag_show_love), true);
                bundle.putBoolean(mContext.getString(StringResources.is_show_your_love), show_love);
                bundle.putString(mContext.getString(StringResources.tag_more_webview_type), preferences.getString
                        (mContext.getString(StringResources.tag_more_webview_type), "external"));
                boolean multi_currency = preferences.getBoolean(mContext.getString(StringResources.tag_multi_currency), false);
                bundle.putBoolean(mContext.getString(StringResources.tag_multi_currency), multi_currency);
                boolean shopify_currency = preferences.getBoolean(mContext.getString(StringResources.tag_shopify_currency), false);
                bundle.putBoolean(mContext.getString(StringResources.tag_shopify_currency), shopify_currency);
                // The currency list is sent only when multi currency is on. Otherwise the key is
                // absent.
                if (multi_currency)
                    bundle.putString(mContext.getString(StringResources.tag_multi_currency_list), preferences.getString(mContext.getString(StringResources.tag_multi_currency_list), ""));
                bundle.putBoolean(mContext.getString(StringResources.tag_multi_lang), AppConfig.MultiLanguage.enabled);
                if (AppConfig.MultiLanguage.enabled) {
                    String languageObj = "";
                    boolean is_multi_language_json_empty = TextUtils.isEmpty(languageObj);
                    if (!is_multi_language_json_empty) {
                        try {
                            JSONObject jsonObject = new JSONObject(languageObj);
                            if (!jsonObject.isNull("languages")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("languages");
                                if (jsonArray.length() > 0) {
                                    bundle.putString(mContext.getString(StringResources.tag_multi_lang_list), jsonArray.toString());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                // A missing title defaults to "". That is not "null", so an empty title is still
                // put into the bundle.
                String moreTitle = preferences.getString(mContext.getString(StringResources.tag_more_title), "");
                String infoTitle = preferences.getString(mContext.getString(StringResources.tag_info_title), "");
                String showLoveTitle = preferences.getString(mContext.getString(StringResources.tag_show_love_title), "");
                String contactUsTitle = preferences.getString(mContext.getString(StringResources.tag_showContactUs_title), "");
                // titles stored as the text "null" are skipped
                if (moreTitle != null && !moreTitle.equalsIgnoreCase("null")) {
                    bundle.putString(mContext.getString(StringResources.tag_more_title), moreTitle);
                }
                if (infoTitle != null && !infoTitle.equalsIgnoreCase("null")) {
                    bundle.putString(mContext.getString(StringResources.tag_info_title), infoTitle);
                }
                if (showLoveTitle != null && !showLoveTitle.equalsIgnoreCase("null")) {
                    bundle.putString(mContext.getString(StringResources.tag_show_love_title), showLoveTitle);
                }
                if (contactUsTitle != null && !contactUsTitle.equalsIgnoreCase("null")) {
                    bundle.putString(mContext.getString(StringResources.tag_showContactUs_title), contactUsTitle);
                }
                bundle.putBoolean(mContext.getString(StringResources.is_contact_us), showContactUs);
                bundle.putBoolean("REQUEST_STATUS", true);
                response.setData(bundle);
                msg.replyTo.send(response);
            } else if (requestTag.equals(mContext.getResources().getString(StringResources.cart))) {
                Message response = Message.obtain(null, msg.what);
                Bundle cartBundle = new Bundle();
                cartBundle.putString("TAG", mContext.getString(StringResources.config));
                // Without a shop cart config, the reply holds only TAG, REQUEST_STATUS and
                // coupon=false.
                JSONObject cartJsonObject = CleverTapHelper.getInstance(mContext.getApplicationContext()).getConfig(mContext.getString(StringResources.config_shop_cart));

                if (cartJsonObject != null) {
                    try {
                        Exception exception;
                        // Missing elements_json or integrations is swallowed here and leaves the
                        // bundle without a title or lists.
                        JSONObject elements_json = cartJsonObject.getJSONObject("elements_json");
                        JSONObject configuration = elements_json.getJSONObject("integrations");

                        try {
                            if (configuration.has("name")) {
                                cartBundle.putString(mContext.getResources().getString(StringResources.title), configuration.getString("name"));
                            }
                            JSONArray cartArrangementJsonArray = configuration.getJSONArray("arrangement");
                            ArrayList<IntegrationsModel> integrations = new ArrayList<IntegrationsModel>();
                            for (int i = 0; i < cartArrangementJsonArray.length(); i++) {
                                JSONObject arrangementObject = cartArrangementJsonArray.getJSONObject(i);
                                String arrangementType = arrangementObject.getString("type");
                                // Entries are processed in arrangement order, and the list keeps
                                // that order.
                                switch (arrangementType) {
                                    case "note_attributes":
                                        // Every note attribute becomes a model. "required" is
                                        // optional, but "type" must exist or parsing stops here.
                                        JSONArray attributes = arrangementObject.getJSONArray("integrations");
                                        for (int j = 0; j < attributes.length(); j++) {
                                            IntegrationsModel model = new IntegrationsModel();
                                            JSONObject attribute = attributes.getJSONObject(j);
                                            if (attribute.has("required")) {
                                                boolean required = attribute.getBoolean("required");
                                                model.setRequired(required);
                                            }
                                            String attributeType = attribute.getString("type");
                                            model.setType(attributeType);
                                            // For local delivery, the id comes from "name". The
                                            // time slot URL is attached only when both
                                            // time_slot_api and its url exist.
                                            if (attributeType.equals("local_delivery")) {
                                                if (attribute.has("time_slot_api")) {
                                                    JSONObject time_slot_api = attribute.getJSONObject("time_slot_api");
                                                    if (time_slot_api.has("url")) {
                                                        CartLocalDeliveryModel slotModel = new CartLocalDeliveryModel();
                                                        slotModel.setUrl(time_slot_api.getString("url"));
                                                        model.setDetailsObject(slotModel);
                                                    }
                                                }
                                                model.setId(attribute.getString("name"));
                                            }
                                            integrations.add(model);
                                        }
                                        break;
                                    default:
                                        IntegrationsModel model = new IntegrationsModel();
                                        // "show" must be present. Hidden entries are dropped, and
                                        // every shown entry must have a "label".
                                        if (arrangementObject.getBoolean("show")) {
                                            if (arrangementObject.has("required")) {
                                                boolean required = arrangementObject.getBoolean("required");
                                                model.setRequired(required);
                                            }
                                            model.setType(arrangementType);
                                            switch (arrangementType) {
                                                case "text":
                                                    // Text fields default to 3 lines when no_of_lines is
                                                    // absent.
                                                    int line_size = 3;
                                                    if (arrangementObject.has("no_of_lines"))
                                                        line_size = arrangementObject.getInt("no_of_lines");
                                                    model.setDetailsObject(line_size);
                                                    break;
                                                case "checkbox":
                                                    if (arrangementObject.has("attribute_value"))
                                                        model.setDefault_values(arrangementObject.getString("attribute_value"));
                                                    if (arrangementObject.has("attribute_id"))
                                                        model.setId(arrangementObject.getString("attribute_id"));
                                                    if (arrangementObject.has("error_message"))
                                                        model.setError_message(arrangementObject.getString("error_message"));
                                                    break;
                                            }
                                            model.setLabel(arrangementObject.getString("label"));
                                            integrations.add(model);
                                        }


                                        break;
                                }
                            }
                            if (AppConfig.LimeSpot.enabled) {
                                if (configuration.has("limespot")) {
                                    ArrayList<IntegrationsModel> integrationsModels = new ArrayList<IntegrationsModel>();
                                    JSONArray limeSpotArray = configuration.getJSONObject("limespot").getJSONArray("arrangement");
                                    for (int i = 0; i < limeSpotArray.length(); i++) {
                                        JSONObject jsonObject = limeSpotArray.getJSONObject(i);
                                        boolean show = jsonObject.getBoolean("show");
                                        // Entries with a null type are skipped. Shown entries
                                        // still need a "label".
                                        if (show && !jsonObject.isNull("type")) {
                                            IntegrationsModel model = new IntegrationsModel();
                                            model.setType(jsonObject.getString("type"));
                                            model.setLabel(jsonObject.getString("label"));
                                            integrationsModels.add(model);
                                        }
                                    }
                                    // Empty lists are not put, so receivers see a missing key
                                    // rather than an empty list.
                                    if (integrationsModels.size() > 0) {
                                        cartBundle.putSerializable(mContext.getString(StringResources.footer_integrations), integrationsModels);
                                    }
                                }
                            }
                            // The lists are put only after both the arrangement loop and the
                            // LimeSpot block finish. An exception in either block skips this put,
                            // so the reply then carries no integrations list even if some models
                            // were already built.
                            if (integrations.size() > 0) {
                                cartBundle.putSerializable(mContext.getString(StringResources.integrations), integrations);
                            }
                        } catch (Exception e) {
                            exception = e;
                            exception.getMessage();
                        }
                    } catch (Exception e) {

                    }
                }
                cartBundle.putBoolean("REQUEST_STATUS", true);
                // The coupon flag is always false in this reply.
                cartBundle.putBoolean(mContext.getResources().getString(StringResources.coupon), false);
                response.setData(cartBundle);
                msg.replyTo.send(response);

            } else if (requestTag.equals(mContext.getResources().getString(StringResources.tag_analytics_pdp))) {
                // Unlike most branches, this reply carries no TAG entry.
                Message response = Message.obtain(null, msg.what);
                Bundle analyticsBundle = new Bundle();
                JSONObject pdp_json = new JSONObject();
                analyticsBundle.putBoolean("REQUEST_STATUS", true);

                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Defaults when unset: shipping charges, more section and buy now are shown, and
                // video is off.
                boolean shownShippingCharges = preferences.getBoolean(mContext.getString(StringResources.tag_displayShppingCharges), true);
                boolean is_more_section = preferences.getBoolean(mContext.getString(StringResources.tag_moreInfoFromPDP), true);
                boolean show_buy_now = preferences.getBoolean(mContext.getString(StringResources.show_buy_now), true);
                boolean isShowVideoEnable = preferences.getBoolean(mContext.getString(StringResources.show_video), false);
                pdp_json.put(mContext.getString(StringResources.show_video), isShowVideoEnable);
                pdp_json.put(mContext.getString(StringResources.shipping_charge), shownShippingCharges);
                pdp_json.put(mContext.getString(StringResources.is_more_section), is_more_section);
                pdp_json.put(mContext.getString(StringResources.show_buy_now), show_buy_now);
                ArrayList<IntegrationsModel> integrationsArrayList = new ArrayList<IntegrationsModel>();

                // Each PDP section reads its own preference, keyed by the PDP tag's resource
                // string plus a suffix: "scripts", "LIMESPOT", "reviews" or "quantity_selector".
                String pdpScripts = preferences.getString(mContext.getString(StringResources.tag_analytics_pdp) + "scripts", "");
                boolean is_scripts_empty = TextUtils.isEmpty(pdpScripts);
                // The four sections below each have their own try and add to one shared list, in
                // this order: webviews, LimeSpot, reviews, quantity selector. A bad entry stops
                // only the rest of its own section. For example, if the third webview lacks
                // "link", the first two stay in the list and the later sections still run.
                if (!is_scripts_empty) {
                    try {
                        JSONObject webviewObject = new JSONObject(pdpScripts);
                        if (!webviewObject.isNull("webviews")) {
                            JSONArray webViewJSONArray = webviewObject.getJSONArray("webviews");
                            if (webViewJSONArray != null && webViewJSONArray.length() > 0) {
                                for (int i = 0; i < webViewJSONArray.length(); i++) {
                                    JSONObject jsonObject = webViewJSONArray.getJSONObject(i);
                                    // Each webview needs "show", "link" and "position". A missing
                                    // one ends this section at that entry.
                                    boolean show = jsonObject.getBoolean("show");
                                    if (show) {
                                        IntegrationsModel integrationsModel = new IntegrationsModel();
                                        integrationsModel.setType("webview");
                                        integrationsModel.setValue(jsonObject.getString("link"));
                                        integrationsModel.setPosition(jsonObject.getString("position"));
                                        integrationsArrayList.add(integrationsModel);
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {

                    }
                }

                if (AppConfig.LimeSpot.enabled) {
                    String pdpLimeSpotValues = preferences.getString(mContext.getString(StringResources.tag_analytics_pdp) + "LIMESPOT", "");
                    boolean isPdpLimeSpot = TextUtils.isEmpty(pdpLimeSpotValues);
                    if (!isPdpLimeSpot) {
                        try {
                            JSONObject jsonObject = new JSONObject(pdpLimeSpotValues);
                            if (!jsonObject.isNull("arrangement")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("arrangement");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        boolean show = jsonObject1.getBoolean("show");
                                        if (show) {
                                            IntegrationsModel integrationsModel = new IntegrationsModel();
                                            // LimeSpot entries always go below the description,
                                            // whatever the stored data says.
                                            integrationsModel.setPosition("below_description");
                                            integrationsModel.setType(jsonObject1.getString("type"));
                                            integrationsModel.setLabel(jsonObject1.getString("label"));
                                            integrationsArrayList.add(integrationsModel);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                String pdpReviewValues = preferences.getString(mContext.getString(StringResources.tag_analytics_pdp) + "reviews", "");

                boolean isPdpReview = TextUtils.isEmpty(pdpReviewValues);
                if (!isPdpReview) {
                    try {
                        JSONObject jsonObject = new JSONObject(pdpReviewValues);
                        // Reviews are added only when "show" is present and true. The review
                        // "type" becomes the model id.
                        if (!jsonObject.isNull("show")) {
                            boolean show = jsonObject.getBoolean("show");
                            if (show) {
                                IntegrationsModel integrationsModel = new IntegrationsModel();
                                integrationsModel.setType("reviews");
                                integrationsModel.setId(jsonObject.getString("type"));
                                integrationsModel.setPosition("below_description");
                                integrationsArrayList.add(integrationsModel);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                String quantityValues = preferences.getString(mContext.getString(StringResources.tag_analytics_pdp) + "quantity_selector", "");

                boolean isQuantity = TextUtils.isEmpty(quantityValues);
                if (!isQuantity) {
                    try {
                        JSONObject jsonObject = new JSONObject(quantityValues);
                        // A missing "show" throws and is swallowed, so the quantity selector is
                        // left out.
                        boolean show = jsonObject.getBoolean("show");
                        if (show) {
                            IntegrationsModel integrationsModel = new IntegrationsModel();

                            integrationsModel.setType("quantity_selector");
                            integrationsArrayList.add(integrationsModel);
                        }
                    } catch (Exception e) {

                    }
                }
                // The list is put only if at least one section added an entry.
                if (integrationsArrayList.size() > 0) {
                    analyticsBundle.putSerializable(mContext.getResources().getString(StringResources.integrations), integrationsArrayList);
                }
                // The display flags travel as a JSON string under the config key, not as separate
                // bundle booleans.
                analyticsBundle.putString(mContext.getString(StringResources.config), pdp_json.toString());
                response.setData(analyticsBundle);
                msg.replyTo.send(response);
            } else if (requestTag.equals(mContext.getResources().getString(StringResources.search))) {
                Message response = Message.obtain(null, msg.what);
                Bundle searchBundle = new Bundle();
                searchBundle.putString("TAG", mContext.getString(StringResources.config));
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // The key is the integrations resource string followed by the search resource
                // string.
                String integrationJson = preferences.getString(mContext.getString(StringResources.integrations) + mContext.getString(StringResources.search), "");
                boolean isIntegrationEmpty = TextUtils.isEmpty(integrationJson);
                if (!isIntegrationEmpty) {
                    try {
                        JSONObject integrationObject = new JSONObject(integrationJson);
                        if (integrationObject.has("searchanise")) {
                            JSONObject searchObject = integrationObject.getJSONObject("searchanise");
                            boolean isSearchAnise = searchObject.getBoolean("enabled");
                            if (isSearchAnise) {
                                // The searchanise model is added only when it is enabled and has a
                                // non-null url. It is put as a single model, not a list.
                                if (!searchObject.isNull("url")) {
                                    IntegrationsModel integrationsModel = new IntegrationsModel();
                                    integrationsModel.setType("searchanise");
                                    integrationsModel.setDetailsObject(searchObject.getString("url"));
                                    searchBundle.putSerializable(mContext.getString(StringResources.integrations), integrationsModel);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                // app_feature_id is always present in the reply, as "" when it was never stored.
                searchBundle.putString("app_feature_id",
                        preferences.getString(mContext.getString(StringResources.search) + "app_feature_id", ""));


                searchBundle.putBoolean("REQUEST_STATUS", true);
                response.setData(searchBundle);
                msg.replyTo.send(response);

            } else if (requestTag.equals(mContext.getResources().getString(StringResources.tag_analytics_checkout))) {
                Message response = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                JSONObject analyticsCheckout = new JSONObject();
                // This reply carries no TAG entry.
                bundle.putBoolean("REQUEST_STATUS", true);
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                if (AppConfig.LimeSpot.enabled) {
                    String limeSpotJson = preferences.getString(mContext.getString(StringResources.tag_analytics_checkout) + "LIMESPOT", "");
                    boolean isLimeSpotJsonEmpty = TextUtils.isEmpty(limeSpotJson);
                    if (!isLimeSpotJsonEmpty) {
                        try {
                            JSONObject jsonObject = new JSONObject(limeSpotJson);
                            if (!jsonObject.isNull("arrangement")) {
                                JSONArray integrationsJsonArray = jsonObject.getJSONArray("arrangement");
                                if (integrationsJsonArray != null && integrationsJsonArray.length() > 0) {
                                    ArrayList<IntegrationsModel> integrations = new ArrayList<IntegrationsModel>();
                                    for (int i = 0; i < integrationsJsonArray.length(); i++) {
                                        JSONObject arrangementObject = integrationsJsonArray.getJSONObject(i);
                                        // Each entry needs "show", and shown entries need "type"
                                        // and "label". Any missing one drops the whole LimeSpot
                                        // list, because the list is put only after the loop.
                                        boolean showArrangementObject = arrangementObject.getBoolean("show");
                                        if (showArrangementObject) {
                                            IntegrationsModel integrationsModel = new IntegrationsModel();
                                            integrationsModel.setType(arrangementObject.getString("type"));
                                            integrationsModel.setLabel(arrangementObject.getString("label"));
                                            integrations.add(integrationsModel);
                                        }
                                    }
                                    if (integrations.size() > 0) {
                                        bundle.putSerializable(mContext.getResources().getString(StringResources.integrations), integrations);
                                    }
                                }

                            }

                        } catch (Exception e) {

                        }
                    }
                }
                // Nothing is added to analyticsCheckout, so this value is always the text "{}".
                bundle.putString(mContext.getString(StringResources.config), analyticsCheckout.toString());

                response.setData(bundle);
                msg.replyTo.send(response);
            }
        } catch (Exception e) {
            // Any exception not caught inside a branch, including a failed send or a null replyTo,
            // ends here and is reported. The requester then gets no reply at all, because every
            // branch sends only as its last step.
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", RequestHandler.this.getClass().getSimpleName()).execute();
        }
    }


}
