package ecommerce.plobalapps.shopify.graphql.repository

/**
 * A Storefront API call that failed: its GraphQL errors, or the failure of the call itself.
 */
class StorefrontException(message: String?) : Exception(message)
