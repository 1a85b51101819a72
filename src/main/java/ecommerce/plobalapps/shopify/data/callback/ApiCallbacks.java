package ecommerce.plobalapps.shopify.data.callback;

/** The callbacks of the library's repositories. */
public final class ApiCallbacks {
    private ApiCallbacks() {
    }

    /** Receives one answer, or the error that took its place. */
    public interface ResponseCallback<T> {
        void onResponse(T response);

        void onError(Throwable error);
    }
}
