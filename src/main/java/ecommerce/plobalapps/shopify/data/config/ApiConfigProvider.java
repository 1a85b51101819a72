package ecommerce.plobalapps.shopify.data.config;

/** How the data loaders page through the Storefront API. */
public class ApiConfigProvider {
    private static ApiConfigProvider instance;

    /** The most items the Storefront API gives in one page. */
    private static final int MAX_PAGE_SIZE = 250;

    private ApiConfigProvider() {
    }

    public static synchronized ApiConfigProvider getInstance() {
        if (instance == null) {
            instance = new ApiConfigProvider();
        }
        return instance;
    }

    /** The page size to ask for: the one wanted, within 1 and the API's largest page. */
    public int pageSize(int wanted) {
        return Math.max(1, Math.min(wanted, MAX_PAGE_SIZE));
    }
}
