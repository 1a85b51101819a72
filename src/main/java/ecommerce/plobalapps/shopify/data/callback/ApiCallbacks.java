package ecommerce.plobalapps.shopify.data.callback;

/** The callbacks through which the data loaders answer: one result, or several at once, or the error. */
public interface ApiCallbacks {

    interface ResponseCallback<T> {
        void onResponse(T response);

        void onError(Throwable t);
    }

    interface MultiResponseCallback<A, B, C, D> {
        void onResponse(A first, B second, C third, D fourth);

        void onError(Throwable t);
    }
}
