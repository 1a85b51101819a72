// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: a query call,
// answered with a QueryRoot.
package com.shopify.buy3;

public final class QueryGraphCall extends GraphCall<Storefront.QueryRoot> {
    QueryGraphCall(GraphClient client, String query) {
        super(client, query, Storefront.QueryRoot::new);
    }
}
