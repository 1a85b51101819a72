/*
 * Joins a base GraphQL URL with an id, trimming whitespace at both ends and removing every
 * newline.
 */
package ecommerce.plobalapps.shopify.common

object IDutility {

    @JvmStatic
    fun getEndPointwithID(baseUrlQL: String, id: String): String {
        val endPoint = (baseUrlQL + id).trim { it <= ' ' }
        return endPoint.replace("\n".toRegex(), "")
    }

}
