/*
 * Gives the app's string and dimension resource ids a second home under
 * AppConstants.StringResources and AppConstants.Dimens, so code can reach them through these names
 * as well as through R. Each field is assigned the R field of the same name, so both paths yield
 * the same int id. The text or size still has to be looked up through a Context. The holders keep
 * no state and cannot be instantiated. Renaming or deleting a resource means changing its field
 * here too, or this file no longer compiles.
 */
package ecommerce.plobalapps.shopify;

/**
 * Resource ids under the holder names the library uses: StringResources.<name> is
 * R.string.<name> and Dimens.<name> is R.dimen.<name> (aapt makes only the R classes).
 */
public final class AppConstants {

    /**
     * Private so that the outer class only groups the two nested holders; nothing creates an
     * instance of it.
     */
    private AppConstants() {
    }

    /**
     * Ids of string resources. Several tasks use the looked-up text of these ids as bundle keys,
     * TAG values or preference keys, not as displayed text. Editing a string's value in the
     * resources therefore changes that key for every writer and reader at once, and a preference
     * stored under the old text is no longer found under the new one.
     */
    public static final class StringResources {
        /**
         * No instances; every field is read statically as AppConstants.StringResources.<name>.
         */
        private StringResources() {
        }

        /**
         * The value is a resource id, not the text: callers pass it to context.getString to get
         * the string. Because it is copied from the R field of the same name, code using either
         * name reaches the same resource.
         */
        public static final int action_add_to_favorite = R.string.action_add_to_favorite;
        public static final int action_remove_from_cart = R.string.action_remove_from_cart;
        public static final int action_remove_from_cart_out_of_stock = R.string.action_remove_from_cart_out_of_stock;
        /**
         * AddressRequestTask compares the request's TAG with the text of add, tag_update and
         * delete, ignoring case, to choose between adding, replacing or removing a saved guest
         * address. A TAG that matches none of them leaves the list unchanged, but the list is
         * still written back and answered.
         */
        public static final int add = R.string.add;
        public static final int address_model = R.string.address_model;
        public static final int app_share_message1 = R.string.app_share_message1;
        public static final int apple_pay = R.string.apple_pay;
        public static final int avail_soting_type_list = R.string.avail_soting_type_list;
        public static final int bundle_pdp_desc = R.string.bundle_pdp_desc;
        public static final int call_back = R.string.call_back;
        public static final int cart = R.string.cart;
        public static final int cart_order_details = R.string.cart_order_details;
        public static final int category_tab = R.string.category_tab;
        public static final int check_internet = R.string.check_internet;
        public static final int checkout_backpress = R.string.checkout_backpress;
        public static final int cities = R.string.cities;
        /**
         * AdminRequestTask uses this text both as the TAG of a result reply and as the key under
         * which it sends the config JSON, as a string, with the payment result's title and message
         * added.
         */
        public static final int config = R.string.config;
        public static final int config_shop_cart = R.string.config_shop_cart;
        public static final int contact_address = R.string.contact_address;
        public static final int contact_email = R.string.contact_email;
        public static final int contact_number = R.string.contact_number;
        public static final int countries = R.string.countries;
        public static final int coupon = R.string.coupon;
        /**
         * AccountSettingsTask stores the shop's account setting under this text in the
         * "client_basic_details" preferences, and puts the setting in its reply under the same
         * key.
         */
        public static final int customer_account = R.string.customer_account;
        public static final int customer_email = R.string.customer_email;
        public static final int deep_link_host = R.string.deep_link_host;
        public static final int deep_link_product_suburl = R.string.deep_link_product_suburl;
        /**
         * A delete removes every saved guest address whose id equals the request's id; an id that
         * matches nothing changes no entry.
         */
        public static final int delete = R.string.delete;
        public static final int disabled = R.string.disabled;
        public static final int discount = R.string.discount;
        public static final int email = R.string.email;
        public static final int filter = R.string.filter;
        public static final int footer_integrations = R.string.footer_integrations;
        public static final int get_featured_title = R.string.get_featured_title;
        public static final int get_url = R.string.get_url;
        public static final int get_view_type = R.string.get_view_type;
        public static final int guest_email = R.string.guest_email;
        public static final int guest_login = R.string.guest_login;
        public static final int guest_login_form_json = R.string.guest_login_form_json;
        public static final int has_discount_coupon = R.string.has_discount_coupon;
        public static final int has_gift_card = R.string.has_gift_card;
        public static final int id_list = R.string.id_list;
        public static final int init = R.string.init;
        public static final int integrations = R.string.integrations;
        public static final int internet_unavailble = R.string.internet_unavailble;
        public static final int is_contact_us = R.string.is_contact_us;
        public static final int is_desc_url = R.string.is_desc_url;
        public static final int is_desc_with_css = R.string.is_desc_with_css;
        public static final int is_login_btn_req = R.string.is_login_btn_req;
        public static final int is_more_section = R.string.is_more_section;
        public static final int is_show_your_love = R.string.is_show_your_love;
        public static final int is_user_loged_in = R.string.is_user_loged_in;
        public static final int json_key_show_out_of_stock_products = R.string.json_key_show_out_of_stock_products;
        /**
         * BannerRequestTask and CartSyncTask put their item lists in a reply under this text.
         * CartSyncTask also sends the same text as the reply's TAG, so a receiver can tell a
         * cart-list answer by its TAG.
         */
        public static final int list = R.string.list;
        public static final int login = R.string.login;
        /**
         * CartSyncTask reads this field to key the error text of a failed reply. AdminRequestTask
         * keys the payment result's message with R.string.message inside the config JSON. Both
         * reach the same resource through the two names.
         */
        public static final int message = R.string.message;
        public static final int more_page = R.string.more_page;
        public static final int my_address_edit_avail = R.string.my_address_edit_avail;
        public static final int my_address_remove_avail = R.string.my_address_remove_avail;
        public static final int no_prod_for_category = R.string.no_prod_for_category;
        public static final int optional = R.string.optional;
        public static final int outOfStock = R.string.outOfStock;
        public static final int payment_due = R.string.payment_due;
        /**
         * AdminRequestTask uses this text as the result message only when the backend reports the
         * checkout as completed; otherwise it sends the backend's own message.
         */
        public static final int payment_success = R.string.payment_success;
        public static final int pdp_description_macro = R.string.pdp_description_macro;
        public static final int product = R.string.product;
        public static final int product_list = R.string.product_list;
        public static final int register = R.string.register;
        public static final int register_form_json = R.string.register_form_json;
        public static final int remove = R.string.remove;
        public static final int required = R.string.required;
        public static final int search = R.string.search;
        public static final int set_shipping_charge = R.string.set_shipping_charge;
        public static final int share_app = R.string.share_app;
        public static final int shipping_charge = R.string.shipping_charge;
        public static final int shipping_charge_id = R.string.shipping_charge_id;
        public static final int show_buy_now = R.string.show_buy_now;
        public static final int show_filters = R.string.show_filters;
        public static final int show_video = R.string.show_video;
        public static final int source_screen_home = R.string.source_screen_home;
        public static final int source_screen_plp = R.string.source_screen_plp;
        public static final int source_screen_search = R.string.source_screen_search;
        public static final int states = R.string.states;
        public static final int status = R.string.status;
        public static final int sub_total_text = R.string.sub_total_text;
        /**
         * AdminRequestTask sends this text under "ID" when it replies without the result config,
         * next to REQUEST_STATUS and "orderId".
         */
        public static final int tag_admin = R.string.tag_admin;
        public static final int tag_all_countries_api = R.string.tag_all_countries_api;
        public static final int tag_all_product_label = R.string.tag_all_product_label;
        public static final int tag_all_products = R.string.tag_all_products;
        public static final int tag_analytics_action = R.string.tag_analytics_action;
        public static final int tag_analytics_cart = R.string.tag_analytics_cart;
        public static final int tag_analytics_checkout = R.string.tag_analytics_checkout;
        public static final int tag_analytics_feature_name = R.string.tag_analytics_feature_name;
        public static final int tag_analytics_macro_action = R.string.tag_analytics_macro_action;
        public static final int tag_analytics_macro_ecom_platform = R.string.tag_analytics_macro_ecom_platform;
        public static final int tag_analytics_macro_platform = R.string.tag_analytics_macro_platform;
        public static final int tag_analytics_macro_product_id = R.string.tag_analytics_macro_product_id;
        public static final int tag_analytics_macro_product_image_url = R.string.tag_analytics_macro_product_image_url;
        public static final int tag_analytics_macro_product_price = R.string.tag_analytics_macro_product_price;
        public static final int tag_analytics_macro_product_title = R.string.tag_analytics_macro_product_title;
        public static final int tag_analytics_macro_product_url = R.string.tag_analytics_macro_product_url;
        public static final int tag_analytics_macro_quantity = R.string.tag_analytics_macro_quantity;
        public static final int tag_analytics_macro_source_screen = R.string.tag_analytics_macro_source_screen;
        public static final int tag_analytics_macro_value_ecom_platform = R.string.tag_analytics_macro_value_ecom_platform;
        public static final int tag_analytics_macro_value_platform = R.string.tag_analytics_macro_value_platform;
        public static final int tag_analytics_macro_variant_id = R.string.tag_analytics_macro_variant_id;
        public static final int tag_analytics_macro_variant_name = R.string.tag_analytics_macro_variant_name;
        public static final int tag_analytics_pdp = R.string.tag_analytics_pdp;
        public static final int tag_analytics_plp = R.string.tag_analytics_plp;
        public static final int tag_analytics_send_ga = R.string.tag_analytics_send_ga;
        public static final int tag_apply = R.string.tag_apply;
        public static final int tag_buy_now = R.string.tag_buy_now;
        public static final int tag_buy_now_model = R.string.tag_buy_now_model;
        public static final int tag_cart_checkout_url = R.string.tag_cart_checkout_url;
        public static final int tag_clever_tap_favourite_added = R.string.tag_clever_tap_favourite_added;
        public static final int tag_default_shipping = R.string.tag_default_shipping;
        public static final int tag_description = R.string.tag_description;
        public static final int tag_details = R.string.tag_details;
        public static final int tag_displayShppingCharges = R.string.tag_displayShppingCharges;
        public static final int tag_favourites = R.string.tag_favourites;
        public static final int tag_feature_collection_id = R.string.tag_feature_collection_id;
        public static final int tag_feature_product_label = R.string.tag_feature_product_label;
        public static final int tag_featured_products = R.string.tag_featured_products;
        public static final int tag_info = R.string.tag_info;
        public static final int tag_info_title = R.string.tag_info_title;
        public static final int tag_isNativeBuyNow = R.string.tag_isNativeBuyNow;
        public static final int tag_isNativeCheckout = R.string.tag_isNativeCheckout;
        public static final int tag_isNativeLogin = R.string.tag_isNativeLogin;
        public static final int tag_is_category = R.string.tag_is_category;
        public static final int tag_is_from_buy_now = R.string.tag_is_from_buy_now;
        public static final int tag_more = R.string.tag_more;
        public static final int tag_moreInfoFromPDP = R.string.tag_moreInfoFromPDP;
        public static final int tag_more_title = R.string.tag_more_title;
        public static final int tag_more_webview_type = R.string.tag_more_webview_type;
        public static final int tag_multi_currency = R.string.tag_multi_currency;
        public static final int tag_multi_currency_list = R.string.tag_multi_currency_list;
        public static final int tag_multi_lang = R.string.tag_multi_lang;
        public static final int tag_multi_lang_list = R.string.tag_multi_lang_list;
        public static final int tag_my_account_show = R.string.tag_my_account_show;
        public static final int tag_no_internet = R.string.tag_no_internet;
        public static final int tag_payment_failure = R.string.tag_payment_failure;
        public static final int tag_payment_options = R.string.tag_payment_options;
        public static final int tag_register_extra_form = R.string.tag_register_extra_form;
        public static final int tag_shopify_country_list = R.string.tag_shopify_country_list;
        public static final int tag_shopify_currency = R.string.tag_shopify_currency;
        public static final int tag_showContactUs = R.string.tag_showContactUs;
        public static final int tag_showContactUs_title = R.string.tag_showContactUs_title;
        public static final int tag_showTrackOrder = R.string.tag_showTrackOrder;
        /**
         * BannerRequestTask reads a boolean preference under this text to fill the banner reply's
         * SHOW flag, and one under tag_show_promo_images_on_home for the promo reply. When the
         * preference is absent, the default is true, so the images are shown.
         */
        public static final int tag_show_banner_images_on_home = R.string.tag_show_banner_images_on_home;
        public static final int tag_show_love = R.string.tag_show_love;
        public static final int tag_show_love_title = R.string.tag_show_love_title;
        public static final int tag_show_promo_images_on_home = R.string.tag_show_promo_images_on_home;
        /**
         * Matched case-insensitively against the request's TAG. An update replaces every saved
         * guest address whose id equals the request's id; an unknown id leaves the list as it was.
         */
        public static final int tag_update = R.string.tag_update;
        public static final int tax_title = R.string.tax_title;
        /**
         * AdminRequestTask keys the payment result's title with this text inside the config JSON.
         * The value is title_thank_you when the checkout is completed and title_payment_fail
         * otherwise.
         */
        public static final int title = R.string.title;
        public static final int title_payment_fail = R.string.title_payment_fail;
        public static final int title_thank_you = R.string.title_thank_you;
        public static final int total_price_cart_item = R.string.total_price_cart_item;
        public static final int track_order_status = R.string.track_order_status;
        public static final int type = R.string.type;
        public static final int webview = R.string.webview;
    }

    /**
     * Ids of dimension resources. They become sizes only through a Context's Resources, for
     * example getDimensionPixelSize, which converts the value for the screen's density.
     */
    public static final class Dimens {
        /**
         * No instances; the fields are read statically as AppConstants.Dimens.<name>.
         */
        private Dimens() {
        }

        public static final int home_page_item_height = R.dimen.home_page_item_height;
        public static final int pdp_img_height = R.dimen.pdp_img_height;
    }
}
