// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: the answer to
// a call, its data and the messages of its GraphQL errors.
package com.shopify.buy3;

import java.util.List;

public final class GraphResponse<T> {
    private final T data;
    private final List<String> errors;

    GraphResponse(T data, List<String> errors) {
        this.data = data;
        this.errors = errors;
    }

    public T data() {
        return data;
    }

    public List<String> errors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }
}
