// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: a GraphQL ID.
package com.shopify.graphql.support;

public final class ID {
    private final String id;

    public ID(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
