package plobalapps.android.baselib.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.ImageConfigModel;

/**
 * The app config held in memory: the app's and shop's details, the theme models, the
 * integration switches and the checkout state. Everything starts empty; the app-config
 * document fills it once it has been fetched.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The app's details. Callers read it under many names; every name below is the same object.
     */
    public static final AppData appData = new AppData();
    public static final AppData config = appData;
    public static final AppData instance = appData;
    public static final AppData appDetails = appData;
    public static final AppData appInfo = appData;
    public static final AppData appSettings = appData;
    public static final AppData settings = appData;
    public static final AppData shopConfig = appData;
    public static final AppData shopDetails = appData;
    public static final AppData storeInfo = appData;
    public static final AppData appModel = appData;

    /**
     * The enabled variant config of the settings' "global" section, or null: how the product
     * options are shown (variant_options_display_type, option_list).
     */
    public static JSONObject variantConfig;

    /** True when the app has the notifications feature. */
    public static boolean notificationsEnabled;

    /** A coupon code waiting to be applied to the next checkout; "" when none. */
    public static String couponCode = "";

    public static String checkoutId = "";
    public static String checkoutType = "";
    public static final HashMap<String, Object> checkoutCache = new HashMap<>();

    /** Images kept on the device, with the state of their loading. */
    public static final ArrayList<String> localImages = new ArrayList<>();
    public static int imageLoadState = 1;
    public static int imageRetryCount = 0;

    /** The preference keys of the reviews integration. */
    public static final ReviewKeys reviewKeys = new ReviewKeys();

    /** Keys of values kept in the store file. */
    public static final class PrefKeys {
        /** The reviews integration's base URL. */
        public static final String REVIEWS_URL = "reviews_base_url";

        private PrefKeys() {
        }
    }

    public static final class ReviewKeys {
        /** Where the reviews base URL is stored; the key readers look it up under. */
        public final String baseUrlKey = PrefKeys.REVIEWS_URL;
    }

    public static final class RecommendationApi {
        /** The Authorization header of the recommendations API. */
        public static String AUTH_TOKEN = "";

        private RecommendationApi() {
        }
    }

    public static final class LimeSpot {
        public static boolean enabled;

        private LimeSpot() {
        }
    }

    public static final class KlaviyoConfig {
        public static boolean isKlaviyoEnabled;

        private KlaviyoConfig() {
        }
    }

    public static final class MultiLanguage {
        public static boolean enabled;

        private MultiLanguage() {
        }
    }

    /** Whether option names and values are shown translated into the selected language. */
    public static final class Translation {
        public static boolean enabled;

        private Translation() {
        }
    }

    public static final class Settings {
        /** Sends Klaviyo activity logs for guests too, not only for logged-in customers. */
        public static boolean flag;
        /** Whether {@link #configJson} applies. */
        public static boolean enabled;
        /** Price rules keyed by place ("cart.subtotal", "product.price", ...), or null. */
        public static JSONObject configJson;

        private Settings() {
        }
    }

    /** A language the app can show its content in. */
    public static final class LanguageModel {
        public String language_namespace = "";

        public String getLanguage_namespace() {
            return language_namespace;
        }
    }

    /** The app's and its shop's details. */
    public static final class AppData {
        public String app_id = "";
        public String app_key = "";
        public String name = "";
        public boolean is_preview_app;
        public String myshopify_domain = "";
        public String currency = "";
        /** The money format, with an {{amount}} placeholder (see CleverTapHelper.formatCurrency). */
        public String currency_format = "";
        public CurrencyModel selectedCurrency;
        public String android_pay_key = "";
        public String menu_type = "";
        public String customer_account = "";
        public boolean is_myaccount_webview;
        public boolean is_dependant_product_options;
        public boolean is_deep_linking_enable;
        public LanguageModel selectedLanguage;
        public ImageConfigModel imageConfigModel;
        public ThemeManager.MenuThemeModel menuThemeModel = new ThemeManager.MenuThemeModel();
        public ThemeManager.HeaderThemeModel headerThemeModel = new ThemeManager.HeaderThemeModel();

        public String getApp_id() {
            return app_id;
        }

        public String getName() {
            return name;
        }

        public String getMyshopify_domain() {
            return myshopify_domain;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCurrency_format() {
            return currency_format;
        }

        public void setCurrency_format(String currency_format) {
            this.currency_format = currency_format;
        }

        /** The currency the customer picked, or null when none was picked. */
        public CurrencyModel getSelectedCurrency() {
            return selectedCurrency;
        }

        public String getAndroid_pay_key() {
            return android_pay_key;
        }

        public String getMenu_type() {
            return menu_type;
        }

        /** "optional", "required" or "disabled"; "" when the config does not say. */
        public String getCustomer_account() {
            return customer_account;
        }

        public void setIs_myaccount_webview(boolean is_myaccount_webview) {
            this.is_myaccount_webview = is_myaccount_webview;
        }

        /** Whether option values are limited to those that still form a variant. */
        public boolean is_dependant_product_options() {
            return is_dependant_product_options;
        }

        public void setIs_dependant_product_options(boolean is_dependant_product_options) {
            this.is_dependant_product_options = is_dependant_product_options;
        }

        public boolean is_deep_linking_enable() {
            return is_deep_linking_enable;
        }

        /** The language the customer picked, or null. */
        public LanguageModel getSelectedLanguage() {
            return selectedLanguage;
        }

        public ThemeManager.MenuThemeModel getMenuThemeModel() {
            return menuThemeModel;
        }

        public ThemeManager.HeaderThemeModel getHeaderThemeModel() {
            return headerThemeModel;
        }
    }
}
