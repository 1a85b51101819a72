/*
 * Keeps the shop's backend configuration and the signed-in customer's details in Android
 * SharedPreferences, and hands them back to the rest of the app through one process-wide instance
 * built by getInstance. Two preference files are used: one named after the package for store
 * credentials and screen settings, filled mainly by storeEcomm from the backend JSON, and
 * USER_BASIC_DETAILS for the customer, which logoutLocally wipes. storeEcomm also sets static
 * AppConfig fields, starts background fetches whose callbacks write back into the package file,
 * and ends by initializing the buy client. getInstance must run before any other method, because
 * every method reads the static context and preferences it sets. Smaller helpers build request
 * URLs, order products by id, find variants and hash strings.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.config.ImageAutomatorConfigLoader;
import ecommerce.plobalapps.shopify.config.SwatchKingConfigLoader;
import ecommerce.plobalapps.shopify.api.download.ContentDownloader;
import ecommerce.plobalapps.shopify.data.customer.CustomerData;
import ecommerce.plobalapps.shopify.parser.ImageParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppFeatureHelper;
import plobalapps.android.baselib.utils.AppLogger;
import plobalapps.android.baselib.utils.AppSession;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ReportConstants;

public class Utility {
    /**
     * Keys inside the USER_BASIC_DETAILS file. CUSTOMEROBJECT holds the whole customer as Gson
     * JSON and CUSTOMERTOKEN holds its token serialized on its own; storeUserDetails writes both.
     */
    public static final String CUSTOMEROBJECT = "CUSTOMERNEWOBJECT";
    public static final String CUSTOMERTOKEN = "CUSTOMERNEWTOKEN";
    public static final String EMAIL = "EMAIL";
    public static final String FIRSTNAME = "FIRSTNAME";
    public static final String ID = "ID";
    public static final String LASTNAME = "LASTNAME";
    /**
     * Name of the second preference file, the one for the customer. Every store or get method here
     * with user or key-value in its name uses it, and logoutLocally clears all of it at once.
     */
    public static final String USER_BASIC_DETAILS = "user_new_basic_details";
    /**
     * Key under which storeRenewDays keeps half of the token's remaining days, as text.
     */
    public static final String RENEW_DAYS = "renew_days";
    private static final String TAG = Utility.class.getSimpleName();
    /**
     * The package-named preference file with credentials and settings. It is assigned only in
     * getInstance, together with the instance, and stays null until then.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * The single instance. It is created lazily by the first getInstance call and reused
     * afterwards.
     */
    private static Utility utility = null;
    /**
     * Application context taken from the first caller, so the singleton never holds an Activity.
     * It is used for string resources and for opening every preference file.
     */
    private static Context myContext;

    private Utility() {
    }

    /**
     * Builds the instance on the first call only; the context passed on any later call is ignored.
     * All other methods depend on the static fields set here, so this call must come first.
     */
    public static Utility getInstance(Context context) {
        if (utility == null) {
            myContext = context.getApplicationContext();
            utility = new Utility();
            sharedPreferences = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
        }

        return utility;
    }

    /**
     * True only when the api key, the token and the shop url are all non-empty. storeEcomm fills
     * these three and clearEcomData blanks them.
     */
    public boolean isEcomDataAvailable() {
        boolean ecomData = true;
        if (TextUtils.isEmpty(getApp_api_key()) || TextUtils.isEmpty(getApp_token())
                || TextUtils.isEmpty(getShop_url()))
            ecomData = false;

        return ecomData;
    }

    public void clearEcomData() {
        SharedPreferences.Editor edt = sharedPreferences.edit();
        // Writes empty strings rather than removing the keys. The getters return "" either way,
        // and isEcomDataAvailable then reports false.
        edt.putString("app_api_key", "");
        edt.putString("app_token", "");
        edt.putString("shop_url", "");
        edt.commit();
    }

    /**
     * True when the session holds at least one banner or at least one promo. The two empty lists
     * created first are replaced by whatever the session returns.
     */
    public boolean isBannerPresent() {
        AppSession appSession = AppSession.getInstance(myContext);
        boolean isPresent = false;

        ArrayList<BannerModel> banners = new ArrayList<>();
        ArrayList<BannerModel> promoList = new ArrayList<>();
        banners = appSession.getBannerList();
        promoList = appSession.getPromoList();

        if ((banners.size() > 0) || (promoList.size() > 0)) {
            isPresent = true;
        }
        return isPresent;
    }

    /**
     * Writes the customer into USER_BASIC_DETAILS and saves everything in one commit. The id
     * passes through String.valueOf, so a null id is stored as the text "null", which
     * IsUserLoggedIn then reads as a signed-in user.
     */
    public void storeUserDetails(String id, Date dob, String email, String fname, String lname, String tags, CustomerData customer) {
        SharedPreferences.Editor editor = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE).edit();


        editor.putString(ID, String.valueOf(id));
        editor.putString(EMAIL, email);
        editor.putString(FIRSTNAME, fname);
        if (!TextUtils.isEmpty(tags)) {
            Base64.encodeToString(tags.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        }
        editor.putString(LASTNAME, lname);
        // Gson serializes the whole customer to JSON. The token is serialized a second time under
        // CUSTOMERTOKEN, which gives a copy that can be read without parsing the customer.
        Gson gson = new Gson();
        String str = gson.toJson(customer);
        editor.putString(CUSTOMEROBJECT, str);
        String customerInfo = gson.toJson(customer.token);
        editor.putString(CUSTOMERTOKEN, customerInfo);

        // commit writes synchronously and returns only after the file is saved, unlike apply.
        editor.commit();
    }


    /**
     * Clears every key in USER_BASIC_DETAILS. This includes values from storeKeyValuePair,
     * storeUserDetailsByKeyValuePair and storeRenewDays, because they share the file. It then
     * resets the in-memory image state.
     */
    public void logoutLocally() {
        SharedPreferences.Editor editor = myContext.getSharedPreferences(
                USER_BASIC_DETAILS, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        clearLocalImageData();
    }

    /**
     * Resets the static image fields in AppConfig; nothing in the preference files changes.
     */
    public void clearLocalImageData() {
        AppConfig.localImages.clear();
        AppConfig.imageLoadState = 1;
        AppConfig.imageRetryCount = 0;
    }

    /**
     * Prefers the customer account value from the in-memory config. When that is empty it falls
     * back to the client_basic_details file, and it returns an empty string when neither has a
     * value.
     */
    public String getCustomerAccountSettings() {
        String customerAccountSettings = "";
        if (TextUtils.isEmpty(AppConfig.config.getCustomer_account())) {
            SharedPreferences mPref = myContext.getSharedPreferences(
                    "client_basic_details", Context.MODE_PRIVATE);
            // The contains check guards the read, so a missing key keeps the empty default.
            if (mPref.contains(myContext.getString(R.string.customer_account))) {
                customerAccountSettings = mPref.getString(
                        myContext.getString(R.string.customer_account), "");
            }
        } else
            customerAccountSettings = AppConfig.config.getCustomer_account();

        return customerAccountSettings;
    }

    /**
     * Stores one string in USER_BASIC_DETAILS and commits. A failure is reported rather than
     * thrown. It behaves the same as storeUserDetailsByKeyValuePair, so keys stored here share a
     * namespace with ID, EMAIL and the other customer fields.
     */
    public void storeKeyValuePair(String key, String value) {
        try {
            SharedPreferences.Editor editor = myContext.getSharedPreferences(
                    USER_BASIC_DETAILS, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns the string stored under key in USER_BASIC_DETAILS, or an empty string when the key
     * is absent. If the key holds a non-string value, getString throws ClassCastException.
     */
    public String getKeyValuePair(String key) {
        SharedPreferences mPref = myContext.getSharedPreferences(
                USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        String clientRes = "";
        if (mPref.contains(key))
            clientRes = mPref.getString(key, clientRes);

        return clientRes;
    }

    /**
     * Copies the store's backend configuration into the package-named preferences file, and the
     * app's details (app_id, name, android_pay_key, menu_type, is_deep_linking_enable, image_config,
     * language) into AppConfig.appData. A missing
     * "app_api_key", "app_token", "shop_name" or "shop_url" throws, which skips everything after
     * it: the error is reported and initializeBuyClient never runs. Inside "settings", most keys
     * follow a pattern: store when present, remove when absent, so a value dropped from the
     * backend also disappears locally. Keys that are only ever put, never removed, keep their
     * value from an earlier call when they vanish from the payload.
     */
    public void storeEcomm(JSONObject jsonObject) {
        try {
            // These stay empty unless the payload has them. Later in this method the native
            // profile, native login, native buy-now, native checkout, web checkout and track-order
            // switches are forced to false whenever either value is empty.
            String sdk_app_id = "";
            String sdk_api_key = "";
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // getString throws on a missing key, unlike the optString calls further down. Changes
            // queued in the editor before such a throw are never committed, because the commit
            // comes much later.
            editor.putString("app_api_key", jsonObject.getString("app_api_key"));
            editor.putString("app_token",
                    jsonObject.getString("app_token"));
            if (jsonObject.has("sdk_app_id")) {
                sdk_app_id = jsonObject.getString("sdk_app_id");
            }

            if (jsonObject.has("sdk_api_key")) {
                sdk_api_key = jsonObject.getString("sdk_api_key");
            }
            // Both values are always written, so a payload without these keys clears whatever an
            // earlier call stored.
            editor.putString("sdk_app_id", sdk_app_id);
            editor.putString("sdk_api_key", sdk_api_key);


            editor.putString("shop_name",
                    jsonObject.getString("shop_name"));
            editor.putString("shop_url",
                    jsonObject.getString("shop_url"));
            // The proxy URL is only put, never removed, so an older value stays when this key
            // disappears. getURL builds every proxy request from it.
            if (jsonObject.has("proxy_url"))
                editor.putString("proxy_url",
                        jsonObject.getString("proxy_url"));
            // The whole document, where AppFeatureHelper looks the app's features and settings up.
            editor.putString("app_config", jsonObject.toString());
            // The app's details, where the library and the app read them (AppConfig.appData).
            AppConfig.AppData appData = AppConfig.appData;
            // optString and optBoolean give "" and false for absent keys. These fields are
            // therefore overwritten on every call and never keep a value from an earlier payload.
            appData.app_id = jsonObject.optString("app_id");
            appData.name = jsonObject.optString("name");
            appData.android_pay_key = jsonObject.optString("android_pay_key");
            appData.menu_type = jsonObject.optString("menu_type");
            appData.is_deep_linking_enable = jsonObject.optBoolean("is_deep_linking_enable");
            // getString returns the JSON text of a nested object, and Gson maps that text onto the
            // model. An absent key sets the field to null.
            appData.imageConfigModel = jsonObject.has("image_config") ? new Gson().fromJson(
                    jsonObject.getString("image_config"), ImageConfigModel.class) : null;
            // The language block is handled the same way: parsed into the language model when
            // present, null otherwise.
            appData.selectedLanguage = jsonObject.has("language") ? new Gson().fromJson(
                    jsonObject.getString("language"), AppConfig.LanguageModel.class) : null;

            // Both limits are reset to -1 on every call. They are replaced only when
            // home.banner.limit or home.promo.limit is present further down.
            editor.putInt(myContext.getString(R.string.tag_banner_limit), -1);
            editor.putInt(myContext.getString(R.string.tag_promo_limit), -1);
            // This runs before the settings block, so it happens whether or not the payload has
            // settings.
            pullNotificationsRequest();
            if (jsonObject.has("settings")) {
                // settings must be an object. This read sits outside the inner try, so a
                // non-object value throws to the outer catch, which reports the error; nothing is
                // committed and the buy client is not initialized.
                JSONObject settings = jsonObject
                        .getJSONObject("settings");
                // errors while reading the settings are reported and the editor is still committed
                try {
                    // sdk_cache is a nested object whose enabled flag is copied. A missing object
                    // or a missing flag removes the key, and isSDKCacheEnable then reports false.
                    if (settings.has("sdk_cache")) {
                        JSONObject obj = settings.getJSONObject("sdk_cache");
                        if (obj.has("enabled")) {
                            editor.putBoolean("sdk_cache", obj.getBoolean("enabled"));
                        } else {
                            editor.remove("sdk_cache");
                        }
                    } else {
                        editor.remove("sdk_cache");
                    }


                    // One navigation drawer block is picked, using the drawer version that an
                    // earlier call saved.
                    if (settings.has("drawer_v2") ||
                            settings.has("drawer_v3") || settings.has("drawer")) { // Navigation drawer
                        // drawer_version comes from an earlier save. This method only writes back
                        // the same v2 or v3 value it read, or "drawer". So the v3 and v2 branches
                        // run only when an earlier write already set that version. On a first run,
                        // with an empty value, the plain drawer block is used.
                        String drawerVersion = sharedPreferences.getString("drawer_version", "");
                        if (!TextUtils.isEmpty(drawerVersion) && drawerVersion.equalsIgnoreCase("drawer_v3")
                                && settings.has("drawer_v3")) {
                            JSONObject drawerObj = settings.getJSONObject("drawer_v3");
                            ///checking for the theme
                            if (AppConfig.config.getMenuThemeModel() != null && AppConfig.config.getMenuThemeModel().getDrawer()) {
                                if (drawerObj.has("arrangement")) {
                                    editor.putString("drawer_arrangement",
                                            drawerObj.toString());
                                    editor.putString("drawer_version",
                                            "drawer_v3");
                                } else {
                                    editor.remove("drawer_arrangement");
                                }
                            } else {
                                editor.remove("drawer_arrangement");
                            }

                        } else if (!TextUtils.isEmpty(drawerVersion) && drawerVersion.equalsIgnoreCase("drawer_v2")
                                && settings.has("drawer_v2")) {
                            JSONObject drawerObj = settings.getJSONObject("drawer_v2");
                            ///checking for the theme
                            if (AppConfig.config.getMenuThemeModel() != null && AppConfig.config.getMenuThemeModel().getDrawer()) {
                                if (drawerObj.has("arrangement")) {
                                    editor.putString("drawer_arrangement",
                                            drawerObj.toString());
                                    editor.putString("drawer_version",
                                            "drawer_v2");
                                } else {
                                    editor.remove("drawer_arrangement");
                                }
                            } else {
                                editor.remove("drawer_arrangement");
                            }

                        } else {
                            // Reached when the stored version is empty, holds another value, or
                            // names a block the payload lacks. Example: stored "drawer_v3" and a
                            // payload with only "drawer" stores that block and resets the version
                            // to "drawer". If there is no plain block either, nothing changes and
                            // the previous arrangement stays.
                            if (settings.has("drawer")) {
                                JSONObject drawerObjv1 = settings.getJSONObject("drawer");
                                ///checking for the theme
                                if (AppConfig.config.getMenuThemeModel() != null && AppConfig.config.getMenuThemeModel().getDrawer()) {
                                    if (drawerObjv1.has("arrangement")) {
                                        editor.putString("drawer_arrangement",
                                                drawerObjv1.toString());
                                        editor.putString("drawer_version",
                                                "drawer");
                                    } else {
                                        editor.remove("drawer_arrangement");
                                    }
                                } else {
                                    editor.remove("drawer_arrangement");
                                }

                            }
                        }


                    } else {
                        // With no drawer block of any version, the arrangement is dropped but
                        // drawer_version keeps its value.
                        editor.remove("drawer_arrangement");
                    }


                    /////starting home code...
                    if (settings.has("hide_in_mainmenu_v2")) {
                        // The whole object is kept only when it lists app_feature_ids. An object
                        // without them removes the key, just as a missing object does.
                        JSONObject obj = settings.getJSONObject("hide_in_mainmenu_v2");
                        if (obj.has("app_feature_ids")) {
                            editor.putString("hide_in_mainmenu_v2", obj.toString());
                        } else {
                            editor.remove("hide_in_mainmenu_v2");
                        }

                    } else {
                        editor.remove("hide_in_mainmenu_v2");
                    }

                    // Home keys are only ever put, so a value the backend drops keeps its old
                    // setting. banner and promo each need a show flag. getBoolean throws when it
                    // is missing, and the shared catch then skips every later section.
                    if (settings.has("home")) { //Home screen
                        JSONObject homeObj = settings.getJSONObject("home");
                        if (homeObj.has("banner")) {
                            JSONObject banner = homeObj.getJSONObject("banner");
                            editor.putBoolean(myContext.getString(R.string.tag_show_banner_images_on_home),
                                    banner.getBoolean("show"));
                            if (banner.has("limit")) {
                                editor.putInt(myContext.getString(R.string.tag_banner_limit),
                                        banner.getInt("limit"));
                            }
                        }
                        if (homeObj.has("promo")) {
                            JSONObject promo = homeObj.getJSONObject("promo");
                            editor.putBoolean(myContext.getString(R.string.tag_show_promo_images_on_home),
                                    promo.getBoolean("show"));
                            if (promo.has("limit")) {
                                editor.putInt(myContext.getString(R.string.tag_promo_limit),
                                        promo.getInt("limit"));
                            }
                        }
                        // show and label are both required here. collection_id and sort_type are
                        // removed when absent, so stale values from an earlier payload do not
                        // survive.
                        if (homeObj.has("featured_products")) {
                            JSONObject feature_products = homeObj.getJSONObject("featured_products");
                            editor.putBoolean(myContext.getString(R.string.tag_featured_products),
                                    feature_products.getBoolean("show"));
                            editor.putString(myContext.getString(R.string.tag_feature_product_label),
                                    feature_products.getString("label"));

                            if (feature_products.has("collection_id")) {
                                editor.putString(myContext.getString(R.string.tag_feature_collection_id),
                                        feature_products.getString("collection_id"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_feature_collection_id));

                            }

                            if (feature_products.has("sort_type")) {
                                editor.putString(myContext.getString(R.string.tag_feature_collection_sort_type),
                                        feature_products.getString("sort_type"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_feature_collection_sort_type));
                            }
                        }

                        if (homeObj.has("all_products")) {
                            JSONObject all_products = homeObj.getJSONObject("all_products");
                            editor.putBoolean(myContext.getString(R.string.tag_all_products),
                                    all_products.getBoolean("show"));
                            editor.putString(myContext.getString(R.string.tag_all_product_label),
                                    all_products.getString("label"));
                        }

                        // The JSON key and the preference key come from different string
                        // resources, so the same backend field lands under a per-screen preference
                        // name. showOutOfStockProducts reads these with a default of true.
                        if (homeObj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_home),
                                    homeObj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }

                        if (homeObj.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_home),
                                    homeObj.getString(myContext.getString(R.string.product_actions)));
                        }
                    }
                    /* Ending Home Screen...*/


                    //starting category screen.
                    if (settings.has("category")) { //Category screen
                        // The category switches are put-only, and each nested object must carry
                        // show.
                        JSONObject categoryObj = settings.getJSONObject("category");
                        if (categoryObj.has("banner")) {
                            JSONObject obj = categoryObj.getJSONObject("banner");
                            boolean value = obj.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_is_category_banner), value);
                        }
                        if (categoryObj.has("collections")) {
                            JSONObject obj = categoryObj.getJSONObject("collections");
                            boolean value = obj.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_is_category), value);
                        }
                    }
                    /////ending category screen code


                    ///starting account screen code
                    if (settings.has("account")) {
                        // Account settings. my_account is put-only and needs show.
                        JSONObject accountObj = settings.getJSONObject("account");
                        if (accountObj.has("my_account")) {
                            JSONObject obj = accountObj.getJSONObject("my_account");
                            boolean value = obj.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_my_account_show), value);
                        }

                        // Any favourites object turns the favourites switch on; this method never
                        // turns it off. hide_addtocart is stored inverted under "account" plus the
                        // add-to-cart resource name, so hide true stores false. isNull covers both
                        // an absent key and JSON null, and either one removes the key.
                        if (accountObj.has("favourites")) {
                            JSONObject obj = accountObj.getJSONObject("favourites");
                            if (!obj.isNull("hide_addtocart")) {
                                editor.putBoolean(
                                        "account" + myContext.getString(R.string.product_action_addtocart), !obj.getBoolean("hide_addtocart"));
                            } else {
                                editor.remove(
                                        "account" + myContext.getString(R.string.product_action_addtocart));
                            }

                            editor.putBoolean(myContext.getString(R.string.tag_favourites), true);

                            if (!obj.isNull("delete_after_addtocart")) {
                                editor.putBoolean("delete_after_addtocart", obj.getBoolean("delete_after_addtocart"));
                            } else {
                                editor.remove("delete_after_addtocart");
                            }
                        }

                        // The native profile switch takes the backend value only when both SDK
                        // values are non-empty. Otherwise, and when the key is missing, it is
                        // written as false. If the account section itself is absent, the switch is
                        // left as it was.
                        if (accountObj.has("is_native_my_profile")) {
                            if (TextUtils.isEmpty(sdk_api_key) || TextUtils.isEmpty(sdk_app_id)) {
                                editor.putBoolean(myContext.getString(R.string.tag_isNativeMyProfile),
                                        false);
                            } else {
                                boolean value = accountObj.getBoolean("is_native_my_profile");
                                editor.putBoolean(myContext.getString(R.string.tag_isNativeMyProfile), value);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeMyProfile),
                                    false);
                        }
                        if (accountObj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_account),
                                    accountObj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }
                    }
                    /////ending account screen code

                    if (settings.has("my_orders")) { // My Orders screen
                        // My orders settings. Unlike the sections above, most keys here are
                        // removed when they are missing.
                        JSONObject myOrdersObj = settings.getJSONObject("my_orders");

                        // Layout ids are stored under the my-orders resource name followed by the
                        // field name, for example that name plus "layout_id".
                        if (myOrdersObj.has("layout_id")) {
                            editor.putString(myContext.getString(R.string.tag_source_screen_my_orders)
                                            + "layout_id",
                                    myOrdersObj.getString("layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_source_screen_my_orders)
                                    + "layout_id");
                        }
                        if (myOrdersObj.has("fallback_layout_id")) {
                            editor.putString(myContext.getString(R.string.tag_source_screen_my_orders)
                                            + "fallback_layout_id",
                                    myOrdersObj.getString("fallback_layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_source_screen_my_orders)
                                    + "fallback_layout_id");
                        }

                        // Action lists are stored as JSON text only when they are non-empty. An
                        // empty array removes the key, just as a missing one does.
                        if (myOrdersObj.has("order_actions")) {
                            JSONArray orderActions = myOrdersObj.getJSONArray("order_actions");
                            if (orderActions.length() > 0)
                                editor.putString("order_actions",
                                        orderActions.toString());
                            else
                                editor.remove("order_actions");
                        } else {
                            editor.remove("order_actions");
                        }

                        if (myOrdersObj.has("fulfillment_actions")) {
                            JSONArray fulfillActions = myOrdersObj.getJSONArray("fulfillment_actions");
                            if (fulfillActions.length() > 0)
                                editor.putString("fulfillment_actions",
                                        fulfillActions.toString());
                            else
                                editor.remove("fulfillment_actions");
                        } else {
                            editor.remove("fulfillment_actions");
                        }

                        // tracking is kept whole only when its enabled flag is true. enabled must
                        // be present, or getBoolean throws into the shared catch.
                        if (myOrdersObj.has("tracking")) {
                            JSONObject trackObj = myOrdersObj.getJSONObject("tracking");
                            if (trackObj.getBoolean("enabled"))
                                editor.putString("tracking",
                                        trackObj.toString());
                            else
                                editor.remove("tracking");
                        } else {
                            editor.remove("tracking");
                        }

                        // order_tracking is kept whole with no enabled check.
                        if (myOrdersObj.has("order_tracking")) {
                            JSONObject trackObj = myOrdersObj.getJSONObject("order_tracking");
                            editor.putString("order_tracking",
                                    trackObj.toString());
                        } else {
                            editor.remove("order_tracking");
                        }
                        //Financial status.
                        if (myOrdersObj.has("financial_status")) {
                            // Only true is ever stored for the two status switches. A false show,
                            // a missing show or a missing object all remove the key, so readers
                            // see an absent key rather than false.
                            JSONObject financial_status = myOrdersObj.getJSONObject("financial_status");
                            if (financial_status.has("show") && financial_status.getBoolean("show"))
                                editor.putBoolean("order_financialStatus",
                                        financial_status.getBoolean("show"));
                            else
                                editor.remove("order_financialStatus");
                        } else {
                            editor.remove("order_financialStatus");
                        }
                        //fulfillment status
                        if (myOrdersObj.has("fulfillment_status")) {
                            JSONObject fulfillment_status = myOrdersObj.getJSONObject("fulfillment_status");
                            if (fulfillment_status.has("show") && fulfillment_status.getBoolean("show"))
                                editor.putBoolean("order_fulfillmentStatus",
                                        fulfillment_status.getBoolean("show"));
                            else
                                editor.remove("order_fulfillmentStatus");
                        } else {
                            editor.remove("order_fulfillmentStatus");
                        }

                        if (myOrdersObj.has("reorder")) {
                            JSONObject reorderObj = myOrdersObj.getJSONObject("reorder");
                            if (reorderObj.getBoolean("enabled"))
                                editor.putString("reorder",
                                        reorderObj.toString());
                            else
                                editor.remove("reorder");
                        } else {
                            editor.remove("reorder");
                        }

                        // cancelorder is stored whole whenever it has an enabled key, whether that
                        // key is true or false; the reader gets the full object.
                        if (myOrdersObj.has("cancelorder")) {
                            JSONObject cancelOrderObj = myOrdersObj.getJSONObject("cancelorder");
                            if (cancelOrderObj.has("enabled")) ///sending full object.
                                editor.putString("cancelorder",
                                        cancelOrderObj.toString());
                            else
                                editor.remove("cancelorder");
                        } else {
                            editor.remove("cancelorder");
                        }
                    } else {
                        // Without a my_orders section these eight keys are removed. The two layout
                        // id keys are left as they are.
                        editor.remove("fulfillment_actions");
                        editor.remove("order_actions");
                        editor.remove("tracking");
                        editor.remove("order_tracking");
                        editor.remove("cancelorder");
                        editor.remove("reorder");
                        editor.remove("order_fulfillmentStatus");
                        editor.remove("order_financialStatus");
                    }


                    // Cart settings. When the cart section is missing, none of these keys is
                    // touched.
                    if (settings.has("cart")) {  ///starting cart screen.
                        JSONObject cart = settings.getJSONObject("cart");
                        // isNull is true both for an absent key and for JSON null, and either one
                        // removes sync.
                        if (!cart.isNull("sync")) {
                            // Reading sync as a string and parsing it again accepts both a nested
                            // object and a string holding JSON. Example:
                            // {"sync":"{\"enabled\":true}"} and {"sync":{"enabled":true}} both
                            // store {"enabled":true}. The parsed object must carry enabled.
                            String sync = cart.getString("sync");
                            JSONObject syncObj = new JSONObject(sync);
                            if (syncObj.getBoolean("enabled"))
                                editor.putString("sync",
                                        syncObj.toString());
                            else
                                editor.remove("sync");
                        } else {
                            editor.remove("sync");
                        }

                        if (!cart.isNull("has_discounts_on_cart")) {
                            boolean has_discounts = cart.getBoolean("has_discounts_on_cart");
                            // Stored under the cart_pa_ prefix, separate from the checkout's
                            // plobal_has_discounts key.
                            editor.putBoolean("cart_pa_has_discounts",
                                    has_discounts);

                        } else {
                            editor.remove("cart_pa_has_discounts");
                        }

                        if (!cart.isNull("has_gift_cards")) {
                            boolean has_gift_cards = cart.getBoolean("has_gift_cards");
                            editor.putBoolean("cart_pa_has_gift_cards",
                                    has_gift_cards);
                        } else {
                            editor.remove("cart_pa_has_gift_cards");
                        }

                        /// action_ids for the cart screen.
                        if (cart.has("restricted_action_ids")) {
                            // The ids are kept as one string under the cart analytics resource
                            // name plus restricted_action_ids, and an empty string removes them.
                            // Login's ids use a bare key and the PDP's use a PDP prefix, so the
                            // three never share a key.
                            String ids = cart.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(ids))
                                editor.putString(myContext.getString(R.string.tag_analytics_cart)
                                                + "restricted_action_ids",
                                        ids);
                            else
                                editor.remove(myContext.getString(R.string.tag_analytics_cart)
                                        + "restricted_action_ids");
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_cart) + "restricted_action_ids");
                        }
                    }//Ending cart screen code.
                    // Overflow menu settings. Each entry stores a title and a show switch and is
                    // put-only unless noted.
                    if (settings.has("overflow")) {
                        JSONObject overflowObj = settings.getJSONObject("overflow");
                        // contact_us needs both label and show. Besides those two values, the
                        // whole object is kept under contactUs.
                        if (overflowObj.has("contact_us")) {
                            JSONObject obj = overflowObj.getJSONObject("contact_us");
                            editor.putString(myContext.getString(R.string.tag_showContactUs_title),
                                    obj.getString("label"));
                            boolean value = obj.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_showContactUs), value);
                            editor.putString("contactUs", obj.toString());
                        }


                        if (overflowObj.has("show_love")) {
                            JSONObject obj = overflowObj.getJSONObject("show_love");
                            editor.putString(myContext.getString(R.string.tag_show_love_title),
                                    obj.getString("label"));
                            boolean value = obj.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_show_love), value);
                        }
                        if (overflowObj.has("info")) {
                            JSONObject obj = overflowObj.getJSONObject("info");
                            editor.putString(myContext.getString(R.string.tag_info_title),
                                    obj.getString("label"));
                            boolean value = obj.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_info), value);
                            // The info page's configuration, if any, goes under the info key plus
                            // "settings". It is never removed here.
                            if (obj.has("configuration")) {
                                editor.putString(myContext.getString(R.string.tag_info) + "settings",
                                        obj.getString("configuration"));
                            }
                        }
                        if (overflowObj.has("more")) { //more pages
                            JSONObject obj = overflowObj.getJSONObject("more");
                            editor.putString(myContext.getString(R.string.tag_more_title),
                                    obj.getString("label"));
                            boolean value = obj.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_more), value);
                            // hide_pages is kept as the raw string and removed when missing.
                            if (obj.has("hide_pages")) {
                                editor.putString(myContext.getString(R.string.tag_more) + "hide_pages",
                                        obj.getString("hide_pages"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_more) + "hide_pages");
                            }
                        }
                        // Put-only: an older more_page_configuration stays when this key is
                        // dropped.
                        if (overflowObj.has("configuration"))
                            editor.putString("more_page_configuration", overflowObj.getJSONObject("configuration").toString());

                        if (overflowObj.has("webview_type")) {
                            String webview_type = overflowObj.getString("webview_type");
                            editor.putString(myContext.getString(R.string.tag_more_webview_type),
                                    webview_type);
                        } else {
                            editor.remove(myContext.getString(R.string.tag_more_webview_type));
                        }


                        // Same gating as the native profile switch: false whenever either SDK
                        // value is empty or the key is missing.
                        if (overflowObj.has("is_native_login")) {  //native login button
                            if (TextUtils.isEmpty(sdk_api_key) || TextUtils.isEmpty(sdk_app_id)) {
                                editor.putBoolean(myContext.getString(R.string.tag_isNativeLogin),
                                        false);
                            } else {
                                boolean value = overflowObj.getBoolean("is_native_login");
                                editor.putBoolean(myContext.getString(R.string.tag_isNativeLogin), value);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeLogin),
                                    false);
                        }
                    }//Ending overflow screen code

                    //////starting PDP screen code

                    if (settings.has("pdp")) {
                        // Product detail page settings. Most keys are prefixed with the PDP
                        // analytics resource name.
                        JSONObject pdpObj = settings.getJSONObject("pdp");
                        if (pdpObj.has("more_info")) {          //more info settings
                            JSONObject obj = pdpObj.getJSONObject("more_info");
                            boolean value = obj.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_moreInfoFromPDP), value);
                        }

                        // Only image_zoom_in is read from the theme here; the whole theme is kept
                        // further down.
                        if (pdpObj.has("theme")) {
                            JSONObject obj = pdpObj.getJSONObject("theme");
                            if (obj.has("image_config")) {
                                JSONObject imageObj = obj.getJSONObject("image_config");
                                // A missing or non-integer image_zoom_in throws here and is caught
                                // locally, storing 1 instead. Because the catch is local, the
                                // shared catch does not skip every section after it.
                                try {
                                    editor.putInt("image_zoom_in", imageObj.getInt("image_zoom_in"));
                                } catch (JSONException e) {
                                    editor.putInt("image_zoom_in", 1);///making the by default value .1
                                }
                            }
                        }
                        if (pdpObj.has("cta_type")) {
                            JSONObject ctaObject = pdpObj.getJSONObject("cta_type");
                            editor.putString("cta_type", ctaObject.toString());
                        } else {
                            editor.remove("cta_type");
                        }
                        // Only an auto_play of true stores the flag, as true. A false or missing
                        // auto_play removes it.
                        if (pdpObj.has("video_config")) {
                            JSONObject video = pdpObj.getJSONObject("video_config");
                            if (video.has("auto_play") && video.getBoolean("auto_play")) {
                                editor.putBoolean("video_config", true);
                            } else {
                                editor.remove("video_config");
                            }
                        } else {
                            editor.remove("video_config");
                        }

                        if (pdpObj.has("shipping_charges")) {
                            JSONObject shipping = pdpObj.getJSONObject("shipping_charges");
                            boolean value = shipping.getBoolean("show");
                            editor.putBoolean(myContext.getString(R.string.tag_displayShppingCharges), value);
                        }

                        if (pdpObj.has("is_native_buy_now")) {
                            if (TextUtils.isEmpty(sdk_api_key) || TextUtils.isEmpty(sdk_app_id)) {
                                editor.putBoolean(myContext.getString(R.string.tag_isNativeBuyNow), false);
                            } else {
                                boolean value = pdpObj.getBoolean("is_native_buy_now");
                                editor.putBoolean(myContext.getString(R.string.tag_isNativeBuyNow), value);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeBuyNow), false);
                        }

                        // The description block is kept whole and is put-only.
                        if (pdpObj.has("description")) {
                            JSONObject obj = pdpObj.getJSONObject("description");
                            editor.putString(
                                    myContext.getString(R.string.tag_description), obj.toString());
                        }


                        // A buy_now object without show removes the switch. A missing buy_now
                        // object leaves it as it was.
                        if (pdpObj.has("buy_now")) {
                            JSONObject buy_now = pdpObj.getJSONObject("buy_now");
                            if (buy_now.has("show"))
                                editor.putBoolean(myContext.getString(R.string.show_buy_now),
                                        buy_now.getBoolean("show"));
                            else
                                editor.remove(myContext.getString(R.string.show_buy_now));
                        }


                        /////action ids code for the PDP screen.
                        if (pdpObj.has("restricted_action_ids")) {
                            String ids = pdpObj.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(ids))
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "restricted_action_ids",
                                        ids);
                            else
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "restricted_action_ids");
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "restricted_action_ids");
                        }
                        //// END of Action ids

                        if (pdpObj.has("confirmation_popup")) {
                            String confirmationMsg = pdpObj.getString("confirmation_popup");
                            editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                            + "confirmation_popup",
                                    confirmationMsg);
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                    + "confirmation_popup");
                        }


                        // metafields must contain a product boolean, and only that flag is stored.
                        if (pdpObj.has("metafields")) {
                            JSONObject metafieldsObj = pdpObj.getJSONObject("metafields");
                            editor.putBoolean(myContext.getString(R.string.tag_analytics_pdp)
                                            + "metafields",
                                    metafieldsObj.getBoolean("product"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                    + "metafields");
                        }

                        ////starting integration block under the PDP section
                        if (pdpObj.has("integrations")) {
                            // Each integration value is read with getString, so nested objects are
                            // kept as their JSON text under the PDP analytics name plus the field
                            // name. limespot alone uses the upper-case suffix LIMESPOT. When the
                            // integrations object is absent, none of these keys is touched.
                            JSONObject integrationObj = pdpObj.getJSONObject("integrations");
                            if (integrationObj.has("subscription")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "subscription",
                                        integrationObj.getString("subscription"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "subscription");
                            }
                            if (integrationObj.has("nosto")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "nosto",
                                        integrationObj.getString("nosto"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "nosto");
                            }
                            if (integrationObj.has("limespot")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "LIMESPOT",
                                        integrationObj.getString("limespot"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "LIMESPOT");
                            }
                            if (integrationObj.has("scripts")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "scripts",
                                        integrationObj.getString("scripts"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "scripts");
                            }
                            if (integrationObj.has("size_chart")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "size_chart",
                                        integrationObj.getString("size_chart"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "size_chart");
                            }

                            if (integrationObj.has("below_description")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "below_description",
                                        integrationObj.getString("below_description"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "below_description");
                            }

                            //below_images
                            if (integrationObj.has("below_images")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "below_images",
                                        integrationObj.getString("below_images"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "below_images");
                            }

                            //below_options
                            if (integrationObj.has("below_options")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "below_options",
                                        integrationObj.getString("below_options"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "below_options");
                            }

                            //below_image_gallery
                            if (integrationObj.has("below_image_gallery")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "below_image_gallery",
                                        integrationObj.getString("below_image_gallery"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "below_image_gallery");
                            }

                            //quantity_selector
                            if (integrationObj.has("quantity_selector")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "quantity_selector",
                                        integrationObj.getString("quantity_selector"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "quantity_selector");
                            }

                            /// for the reviews KV//
                            if (integrationObj.has("reviews")) {
                                // The raw reviews text is always kept; the nested parse only pulls
                                // out base_url. A parse failure, a false or null show, or a
                                // missing base_url skips only the base URL, because the local
                                // catch swallows the error. An older base URL is never removed
                                // here.
                                String reviewStr = integrationObj.getString("reviews");
                                try {
                                    JSONObject reviewObj = new JSONObject(reviewStr);
                                    if (!reviewObj.isNull("show") && reviewObj.getBoolean("show")) {
                                        String baseUrl = reviewObj.getString("base_url");
                                        editor.putString(AppConfig.reviewKeys.baseUrlKey, baseUrl);
                                    }
                                } catch (Exception ignored) {
                                }

                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "reviews",
                                        reviewStr);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "reviews");
                            }

                        }//End of the integration block

                        // Image config start
                        if (pdpObj.has("image_config")) {
                            // Only the product part of image_config is kept. A null or missing
                            // product removes the key.
                            JSONObject imageObj = pdpObj.getJSONObject("image_config");
                            if (!imageObj.isNull("product")) {
                                JSONObject productData = imageObj.getJSONObject("product");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "image_config",
                                        productData.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "image_config");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "image_config");
                        }


                        //// Start of the Theme.
                        if (pdpObj.has("theme")) {
                            // An empty theme object {} removes the stored theme. Any non-empty
                            // theme is kept whole.
                            JSONObject themeObj = pdpObj.getJSONObject("theme");
                            if (themeObj != null && themeObj.length() > 0) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "theme",
                                        themeObj.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "theme");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "theme");
                        }

                        //// End of Theme.

                        if (!pdpObj.isNull("page_indicator_color")) {
                            // The color is kept as text. An empty string, JSON null or a missing
                            // key all remove it.
                            String pageIndicatorColor = pdpObj.getString("page_indicator_color");
                            if (!TextUtils.isEmpty(pageIndicatorColor))
                                editor.putString(myContext.getString(R.string.pdp_page_indicator_color),
                                        pageIndicatorColor);
                            else
                                editor.remove(myContext.getString(R.string.pdp_page_indicator_color));
                        } else {
                            editor.remove(myContext.getString(R.string.pdp_page_indicator_color));
                        }

                        if (pdpObj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_pdp),
                                    pdpObj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }

                        // related_products is kept whole and is put-only.
                        if (pdpObj.has("related_products")) {
                            JSONObject relatedProducts = pdpObj.getJSONObject("related_products");
                            editor.putString(
                                    "related_products",
                                    relatedProducts.toString());
                        }
                        // PDP PROMO BANNER.
                        if (pdpObj.has("promotional_banners")) {
                            // A promo banner block must have show. When show is true the whole
                            // block is kept under the PDP name plus "promo"; when it is false the
                            // key is removed.
                            JSONObject promoBanner = pdpObj.getJSONObject("promotional_banners");
                            boolean show = promoBanner.getBoolean("show");

                            if (show)
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "promo",
                                        promoBanner.toString());
                            else
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "promo");
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                    + "promo");
                        }
                        ////////end of PDP promo banner

                        /// for the transparent changes
                        if (pdpObj.has("is_transparent_bg")) {
                            // The transparent-background switch is put-only.
                            boolean value = pdpObj.getBoolean("is_transparent_bg");
                            editor.putBoolean(myContext.getString(R.string.tag_analytics_pdp)
                                            + "is_transparent_bg",
                                    value);
                        }
                    }//End of PDP screen code

                    /////////////starting process to store the plp .

                    if (settings.has("plp")) {
                        // Product listing settings.
                        JSONObject plpObj = settings.getJSONObject("plp");
                        if (plpObj.has("sorting")) {
                            // This commit writes every change queued so far in this call,
                            // including the sections above, without waiting for the end. The
                            // editor stays usable, and later changes go into the final commit. A
                            // missing sorting list is stored as an empty string rather than
                            // removed.
                            JSONArray sort_filters = plpObj.getJSONArray("sorting");
                            editor.putString(
                                    "sorting",
                                    sort_filters.toString()).commit();
                        } else {
                            editor.putString(
                                    "sorting",
                                    "").commit();
                        }

                        if (plpObj.has("filters")) {
                            // With filters present, show_filters is written only when show exists,
                            // so a filters object without show leaves the earlier switch.
                            // collections_key and integrations are put-only and are read only when
                            // show is present.
                            JSONObject filters = plpObj.getJSONObject("filters");
                            if (filters.has("layout_id")) {
                                editor.putString(
                                        "filter_version",
                                        filters.getString("layout_id"));
                            } else {
                                editor.remove("filter_version");
                            }
                            if (filters.has("dynamic_filters_exclude")) {
                                String exclude_dynamic_filters = filters.getString("dynamic_filters_exclude");
                                editor.putString(
                                        myContext.getString(R.string.dynamic_filters_exclude),
                                        exclude_dynamic_filters);
                            } else {
                                editor.remove(myContext.getString(R.string.dynamic_filters_exclude));
                            }

                            if (filters.has("show")) {
                                boolean show = filters.getBoolean("show");
                                editor.putBoolean(myContext.getString(R.string.show_filters), show);
                                if (filters.has("collections_key")) {
                                    String collectionKey = filters.getString("collections_key");
                                    editor.putString(myContext.getString(R.string.filters_collection_key), collectionKey);
                                }

                                if (filters.has("integrations")) {
                                    JSONObject integrationsObj = filters.getJSONObject("integrations");
                                    editor.putString(myContext.getString(R.string.filter) + myContext.getString(R.string.integrations), integrationsObj.toString());

                                }
                            }
                        } else {
                            // Only a missing filters object clears the switch. filter_version and
                            // the exclude list keep their values in that case.
                            editor.remove(myContext.getString(R.string.show_filters));
                        }

                        // The listing promo banner follows the same rule as the PDP one, under the
                        // PLP analytics name plus "promo".
                        if (plpObj.has("promotional_banners")) {
                            JSONObject promoBanner = plpObj.getJSONObject("promotional_banners");
                            boolean show = promoBanner.getBoolean("show");
                            if (show)
                                editor.putString(myContext.getString(R.string.tag_analytics_plp)
                                                + "promo",
                                        promoBanner.toString());
                            else
                                editor.remove(myContext.getString(R.string.tag_analytics_plp)
                                        + "promo");
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_plp)
                                    + "promo");
                        }

                        if (plpObj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_plp),
                                    plpObj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));

                        }

                        /// sorting layout_id tag
                        if (plpObj.has("sorting_layout_id")) {
                            editor.putString("sorting_layout_id",
                                    plpObj.getString("sorting_layout_id"));
                        } else {
                            editor.remove("sorting_layout_id");
                        }

                        ////// For sort_filter position
                        if (plpObj.has("sort_filter")) {
                            // The sort/filter position and layout_id go under the bare keys
                            // position and layout_id, with no screen prefix. A missing sort_filter
                            // leaves both untouched.
                            JSONObject sortFilterObject = plpObj.getJSONObject("sort_filter");
                            if (sortFilterObject != null) {
                                if (sortFilterObject.has("position")) {
                                    editor.putString("position",
                                            sortFilterObject.getString("position"));
                                } else {
                                    editor.remove("position");
                                }
                                if (sortFilterObject.has("layout_id")) {
                                    editor.putString("layout_id",
                                            sortFilterObject.getString("layout_id"));
                                } else {
                                    editor.remove("layout_id");
                                }
                            }
                        }

                        if (plpObj.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_plp),
                                    plpObj.getString(myContext.getString(R.string.product_actions)));
                        }
                        // The listing settings are stored as text under the PLP analytics name
                        // plus "settings", and are put-only.
                        if (plpObj.has("settings")) {
                            editor.putString(myContext.getString(R.string.tag_analytics_plp)
                                            + "settings",
                                    plpObj.getString("settings"));
                        }
                        if (plpObj.has("settings")) {
                            editor.putString(myContext.getString(R.string.tag_analytics_plp)
                                            + "settings",
                                    plpObj.getString("settings"));
                        }

                        /// for the transparent changes
                        if (plpObj.has("is_transparent_bg")) {
                            boolean value = plpObj.getBoolean("is_transparent_bg");
                            editor.putBoolean(myContext.getString(R.string.tag_analytics_plp)
                                            + "is_transparent_bg",
                                    value);
                        }
                    }/// end of plp screen code

                    // isNull skips both a missing and a JSON-null user_addresses. Otherwise the
                    // object is kept whole; it is never removed here.
                    if (!settings.isNull("user_addresses")) {
                        JSONObject user_addresses = settings.getJSONObject("user_addresses");
                        editor.putString(myContext.getString(R.string.tag_user_addresses), user_addresses.toString());
                    }


                    // isNull also skips JSON null here, so a null search section leaves every
                    // search key unchanged.
                    if (!settings.isNull("search")) {  /// search screen.
                        JSONObject search = settings.getJSONObject("search");
                        if (search.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_search),
                                    search.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }

                        if (search.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_search),
                                    search.getString(myContext.getString(R.string.product_actions)));
                        }


                        if (search.has(myContext.getString(R.string.barcode_scanner))) {
                            editor.putBoolean(myContext.getString(R.string.barcode_scanner),
                                    search.getBoolean(myContext.getString(R.string.barcode_scanner)));
                        }

                        if (search.has(myContext.getString(R.string.integrations))) {
                            // Search keys are built by joining resource names: the integrations
                            // name plus the search name for the integrations text, and the same
                            // plus "layout_id" for the layout.
                            editor.putString(myContext.getString(R.string.integrations) + myContext.getString(R.string.search),
                                    search.getString(myContext.getString(R.string.integrations)));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations) + myContext.getString(R.string.search));
                        }

                        if (search.has("layout_id")) {
                            editor.putString(myContext.getString(R.string.integrations) + myContext.getString(R.string.search) + "layout_id",
                                    search.getString("layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations) + myContext.getString(R.string.search) + "layout_id");
                        }

                        // display_feature must contain app_feature_id, or getString throws into
                        // the shared catch.
                        if (search.has("display_feature")) {
                            JSONObject displayFeatureObject = search.getJSONObject("display_feature");
                            editor.putString(myContext.getString(R.string.search) + "app_feature_id",
                                    displayFeatureObject.getString("app_feature_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.search) + "app_feature_id");
                        }

                        if (search.has("filters")) { //filters
                            // Filters with show store the switch and, if present, the
                            // integrations. Filters without show remove both. No filters object
                            // removes only the switch.
                            JSONObject filterObj = search.getJSONObject("filters");
                            if (filterObj.has("show")) {
                                boolean show = filterObj.getBoolean("show");
                                editor.putBoolean(myContext.getString(R.string.search) + myContext.getString(R.string.show_filters), show);

                                if (filterObj.has("integrations")) {
                                    JSONObject integrationsObj = filterObj.getJSONObject("integrations");
                                    editor.putString(myContext.getString(R.string.search) + myContext.getString(R.string.filter) + myContext.getString(R.string.integrations), integrationsObj.toString());
                                }
                            } else {
                                editor.remove(myContext.getString(R.string.search) + myContext.getString(R.string.show_filters));
                                editor.remove(myContext.getString(R.string.search) + myContext.getString(R.string.filter) + myContext.getString(R.string.integrations));
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.search) + myContext.getString(R.string.show_filters));
                        }
                        if (search.has("sorting")) {
                            // Kept under search_sort_search, separate from the listing's sorting
                            // key.
                            editor.putString("search_sort_search",
                                    search.getString("sorting"));
                        } else {
                            editor.remove("search_sort_search");
                        }
                    }
                    ///ending search screen

                    if (settings.has("login_register")) {
                        // Login and register settings. Each value is put when present and removed
                        // when absent.
                        JSONObject loginReg = settings.getJSONObject("login_register");
                        if (loginReg.has("tos_url")) {
                            editor.putString(myContext.getString(R.string.tag_tos_url),
                                    loginReg.getString("tos_url"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_tos_url));
                        }
                        if (loginReg.has("privacy_url")) {
                            editor.putString(myContext.getString(R.string.tag_privacy_url),
                                    loginReg.getString("privacy_url"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_privacy_url));
                        }
                        if (loginReg.has("form")) {
                            editor.putString(myContext.getString(R.string.tag_register_extra_form),
                                    loginReg.getString("form"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_register_extra_form));
                        }
                        if (loginReg.has("multipass")) {
                            // The multipass secret_key is kept as its raw string under the key
                            // m-p-sct_ky. A null value, a missing key or a missing multipass block
                            // all remove it.
                            JSONObject multiPass = loginReg.getJSONObject("multipass");
                            if (!multiPass.isNull("secret_key"))
                                editor.putString("m-p-sct_ky", multiPass.getString("secret_key"));
                            else
                                editor.remove("m-p-sct_ky");
                        } else
                            editor.remove("m-p-sct_ky");


                        // login, register and guest_login are kept as text under the config
                        // resource name plus each screen's analytics name.
                        if (loginReg.has("login")) {
                            editor.putString(
                                    myContext.getString(R.string.config)
                                            + myContext.getString(R.string.tag_analytics_login),
                                    loginReg.getString("login"));
                        } else {
                            editor.remove(myContext.getString(R.string.config)
                                    + myContext.getString(R.string.tag_analytics_login));
                        }
                        if (loginReg.has("register")) {
                            editor.putString(
                                    myContext.getString(R.string.config)
                                            + myContext.getString(R.string.tag_analytics_register),
                                    loginReg.getString("register"));
                        } else {
                            editor.remove(myContext.getString(R.string.config)
                                    + myContext.getString(R.string.tag_analytics_register));
                        }
                        // guest login view type
                        if (loginReg.has("guest_login")) {
                            editor.putString(
                                    myContext.getString(R.string.config)
                                            + myContext.getString(R.string.tag_analytics_guest_login),
                                    loginReg.getString("guest_login"));
                        } else {
                            editor.remove(myContext.getString(R.string.config)
                                    + myContext.getString(R.string.tag_analytics_guest_login));
                        }
                        /// for the integrations
                        if (loginReg.has(myContext.getString(R.string.integrations))) {
                            editor.putString(myContext.getString(R.string.integrations) + myContext.getString(R.string.tag_analytics_login),
                                    loginReg.getString(myContext.getString(R.string.integrations)));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations) + myContext.getString(R.string.tag_analytics_login));
                        }

                        // Login's restricted ids use the bare key restricted_action_ids, with no
                        // screen prefix.
                        if (loginReg.has("restricted_action_ids")) {
                            String ids = loginReg.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(ids))
                                editor.putString("restricted_action_ids",
                                        ids);
                            else
                                editor.remove("restricted_action_ids");
                        } else {
                            editor.remove("restricted_action_ids");
                        }
                    } ///end of the login_register screen

                    if (settings.has("checkout")) {  // starting the checkout process settings
                        // Checkout settings. Nothing here is touched when the checkout section is
                        // missing.
                        JSONObject checkoutObj = settings.getJSONObject("checkout");
                        // payment_options is stored as JSON text and is put-only.
                        if (checkoutObj.has("payment_options")) {
                            JSONArray payment_options = checkoutObj.getJSONArray("payment_options");
                            editor.putString(myContext.getString(R.string.tag_payment_options),
                                    payment_options.toString());
                        }


                        if (checkoutObj.has("layout_id")) {
                            // The checkout layout id goes into a static field of ReportConstants,
                            // in memory only. It is not persisted, and it keeps the value from an
                            // earlier call when the key is absent.
                            ReportConstants.layoutId = checkoutObj.getString("layout_id");
                        }

                        if (checkoutObj.has("url_param")) {
                            JSONArray payment_options = checkoutObj.getJSONArray("url_param");
                            editor.putString("checkout_url_param",
                                    payment_options.toString());
                        } else {
                            editor.remove("checkout_url_param");
                        }

                        if (checkoutObj.has("webview_checkout_loader_config")) {
                            editor.putString(
                                    myContext.getString(R.string.tag_analytics_checkout)
                                            + myContext.getString(R.string.config),
                                    checkoutObj.getString("webview_checkout_loader_config"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_checkout)
                                    + myContext.getString(R.string.config));
                        }

                        ////Start checkout codes
                        if (checkoutObj.has("integrations")) {
                            // The checkout nosto key set here is written again by the
                            // payment_success block below, which runs later and wins. Example:
                            // checkout.integrations.nosto present, but
                            // payment_success.integrations without nosto, ends with the key
                            // removed.
                            JSONObject integrations = checkoutObj.getJSONObject("integrations");
                            if (integrations.has("nosto")) {
                                editor.putString(
                                        myContext.getString(R.string.tag_analytics_checkout)
                                                + "nosto",
                                        integrations.getString("nosto"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_checkout)
                                        + "nosto");
                            }
                        }

                        if (checkoutObj.has("webview_checkout_redirect_to_payment_complete_url_based")) {
                            boolean value = checkoutObj.getBoolean("webview_checkout_redirect_to_payment_complete_url_based");
                            editor.putBoolean("webview_checkout_redirect_to_payment_complete_url_based",
                                    value);
                        } else {
                            editor.remove("webview_checkout_redirect_to_payment_complete_url_based");
                        }

                        // Checkout discounts go under plobal_has_discounts; a null or missing
                        // value removes the key.
                        if (!checkoutObj.isNull("has_discounts")) {
                            boolean has_discounts = checkoutObj.getBoolean("has_discounts");
                            editor.putBoolean("plobal_has_discounts",
                                    has_discounts);
                        } else {
                            editor.remove("plobal_has_discounts");
                        }

                        // Here shipping must be present and non-null. view_type is stored as text
                        // and removed when it is null or missing.
                        if (checkoutObj.has("shipping") &&
                                !checkoutObj.isNull("shipping")) {
                            JSONObject shippingObj = checkoutObj.getJSONObject("shipping");
                            if (!shippingObj.isNull("view_type")) {
                                editor.putString(
                                        "shipping_view_type",
                                        shippingObj.getString("view_type"));
                            } else {
                                editor.remove("shipping_view_type");
                            }
                        } else {
                            editor.remove("shipping_view_type");
                        }

                        if (checkoutObj.has("integrations")) {
                            JSONObject integrationsObj = checkoutObj.getJSONObject("integrations");
                            if (integrationsObj.has("scripts")) {
                                editor.putString(
                                        myContext.getString(R.string.tag_analytics_checkout)
                                                + "scripts",
                                        integrationsObj.getString("scripts"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_checkout)
                                        + "scripts");
                            }
                        }

                        //injected_js
                        if (checkoutObj.has("integrations")) {
                            // Only the first entry of scripts.js is examined. Its url is stored
                            // when show is true and url is present. The key is removed only when
                            // scripts is missing, so a first entry with show false leaves an older
                            // URL. getJSONObject throws if scripts is not an object, and the
                            // shared catch then skips every later section.
                            JSONObject integrationObj = checkoutObj.getJSONObject("integrations");
                            if (integrationObj.has("scripts")) {
                                JSONObject obj = integrationObj.getJSONObject("scripts");
                                if (obj.has("js")) {
                                    JSONArray array = obj.getJSONArray("js");
                                    if (array.length() > 0) {
                                        JSONObject tempObj = array.getJSONObject(0);
                                        if (tempObj.has("show") && tempObj.getBoolean("show") && tempObj.has("url")) {
                                            editor.putString(myContext.getString(R.string.tag_analytics_checkout) + "checkout_injected_js",
                                                    tempObj.getString("url"));
                                        }
                                    }
                                }
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_checkout)
                                        + "checkout_injected_js");
                            }
                        }

                        // Native checkout uses the same SDK gating as the other native switches.
                        if (checkoutObj.has("is_native_checkout")) {
                            if (TextUtils.isEmpty(sdk_api_key) || TextUtils.isEmpty(sdk_app_id)) {
                                editor.putBoolean(myContext.getString(R.string.tag_isNativeCheckout),
                                        false);
                            } else {
                                boolean value = checkoutObj.getBoolean("is_native_checkout");
                                editor.putBoolean(myContext.getString(R.string.tag_isNativeCheckout), value);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeCheckout),
                                    false);
                        }


                        // Web checkout needs both SDK values, then a web_checkout.layout_id equal
                        // to version_1 (ignoring case), and then its enabled flag. Any other
                        // layout id stores false. A missing layout_id or enabled throws into the
                        // shared catch.
                        if (checkoutObj.has("web_checkout")) {
                            if (TextUtils.isEmpty(sdk_api_key) || TextUtils.isEmpty(sdk_app_id)) {
                                editor.putBoolean(myContext.getString(R.string.tag_isWebCheckout),
                                        false);
                            } else {
                                String layout_id = checkoutObj.getJSONObject("web_checkout").getString("layout_id");
                                if (layout_id.equalsIgnoreCase("version_1")) {
                                    boolean value = checkoutObj.getJSONObject("web_checkout").getBoolean("enabled");
                                    editor.putBoolean(myContext.getString(R.string.tag_isWebCheckout), value);
                                } else {
                                    editor.putBoolean(myContext.getString(R.string.tag_isWebCheckout),
                                            false);
                                }

                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isWebCheckout),
                                    false);
                        }

                        // Track order follows the same SDK gating: false unless both SDK values
                        // are set and the key is present.
                        if (checkoutObj.has("show_track_order")) {
                            if (TextUtils.isEmpty(sdk_api_key) || TextUtils.isEmpty(sdk_app_id)) {
                                editor.putBoolean(myContext.getString(R.string.tag_showTrackOrder),
                                        false);
                            } else {
                                boolean value = checkoutObj.getBoolean("show_track_order");
                                editor.putBoolean(myContext.getString(R.string.tag_showTrackOrder),
                                        value);
                            }
                        } else {
                            editor.putBoolean(
                                    myContext.getString(R.string.tag_showTrackOrder),
                                    false);
                        }

                        // The same resource string names both the JSON field and the preference
                        // key. The value is put-only, so a dropped URL keeps the old one.
                        if (!checkoutObj.isNull(myContext.getString(R.string.tag_cart_checkout_url))) {
                            editor.putString(
                                    myContext.getString(R.string.tag_cart_checkout_url),
                                    checkoutObj.getString(myContext.getString(R.string.tag_cart_checkout_url)));
                        }

                        // Named the same way as the checkout URL, but removed when absent.
                        if (checkoutObj.has(myContext.getString(R.string.tag_mobile_discount))) {
                            editor.putString(
                                    myContext.getString(R.string.tag_mobile_discount),
                                    checkoutObj.getString(myContext.getString(R.string.tag_mobile_discount)));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_mobile_discount));
                        }

                        // default selected shipping
                        if (checkoutObj.has("shipping")) {
                            // default_selected is stored as text and removed when it is null or
                            // missing.
                            JSONObject shippingObject = checkoutObj.getJSONObject("shipping");
                            if (!shippingObject.isNull("default_selected")) {
                                editor.putString(
                                        myContext.getString(R.string.tag_default_shipping),
                                        shippingObject.getString("default_selected"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_default_shipping));
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_default_shipping));
                        }

                        if (checkoutObj.has("payment_success")) {
                            // payment_success is stored whole only when it has integrations, and
                            // its limespot and nosto values go under the checkout analytics name.
                            // Without integrations nothing here is written, and the nosto key from
                            // above stands.
                            JSONObject paymentSuccessObj = checkoutObj.getJSONObject("payment_success");
                            if (paymentSuccessObj.has("integrations")) {
                                JSONObject integrationsObj = paymentSuccessObj.getJSONObject("integrations");
                                if (integrationsObj.has("limespot")) {
                                    editor.putString(
                                            myContext.getString(R.string.tag_analytics_checkout)
                                                    + "LIMESPOT",
                                            integrationsObj.getString("limespot"));
                                } else {
                                    editor.remove(myContext.getString(R.string.tag_analytics_checkout)
                                            + "LIMESPOT");
                                }


                                if (integrationsObj.has("nosto")) {
                                    editor.putString(
                                            myContext.getString(R.string.tag_analytics_checkout)
                                                    + "nosto",
                                            integrationsObj.getString("nosto"));
                                } else {
                                    editor.remove(myContext.getString(R.string.tag_analytics_checkout)
                                            + "nosto");
                                }
                                editor.putString(
                                        "payment_success",
                                        paymentSuccessObj.toString());
                            }
                        }
                    }  ////ending of the checkout setting code

                    ////starting currency settings code
                    if (settings.has("currency")) {
                        // Currency settings. A missing currency section leaves every currency key
                        // unchanged.
                        JSONObject currencyObj = settings.getJSONObject("currency");
                        if (currencyObj.has("multi_currency")) {
                            JSONObject obj = currencyObj.getJSONObject("multi_currency");
                            if (!obj.isNull("enabled")) {
                                // Multi-currency ends up true only when enabled is true and
                                // currencies is either a non-empty array, which is stored, or null
                                // or missing, which keeps any earlier list. Example: enabled true
                                // with [] stores false; enabled true with two currencies stores
                                // the list and true. Whenever enabled is true, the store-currency
                                // switch is set to false.
                                boolean isMultiCurrency = obj.getBoolean("enabled");
                                if (isMultiCurrency) {
                                    JSONArray currencyList = new JSONArray();
                                    if (!obj.isNull("currencies")) {
                                        currencyList = obj.getJSONArray("currencies");
                                        if (currencyList.length() > 0) {
                                            editor.putString(myContext.getString(R.string.tag_multi_currency_list), currencyList.toString());
                                        } else {
                                            isMultiCurrency = false;
                                        }
                                    }
                                    editor.putBoolean(myContext.getString(R.string.tag_shopify_currency), false);
                                }
                                editor.putBoolean(myContext.getString(R.string.tag_multi_currency), isMultiCurrency);
                            } else {
                                // A null enabled flag turns multi-currency off, as does a missing
                                // multi_currency block below.
                                editor.putBoolean(myContext.getString(R.string.tag_multi_currency), false);
                            }

                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_multi_currency), false);
                        }
                    }

                    ///starting of the integrations block
                    if (!settings.isNull("integrations")) {
                        // Third-party integrations. A null or missing integrations section leaves
                        // every key here unchanged, including the LimeSpot and Klaviyo switches.
                        JSONObject integrationObj = settings.getJSONObject("integrations");
                        // The video switch is only ever stored as true. A false enabled, or a null
                        // or missing videoplayer, removes it.
                        if (!integrationObj.isNull("videoplayer")) {
                            JSONObject obj = integrationObj.getJSONObject("videoplayer");
                            if (obj.getBoolean("enabled")) {
                                editor.putBoolean(myContext.getString(R.string.show_video),
                                        obj.getBoolean("enabled"));
                            } else {
                                editor.remove(myContext.getString(R.string.show_video));
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.show_video));
                        }

                        // When scripts is present, each webview array is downloaded and its stored
                        // copy kept or removed. When scripts is null or missing, both stored
                        // arrays are removed, but cached script contents are not.
                        if (!integrationObj.isNull("scripts")) {
                            JSONObject scriptObj = integrationObj.getJSONObject("scripts");
                            if (!scriptObj.isNull("pdp_webviews")) {
                                JSONArray webviews = scriptObj.getJSONArray("pdp_webviews");
                                // downloadContent uses its own editor and commits on its own, so
                                // the cached scripts are written independently of this method's
                                // final commit.
                                downloadContent("pdp_webviews", webviews);
                                // The array itself is also kept, under the PDP analytics name plus
                                // stored_webiew, spelled exactly as here.
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp)
                                                + "stored_webiew",
                                        webviews.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                        + "stored_webiew");
                            }

                            if (!scriptObj.isNull("cart_webviews")) {
                                JSONArray webviews = scriptObj.getJSONArray("cart_webviews");
                                downloadContent("cart_webviews", webviews);
                                editor.putString(myContext.getString(R.string.tag_analytics_cart)
                                                + "cart_webviews",
                                        webviews.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_cart)
                                        + "cart_webviews");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_cart)
                                    + "cart_webviews");

                            editor.remove(myContext.getString(R.string.tag_analytics_pdp)
                                    + "stored_webiew");
                        }


                        if (!integrationObj.isNull("variant_image_automator")) {
                            JSONObject variantObj = integrationObj.getJSONObject("variant_image_automator");
                            if (variantObj.getBoolean("enabled")) {
                                // The image automator config is fetched in the background. All
                                // three callbacks are empty, so this method ignores the result and
                                // stores the settings object straight away. The subscription is
                                // not kept anywhere.
                                new ImageAutomatorConfigLoader(myContext, variantObj).fetchConfig().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribeWith(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
                                            @Override
                                            public void onNext(ConfigModel configModel) {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                                editor.putString("variant_image_automator",
                                        variantObj.toString());
                            } else {
                                editor.remove("variant_image_automator");
                            }
                        } else {
                            editor.remove("variant_image_automator");
                        }


                        if (!integrationObj.isNull("variant_swatch_king")) {
                            JSONObject swatchObj = integrationObj.getJSONObject("variant_swatch_king");
                            if (swatchObj.getBoolean("enabled")) {
                                // The swatch config is fetched the same way, but a failed fetch
                                // removes both swatch keys through this same editor. It commits
                                // from the callback, which runs on the main thread after this
                                // method has committed the put below.
                                new SwatchKingConfigLoader(myContext, swatchObj).fetchConfig().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribeWith(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
                                            @Override
                                            public void onNext(ConfigModel configModel) {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                editor.remove("variant_swatch_king");
                                                editor.remove("variant_swatch_king_config");
                                                editor.commit();
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                                // The settings are stored before the fetch finishes; it is the
                                // onError callback that takes them back out.
                                editor.putString("variant_swatch_king",
                                        swatchObj.toString());
                            } else {
                                // Disabled, null or missing swatch settings remove both the
                                // settings key and the config key.
                                editor.remove("variant_swatch_king");
                                editor.remove("variant_swatch_king_config");
                            }
                        } else {
                            editor.remove("variant_swatch_king");
                            editor.remove("variant_swatch_king_config");
                        }


                        if (!integrationObj.isNull("livestreaming")) {
                            JSONObject liveStreamingObj = integrationObj.getJSONObject("livestreaming");
                            // When enabled, the flag is stored together with the whole object
                            // under livestreamingextra_details.
                            if (liveStreamingObj.getBoolean("enabled")) {
                                editor.putBoolean("livestreaming", liveStreamingObj.getBoolean("enabled"));
                                //adding the data
                                editor.putString("livestreaming" + "extra_details",
                                        liveStreamingObj.toString());
                            } else {
                                editor.remove("livestreaming");
                            }
                        } else {
                            editor.remove("livestreaming");
                        }

                        ///// for the reviews integration
                        if (integrationObj.has("reviews")) {
                            // The reviews text is kept under the integrations resource name plus
                            // "reviews" only when its parsed show is true. A false or null show
                            // removes it. A parse failure leaves the old value, because the catch
                            // is silent.
                            String reviews = integrationObj.getString("reviews");
                            try {
                                JSONObject reviewObj = new JSONObject(reviews);
                                if (!reviewObj.isNull("show") && reviewObj.getBoolean("show")) {
                                    editor.putString(
                                            myContext.getString(R.string.integrations) + "reviews",
                                            reviews);
                                } else {
                                    editor.remove(myContext.getString(R.string.integrations) + "reviews");
                                }
                            } catch (Exception ignored) {
                            }

                        } else {
                            editor.remove(myContext.getString(R.string.integrations) + "reviews");
                        }

                        //floating_widget_enable
                        if (!integrationObj.isNull("floating_widget")) {
                            JSONObject floatingWidgetObj = integrationObj.getJSONObject("floating_widget");
                            // A false show stores an explicit false and drops the details. A null
                            // or missing floating_widget removes both keys.
                            if (floatingWidgetObj.getBoolean("show")) {
                                editor.putBoolean("floating_widget_enabled", floatingWidgetObj.getBoolean("show"));
                                //adding the data
                                editor.putString("floating_widget_enabled" + "extra_details",
                                        floatingWidgetObj.toString());
                            } else {
                                editor.putBoolean("floating_widget_enabled", false);
                                editor.remove("floating_widget_enabled" + "extra_details");
                            }
                        } else {
                            editor.remove("floating_widget_enabled");
                            editor.remove("floating_widget_enabled" + "extra_details");
                        }

                        // LimeSpot and Klaviyo: their settings for their requests, and the
                        // switches the app reads.
                        AppConfig.LimeSpot.enabled = storeIntegration(editor, integrationObj, "limespot");
                        // Klaviyo goes through the same helper as LimeSpot. A non-object value
                        // under either name throws from storeIntegration into the shared catch,
                        // which skips the global section.
                        AppConfig.KlaviyoConfig.isKlaviyoEnabled = storeIntegration(editor, integrationObj, "klaviyo");

                    }
                    /////ending of the integrations block


                    //// Start of the global block
                    if (settings.has("global")) {
                        // Global settings, shared across screens.
                        JSONObject globalObj = settings.getJSONObject("global");
                        if (globalObj.has("promo_products")) {  ///promo products
                            JSONObject promoObj = globalObj.getJSONObject("promo_products");
                            // promo_products and shop_the_look are kept whole only when enabled is
                            // true. Each put or remove is committed on the spot, which writes
                            // every change queued so far.
                            if (promoObj.has("enabled") && promoObj.getBoolean("enabled"))
                                editor.putString("promo_products",
                                        promoObj.toString()).commit();
                            else
                                editor.remove("promo_products").commit();
                        } else {
                            editor.remove("promo_products").commit();
                        }

                        if (globalObj.has("shop_the_look")) {
                            JSONObject shopLook = globalObj.getJSONObject("shop_the_look");
                            if (shopLook.has("enabled") && shopLook.getBoolean("enabled"))
                                editor.putString("shop_the_look",
                                        shopLook.toString()).commit();
                            else
                                editor.remove("shop_the_look").commit();
                        } else {
                            editor.remove("shop_the_look").commit();
                        }

                        if (globalObj.has("showDefaultVariantOnly")) {
                            editor.putBoolean("show_default_variant_only", globalObj.getBoolean("showDefaultVariantOnly"));
                        }

                        ///// variant config json
                        if (globalObj.has("variant_config")) {
                            // variant_config is read as text and parsed again, so both an object
                            // and a JSON string work, and it must carry enabled. The result lives
                            // only in AppConfig.variantConfig and is not persisted. enabled false,
                            // an empty string or a missing key set it to null, while a missing
                            // global section leaves it unchanged.
                            String variantConfig = globalObj.getString("variant_config");
                            if (!TextUtils.isEmpty(variantConfig)) {
                                JSONObject variantObj = new JSONObject(variantConfig);
                                if (variantObj.getBoolean("enabled"))
                                    AppConfig.variantConfig = variantObj;
                                else
                                    AppConfig.variantConfig = null;
                            } else {
                                AppConfig.variantConfig = null;
                            }
                        } else {
                            AppConfig.variantConfig = null;
                        }

                        ///// product sticker
                        if (globalObj.has("product.image.sticker")) {
                            // The key contains dots, but org.json has no path syntax, so it is a
                            // single literal key.
                            editor.putString("product_image_sticker",
                                    globalObj.getString("product.image.sticker"));
                        } else {
                            editor.remove("product_image_sticker");
                        }

                        // The product_listing integrations go under "global" plus the PLP
                        // analytics name plus the integrations name. A null product_listing leaves
                        // that key unchanged.
                        if (!globalObj.isNull("product_listing")) {
                            JSONObject browseObj = globalObj.getJSONObject("product_listing");
                            ///// integrations
                            if (browseObj.has("integrations")) {
                                JSONObject integrations = browseObj.getJSONObject("integrations");

                                editor.putString(
                                        "global" + myContext.getString(R.string.tag_analytics_plp)
                                                + myContext.getString(R.string.integrations),
                                        integrations.toString());
                            } else {
                                editor.remove("global" + myContext.getString(R.string.tag_analytics_plp)
                                        + myContext.getString(R.string.integrations));
                            }
                        }
                    }
                    ////End of the global block
                } catch (Exception e) {
                    // Any failure inside settings lands here. The sections before the failure are
                    // kept, the rest are skipped, and the commit below still saves what was
                    // queued. Example: a home.banner without show throws at its getBoolean, so
                    // category through global are not processed.
                    new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

                //End of the settings tag

                editor.commit();
            }

            // Runs after the settings are committed, and only when nothing has thrown outside the
            // settings catch.
            SDKUtility.getInstance(myContext).initializeBuyClient();
        } catch (Exception e) {
            // A missing required top-level key, or a non-object settings value, ends up here and
            // is reported with the configured app id.
            new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Keeps an integration's settings under its name (removed when the document has none); true
     * when they say it is enabled.
     */
    private boolean storeIntegration(SharedPreferences.Editor editor, JSONObject integrations, String name) throws JSONException {
        // isNull is true both for an absent name and for JSON null. Either one removes the stored
        // settings and reports the integration as disabled.
        if (integrations.isNull(name)) {
            editor.remove(name);
            return false;
        }
        // getJSONObject throws when the value is not an object, and storeEcomm's settings catch
        // handles that.
        JSONObject settings = integrations.getJSONObject(name);
        editor.putString(name, settings.toString());
        // optBoolean gives false when enabled is missing or cannot be read as a boolean, while the
        // settings are still stored. Example: {"limespot":{"key":"x"}} stores that object and
        // returns false.
        return settings.optBoolean("enabled");
    }

    /**
     * Logged in means USER_BASIC_DETAILS holds a non-empty ID. logoutLocally clears it.
     */
    public boolean IsUserLoggedIn() {
        SharedPreferences mPref = myContext.getSharedPreferences(
                USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        boolean isLoggedIn = false;
        if (mPref.contains(ID))
            isLoggedIn = !TextUtils.isEmpty(mPref.getString(ID, ""));

        return isLoggedIn;
    }

    /**
     * False when storeEcomm removed the key or never wrote it.
     */
    public boolean isSDKCacheEnable() {
        return sharedPreferences.getBoolean("sdk_cache", false);
    }

    public String getApp_api_key() {
        return sharedPreferences.getString("app_api_key", "");
    }

    public String get_Sdk_api_key() {
        return sharedPreferences.getString("sdk_api_key", "");
    }

    public String get_Sdk_App_ID() {
        return sharedPreferences.getString("sdk_app_id", "");
    }

    public String getApp_token() {
        return sharedPreferences.getString("app_token", "");
    }

    /**
     * No method in this class writes mobile_api_key, mobile_channel_id or shop_domain. These
     * getters return an empty string until a value is stored under those keys.
     */
    public String getMobile_api_key() {
        return sharedPreferences.getString("mobile_api_key", "");
    }

    public String getMobile_channel_id() {
        return sharedPreferences.getString("mobile_channel_id", "");
    }

    public String getShop_name() {
        return sharedPreferences.getString("shop_name", "");
    }

    public String getShop_url() {
        return sharedPreferences.getString("shop_url", "");
    }


    public String getShopDomain() {
        return sharedPreferences.getString("shop_domain", "");
    }

    public String getProxy_url() {
        return sharedPreferences.getString("proxy_url", "");
    }


    public String getURL(int constant) {
        // The default path, kept by the cases that break without changing it, 11 and 18.
        String proxyURL = "/admin/api/2022-04/products.json";
        switch (constant) {
            case 6:
                proxyURL = "/admin/api/2022-04/custom_collections.json";
                break;

            case 1:
                proxyURL = "/admin/api/2022-04/smart_collections.json";
                break;

            case 3:
                proxyURL = "/admin/api/2022-04/products.json?collection_id=";
                break;
            case 11:
            case 18:
                break;

            case 9:
                proxyURL = "/admin/api/2022-04/shop.json";
                break;
            case 12:
                proxyURL = "/admin/api/2022-04/policies.json";
                break;

            case 10:
                proxyURL = "/admin/api/2022-04/pages.json";
                break;
            case 26:
                proxyURL = "/admin/api/2022-04/checkouts/";
                break;
            case 24:
                proxyURL = "/admin/api/2022-04/countries.json";
                break;
            case 15:
                proxyURL = getProxy_url() + "?func=getNavigationLinks";
                break;
            case 16:
                proxyURL = getProxy_url()
                        + "?func=getProductsListing&categories_url=";
                break;
            case 22:
                proxyURL = getProxy_url()
                        + "?func=getCustomerAccountSetting";
                break;


            // The metafield cases return at once. They use the myshopify domain from the in-memory
            // config rather than shop_url, and leave the angle-bracket placeholder in the path.
            case 27:
                return "https://" + AppConfig.config.getMyshopify_domain() + "/admin/products/<product_id>/metafields.json";

            case 28:
                return "https://" + AppConfig.config.getMyshopify_domain() + "/admin/collections/<id>/metafields.json";

            case 21:
                proxyURL = getProxy_url()
                        + "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
                break;

            case 20:
                proxyURL = getProxy_url()
                        + "?func=getPages&auth=";
                break;
            case 19:
                proxyURL = getProxy_url()
                        + "?func=getHomePageResources";
                break;

            case 23:
                proxyURL = getProxy_url()
                        + "?func=getNavigationLinks&app=preview";
                break;

            default:
                proxyURL = null;
                break;
        }

        return "https://" + getShop_url() + proxyURL;
    }

    /**
     * Overwrites the single cached countries response in the package file and commits.
     */
    public void setAllCountriesResponse(String response) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(myContext.getResources().getString(R.string.tag_all_countries_response),
                response);
        editor.commit();
    }

    public String getAllCountriesResponse() {
        return sharedPreferences.getString(myContext.getResources().getString(R.string.tag_all_countries_response),
                "");
    }

    /**
     * Reads a per-screen out-of-stock switch written by storeEcomm. It returns true when the key
     * is missing, and also when the stored value is not a boolean, because getBoolean's
     * ClassCastException is swallowed. Example: with no home setting stored, it gives true.
     */
    public boolean showOutOfStockProducts(String tag) {
        boolean showOutOfStock = true;
        try {
            showOutOfStock = sharedPreferences.getBoolean(tag, true);
        } catch (Exception e) {

        }
        return showOutOfStock;
    }

    /**
     * Works like getKeyValuePair: reads from USER_BASIC_DETAILS and returns an empty string for a
     * missing key.
     */
    public String getUserDetailsByKey(String key) {
        String response = "";
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key))
            response = sharedPreferences.getString(key, "");

        return response;
    }

    /**
     * Works like storeKeyValuePair: writes one string to USER_BASIC_DETAILS, commits, and reports
     * failures instead of throwing.
     */
    public void storeUserDetailsByKeyValuePair(String key, String value) {
        try {
            SharedPreferences.Editor editor = myContext.getSharedPreferences(
                    USER_BASIC_DETAILS, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Gets the days between now and the token date through ImageParser, halves them with integer
     * division and stores the half as text under RENEW_DAYS. Example: a difference of 29 days
     * stores 14. Errors, such as a null RenewInfo, are reported and nothing is stored.
     */
    public void storeRenewDays(CustomerData.RenewInfo rInfo) {
        try {
            // The cast to int keeps the whole-day count as an int before the halving below.
            int diff = (int) ImageParser.getDateDifference(Calendar.getInstance().getTime(), rInfo.tokenDate, TimeUnit.DAYS);
            String renewDiff = String.valueOf(diff / 2);
            AppLogger.log(TAG, "Token renewal days : " + diff);
            AppLogger.log(TAG, "Token renewal half days : " + renewDiff);

            storeUserDetailsByKeyValuePair(RENEW_DAYS, renewDiff);
        } catch (Exception ex) {
            new ErrorReportTask(myContext, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Returns the products in the order of the comma-separated ids, taking for each id the first
     * product whose id equals it exactly. Ids with no match are skipped, a repeated id adds the
     * product again, and spaces are not trimmed. Example: ids "7,3,9" over products 3 and 7 gives
     * 7 then 3.
     */
    public ArrayList<ProductModel> sortProductsByIds(String objectIds, ArrayList<ProductModel> mainModels) {
        // split drops trailing empty strings, so "7,3," gives two ids. An empty input gives one
        // empty id, which matches nothing.
        String[] qryArr = objectIds.split(",");
        ArrayList<ProductModel> stagedList = new ArrayList<>();

        for (int i = 0; i < qryArr.length; i++) {
            for (int j = 0; j < mainModels.size(); j++) {
                ProductModel product = mainModels.get(j);
                if (product.getProduct_id().equals(qryArr[i])) {
                    stagedList.add(product);
                    break;
                }
            }
        }
        return stagedList;
    }

    /**
     * Returns the first variant whose id matches, ignoring case, or null when models is null or
     * nothing matches.
     */
    public Variant getVariantByVariantId(String variantId, ArrayList<Variant> models) {
        Variant variant = null;
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                if (variantId.equalsIgnoreCase(models.get(i).getVariants_Id())) {
                    variant = models.get(i);
                    break;
                }
            }
        }

        return variant;
    }

    /**
     * Caches webview scripts per entry: downloads the ones that are shown and not yet stored, and
     * removes the ones that are hidden. A null or empty array does nothing.
     */
    private void downloadContent(String webViewTag, JSONArray webViewArray) {
        if (webViewArray != null && webViewArray.length() > 0) {
            // One editor is created for the whole array and shared by the download callbacks. Each
            // callback commits on the main thread when its content arrives.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (int i = 0; i < webViewArray.length(); i++) {
                try {
                    JSONObject obj = webViewArray.getJSONObject(i);
                    String version = "";
                    // A missing or null version is treated as an empty string.
                    if (!obj.isNull("version")) {
                        version = obj.getString("version");
                    }

                    // Entries with version v0, in any letter case, are skipped entirely: they are
                    // neither downloaded nor removed.
                    if (!version.equalsIgnoreCase("v0")) {
                        if (obj.getBoolean("show")) { //store
                            String product = "";
                            if (obj.has("id")) {
                                product = obj.getString("id");
                            }

                            // The cache key is the tag, the id and the version joined with no
                            // separators. Example: pdp_webviews, 12 and v2 give pdp_webviews12v2.
                            // A missing id adds nothing to the key.
                            String key = webViewTag + product + version;
                            String storedScript = sharedPreferences.getString(key, "");
                            // Downloads only when nothing is cached under the key, so a script
                            // already stored is never refreshed for the same id and version. A new
                            // version forms a new key.
                            if (TextUtils.isEmpty(storedScript)) {
                                String link = obj.getString("link");
                                final String id = product;
                                final String finalVersion = version;
                                // link is required; a missing link throws into the per-entry
                                // catch, and the loop moves on to the next entry. Download errors
                                // are ignored and leave the key empty, so the next storeEcomm call
                                // tries again.
                                new ContentDownloader(myContext.getApplicationContext(), link).download().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .subscribe(new io.reactivex.observers.DisposableObserver<String>() {
                                            @Override
                                            public void onNext(String content) {
                                                try {
                                                    String keyValue = webViewTag + id + finalVersion;
                                                    editor.putString(keyValue, content);
                                                    editor.commit();
                                                } catch (Exception ignored) {

                                                }

                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }
                        } else { //remove from store.
                            // show false removes the cached script for that key and commits at
                            // once.
                            String product = "";
                            if (obj.has("id")) {
                                product = obj.getString("id");
                            }
                            String key = webViewTag + product + version;
                            editor.remove(key);
                            editor.commit();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sets the AppConfig notification flag from the app's feature list. Any exception is
     * swallowed.
     */
    private void pullNotificationsRequest() {
        try {
            AppFeatureHelper featureHelper = AppFeatureHelper.getInstance(myContext);
            // Looks up the feature with id "31". When the helper returns any object, notifications
            // are flagged on and a config download starts in the background; its result is ignored
            // here.
            Object feature = featureHelper.getFeature("31");
            if (feature != null) {
                AppConfig.notificationsEnabled = true;
                new ContentDownloader(myContext.getApplicationContext(), "").downloadConfig().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
                            @Override
                            public void onNext(ConfigModel configModel) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                // A missing feature turns the flag off. An exception before this point leaves the
                // flag as it was.
                AppConfig.notificationsEnabled = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns Base64 of the upper-case hex SHA-256 of s, rather than Base64 of the raw digest.
     */
    public String getSHA256_Base64(String s) {
        String gen = s;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform's default charset, so the hash of non-ASCII input depends
            // on that encoding.
            digest.update(s.getBytes());
            // The 32-byte digest becomes 64 upper-case hex characters. Their ASCII bytes are then
            // Base64-encoded without line breaks, giving 88 characters.
            String hex = bytesToHexUpperString(digest.digest());
            gen = Base64.encodeToString(hex.getBytes(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException ignored) {
        }
        // If SHA-256 is unavailable, the input is returned unchanged.
        return gen;
    }

    /**
     * Each byte becomes two hex digits, high half first. Example: byte 0xAF gives v 175 and
     * indexes 10 then 15, so "af", upper-cased to "AF"; byte -1 masks to 255 and gives "FF". The
     * digit table is lower-case, and the whole result is upper-cased at the end.
     */
    public String bytesToHexUpperString(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();

        // The output is twice the byte count, so an empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into the range 0 to 255, so the shift and
            // the mask each give an index from 0 to 15.
            int v = bytes[j] & 0xFF;

            hexChars[j * 2] = hexArray[v >>> 4];

            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars).toUpperCase();
    }
}
