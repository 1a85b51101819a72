// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: a value
// given to an input field.
package com.shopify.graphql.support;

public final class Input<T> {
    private final T value;

    private Input(T value) {
        this.value = value;
    }

    public static <T> Input<T> value(T value) {
        return new Input<>(value);
    }

    public T getValue() {
        return value;
    }
}
