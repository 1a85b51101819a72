package ecommerce.plobalapps.shopify.storefront.model

/**
 * A failure of the shop's Storefront API as the library reports it to its callers: only the
 * message of the Storefront error it stands for.
 */
class ShopifyException(message: String?) : Exception(message)
