// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: a call that
// got no GraphQL answer (network failure, HTTP error, unreadable body).
package com.shopify.buy3;

public class GraphError extends Exception {
    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
