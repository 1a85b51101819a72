package plobalapps.android.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.model.PaymentOptionsModel;

import plobalapps.android.baselib.R;

/**
 * The app's own helper: analytics handed to the CleverTap SDK, money and text formatting, and
 * lookups in the app-config document. Analytics do nothing when no CleverTap account is set up.
 */
public final class CleverTapHelper {

    private static final String TAG = "CleverTapHelper";

    /** A placeholder of a money format, e.g. {{amount}} or {{amount_no_decimals}}. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{\\s*(\\w+)\\s*\\}\\}");

    private static CleverTapHelper instance;

    private final Context context;

    private CleverTapHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CleverTapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapHelper(context);
        }
        return instance;
    }

    /** The same instance as {@link #getInstance(Context)}. */
    public static CleverTapHelper getInstanceOfPlobalFunctions(Context context) {
        return getInstance(context);
    }

    /** The app backend's base URL (the app_backend_base_url setting), ending in "/". */
    public String getBaseUrl(Context context) {
        return context.getString(R.string.app_backend_base_url);
    }

    // ---- formatting ----

    /** The amount in the app's money format, e.g. "19.9" with "${{amount}}" gives "$19.90". */
    public String formatPrice(String amount) {
        return applyMoneyFormat(amount, AppConfig.appData.getCurrency_format());
    }

    /**
     * The amount as shown at one place of the app (formatKey, e.g. "product.price"): in the
     * "format" that the price settings (AppConfig.Settings) give that place, otherwise as
     * {@link #formatPrice(String)}.
     */
    public String formatPrice(String amount, String formatKey) {
        JSONObject rules = AppConfig.Settings.configJson;
        if (AppConfig.Settings.enabled && rules != null && formatKey != null) {
            JSONObject rule = rules.optJSONObject(formatKey);
            if (rule != null && !rule.isNull("format") && !TextUtils.isEmpty(rule.optString("format"))) {
                return applyMoneyFormat(amount, formatCurrency(rule.optString("format")));
            }
        }
        return formatPrice(amount);
    }

    /** The amount followed by the given currency code, e.g. "1,234.50 EUR". */
    public String formatPriceWithCurrency(String currencyCode, String amount) {
        if (TextUtils.isEmpty(currencyCode)) {
            return formatPrice(amount);
        }
        return applyMoneyFormat(amount, "{{amount}} " + currencyCode);
    }

    /**
     * A money format made ready for formatPrice: spaces inside the placeholders are dropped, and
     * a format without a placeholder (only a symbol, e.g. "$") gets "{{amount}}" after it.
     */
    public String formatCurrency(String format) {
        if (TextUtils.isEmpty(format)) {
            return "";
        }
        String normalized = PLACEHOLDER.matcher(format).replaceAll("{{$1}}");
        if (!PLACEHOLDER.matcher(normalized).find()) {
            normalized = normalized + "{{amount}}";
        }
        return normalized;
    }

    /** The discount percentage as a whole number, e.g. "12.5" gives "13". */
    public String formatDiscount(String discount) {
        try {
            return String.valueOf(Math.round(Float.parseFloat(discount.trim())));
        } catch (RuntimeException e) {
            return discount;
        }
    }

    /** The zip code trimmed, in capitals, with single spaces, e.g. " sw1a  1aa" gives "SW1A 1AA". */
    public String formatZip(String zip) {
        if (zip == null) {
            return null;
        }
        return zip.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
    }

    /** Every word with its first letter in capitals, e.g. "dark blue" gives "Dark Blue". */
    public String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /** The text with accents taken off and other non-ASCII characters left out ("Crème" gives "Creme"). */
    public static String toAscii(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\x00-\\x7F]", "");
    }

    /** The screen's width in pixels. */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // ---- analytics ----

    /**
     * Sends an event named after user's action (tag_analytics_action), carrying props and user's
     * entries.
     */
    public void sendEvent(Map<String, Object> props, JSONObject user) {
        CleverTapAPI api = AppSession.getCleverTapApi(context);
        if (api == null) {
            return;
        }
        api.pushEvent(action(user), merge(props, user));
    }

    /** The same as {@link #sendEvent(Map, JSONObject)}. */
    public void pushEvent(Map<String, Object> props, JSONObject user) {
        sendEvent(props, user);
    }

    /** Sends an event with the given name and properties. */
    public void pushEvent(String eventName, Map<String, Object> props) {
        CleverTapAPI api = AppSession.getCleverTapApi(context);
        if (api == null) {
            return;
        }
        api.pushEvent(eventName, props);
    }

    /** Sends a purchase: props and user (as in sendEvent) as its details, one item per bundle. */
    public void sendChargedEvent(Map<String, Object> props, JSONObject user, LinkedHashMap<Integer, Bundle> cartItems) {
        CleverTapAPI api = AppSession.getCleverTapApi(context);
        if (api == null) {
            return;
        }
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        if (cartItems != null) {
            for (Bundle item : cartItems.values()) {
                items.add(toMap(item));
            }
        }
        api.pushChargedEvent(merge(props, user), items);
    }

    /**
     * Records a screen view: the screen is user's feature name (tag_analytics_feature_name), and
     * an event is sent as by sendEvent.
     */
    public void sendScreenEvent(Map<String, Object> props, JSONObject user) {
        CleverTapAPI api = AppSession.getCleverTapApi(context);
        if (api == null) {
            return;
        }
        api.recordScreen(user.optString(context.getString(R.string.tag_analytics_feature_name)));
        api.pushEvent(action(user), merge(props, user));
    }

    /** Records a screen view under the given name. */
    public void trackScreenView(String screenName, Activity activity) {
        CleverTapAPI api = AppSession.getCleverTapApi(context);
        if (api == null) {
            return;
        }
        api.recordScreen(screenName);
    }

    /** The same as {@link #trackScreenView(String, Activity)}. */
    public void trackScreen(String screenName, Activity activity) {
        trackScreenView(screenName, activity);
    }

    /** Records the payment option chosen for a checkout. */
    public void trackPaymentOption(String checkoutId, PaymentOptionsModel option) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("checkout_id", checkoutId);
        props.put("payment_option", option.getName());
        pushEvent("payment_option", props);
    }

    /**
     * A link written into a format: every {{value}} placeholder of the format becomes the link,
     * URL-encoded when the placeholder is {{value_encoded}}.
     */
    public String applyFormat(String value, String format) {
        Matcher matcher = PLACEHOLDER.matcher(format);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String text = matcher.group(1).equals("value_encoded") ? Uri.encode(value) : value;
            matcher.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** Sends an event whose properties are the bundle's entries. */
    public void logBundleEvent(String eventName, Bundle params) {
        pushEvent(eventName, toMap(params));
    }

    /** Sends an event with the given name and properties. */
    public void logMapEvent(String eventName, Map<String, Object> params) {
        pushEvent(eventName, params);
    }

    // ---- app-config lookups ----

    /** The app feature with the given id, or null when the app has none. */
    public JSONObject getConfig(String featureId) {
        return AppFeatureHelper.getInstance(context).getFeature(featureId);
    }

    /** The app feature with the given id as JSON text, or null when the app has none. */
    public String getFeatureConfig(String featureId) {
        JSONObject feature = getConfig(featureId);
        return feature == null ? null : feature.toString();
    }

    /**
     * Whether a page or policy handle is hidden by the config (settings.overflow.more.hide_pages,
     * a JSON array of handles or a comma-separated list); case is ignored.
     */
    public boolean isExcludedHandle(String handle) {
        JSONObject more = section("overflow", "more");
        if (handle == null || more == null || more.isNull("hide_pages")) {
            return false;
        }
        String hidden = more.optString("hide_pages");
        JSONArray handles;
        try {
            handles = new JSONArray(hidden);
        } catch (JSONException e) {
            handles = new JSONArray();
            for (String part : hidden.split(",")) {
                handles.put(part);
            }
        }
        for (int i = 0; i < handles.length(); i++) {
            if (handle.trim().equalsIgnoreCase(handles.optString(i).trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the shop's domain, currency and money format from a shop response
     * ({"shop": {"myshopify_domain", "currency", "money_format", ...}}) into AppConfig. The money
     * format is left alone while the customer has picked a currency of their own.
     */
    public void saveShopResponse(String response) {
        try {
            JSONObject shop = new JSONObject(response).getJSONObject("shop");
            AppConfig.AppData data = AppConfig.appData;
            if (!shop.isNull("myshopify_domain")) {
                data.myshopify_domain = shop.getString("myshopify_domain");
            }
            if (!shop.isNull("currency")) {
                data.currency = shop.getString("currency");
            }
            if (data.getSelectedCurrency() == null && !shop.isNull("money_format")) {
                String format = Html.fromHtml(shop.getString("money_format")).toString().trim();
                data.setCurrency_format(formatCurrency(format));
            }
        } catch (JSONException e) {
            AppLogger.log(TAG, "unusable shop response: " + e.getMessage());
        }
    }

    /**
     * The label the config gives an order's fulfillment status
     * (settings.my_orders.fulfillment_status.labels), or the status itself.
     */
    public String localizeStatus(String status) {
        JSONObject labels = section("my_orders", "fulfillment_status", "labels");
        if (labels != null && status != null && !labels.isNull(status)) {
            String label = labels.optString(status);
            if (!TextUtils.isEmpty(label)) {
                return label;
            }
        }
        return status;
    }

    /** Whether orders show their fulfillment status (settings.my_orders.fulfillment_status.show). */
    public boolean isFulfillmentStatusEnabled() {
        JSONObject fulfillmentStatus = section("my_orders", "fulfillment_status");
        return fulfillmentStatus != null && fulfillmentStatus.optBoolean("show", false);
    }

    /** Whether the customer can pick the language of the content (the multi-language switch). */
    public boolean isLanguageSelectionEnabled() {
        return AppConfig.MultiLanguage.enabled;
    }

    // ---- helpers ----

    /** The object at the given path under the document's "settings", or null. */
    private JSONObject section(String... path) {
        JSONObject node = AppFeatureHelper.readAppConfig(context).optJSONObject("settings");
        for (int i = 0; node != null && i < path.length; i++) {
            node = node.optJSONObject(path[i]);
        }
        return node;
    }

    private static String applyMoneyFormat(String amount, String format) {
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim());
        } catch (RuntimeException e) {
            return amount;
        }
        if (TextUtils.isEmpty(format)) {
            String code = AppConfig.appData.getCurrency();
            format = TextUtils.isEmpty(code) ? "{{amount}}" : "{{amount}} " + code;
        }
        Matcher matcher = PLACEHOLDER.matcher(format);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement(formatNumber(value, matcher.group(1))));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** The number as the named Shopify money placeholder writes it. */
    private static String formatNumber(BigDecimal value, String placeholder) {
        char grouping = ',';
        char decimal = '.';
        boolean decimals = true;
        switch (placeholder) {
            case "amount_no_decimals":
                decimals = false;
                break;
            case "amount_with_comma_separator":
                grouping = '.';
                decimal = ',';
                break;
            case "amount_no_decimals_with_comma_separator":
                grouping = '.';
                decimals = false;
                break;
            case "amount_with_apostrophe_separator":
                grouping = '\'';
                break;
            case "amount_no_decimals_with_space_separator":
                grouping = ' ';
                decimals = false;
                break;
            case "amount_with_space_separator":
                grouping = ' ';
                decimal = ',';
                break;
            case "amount_with_period_and_space_separator":
                grouping = ' ';
                break;
            default:
                break;
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setGroupingSeparator(grouping);
        symbols.setDecimalSeparator(decimal);
        DecimalFormat format = new DecimalFormat(decimals ? "#,##0.00" : "#,##0", symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    private static HashMap<String, Object> merge(Map<String, Object> props, JSONObject user) {
        HashMap<String, Object> all = new HashMap<>();
        if (props != null) {
            all.putAll(props);
        }
        if (user != null) {
            Iterator<String> keys = user.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                all.put(key, user.opt(key));
            }
        }
        return all;
    }

    private String action(JSONObject user) {
        return user.optString(context.getString(R.string.tag_analytics_action));
    }

    private static HashMap<String, Object> toMap(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }
}
