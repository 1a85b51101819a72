// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: a mutation
// call, answered with a Mutation.
package com.shopify.buy3;

public final class MutationGraphCall extends GraphCall<Storefront.Mutation> {
    MutationGraphCall(GraphClient client, String query) {
        super(client, query, Storefront.Mutation::new);
    }
}
