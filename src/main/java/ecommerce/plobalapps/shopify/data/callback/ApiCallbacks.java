package ecommerce.plobalapps.shopify.data.callback;

/** The callbacks of the library's Storefront API requests. */
public final class ApiCallbacks {

    private ApiCallbacks() {
    }

    /** The answer of a request, or its failure. */
    public interface ResponseCallback<T> {
        void onResponse(T response);

        void onError(Throwable error);
    }
}
