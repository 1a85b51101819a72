// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: the client of
// the shop's Storefront API, https://<shop domain>/api/<version>/graphql.json.
package com.shopify.buy3;

import android.content.Context;

import okhttp3.OkHttpClient;

public final class GraphClient {
    static final String API_VERSION = "2022-04";

    final String endpoint;
    final String accessToken;
    final OkHttpClient httpClient;

    private GraphClient(Builder builder) {
        endpoint = "https://" + builder.shopDomain + "/api/" + API_VERSION + "/graphql.json";
        accessToken = builder.accessToken;
        httpClient = new OkHttpClient();
    }

    /**
     * The context is unused here; the SDK's builder requires a context and reads the app's package
     * name from it for its request headers.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) {
        return new QueryGraphCall(this, query.toString());
    }

    public MutationGraphCall mutateGraph(Storefront.MutationQuery query) {
        return new MutationGraphCall(this, query.toString());
    }

    public static final class Builder {
        private String shopDomain;
        private String accessToken;

        public Builder shopDomain(String shopDomain) {
            this.shopDomain = shopDomain;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public GraphClient build() {
            if (shopDomain == null || accessToken == null) {
                throw new IllegalStateException("shopDomain and accessToken are required");
            }
            return new GraphClient(this);
        }
    }
}
