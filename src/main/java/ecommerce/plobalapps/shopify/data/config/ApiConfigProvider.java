package ecommerce.plobalapps.shopify.data.config;

/** The settings shared by the library's Storefront API requests. */
public class ApiConfigProvider {
    private static ApiConfigProvider instance;

    public static synchronized ApiConfigProvider getInstance() {
        if (instance == null) {
            instance = new ApiConfigProvider();
        }
        return instance;
    }
}
