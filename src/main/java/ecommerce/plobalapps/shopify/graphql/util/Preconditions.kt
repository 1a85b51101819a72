/*
 * Returns the reference as a non-null T, or throws NullPointerException with errorMessage.
 */
package ecommerce.plobalapps.shopify.graphql.util

object Preconditions {

    @JvmStatic
    fun <T> checkNotNull(reference: T?, errorMessage: String): T {
        if (reference == null) {
            throw NullPointerException(errorMessage)
        }
        return reference
    }
}
