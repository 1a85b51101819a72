package ecommerce.plobalapps.shopify.data.config;

/** The configuration the library's Storefront repositories are built with (one for the app). */
public class ApiConfigProvider {
    private static ApiConfigProvider instance;

    public static synchronized ApiConfigProvider getInstance() {
        if (instance == null) {
            instance = new ApiConfigProvider();
        }
        return instance;
    }
}
