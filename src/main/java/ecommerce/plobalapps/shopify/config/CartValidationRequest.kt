package ecommerce.plobalapps.shopify.config

import android.content.Context
import ecommerce.plobalapps.shopify.network.PostRequest
import ecommerce.plobalapps.shopify.parser.ImageParser
import io.reactivex.Observable
import org.json.JSONObject
import plobalapps.android.baselib.model.ProductModel

/**
 * Posts the cart's product and variant ids ({"json_data": [...]}) to the cart-validation
 * endpoint of the app config's "sync" setting; its answer's "data" holds the products in the
 * library's form, each variant with its price and quantityCheck (true: not available).
 */
class CartValidationRequest(private val context: Context, private val url: String, private val body: JSONObject) {
    fun fetchProducts(): Observable<ArrayList<ProductModel>> =
        PostRequest(context, url, body).execute()
            .map { ImageParser(context).parseProducts(JSONObject(it).getJSONArray("data").toString(), "") }
}
