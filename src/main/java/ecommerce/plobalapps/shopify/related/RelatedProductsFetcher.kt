/*
 * Builds a GraphQL recommendation query for one product, sends it when the returned Observable is
 * subscribed, and turns the JSON reply into a list of ProductModel. fetchRelatedProducts picks the
 * query from relatedType and limit. The companion's executeRequest then runs the blocking call and
 * passes the body back to parseProducts on the same instance. parseProducts expects the products
 * under a reply field named after relatedType. A reply that cannot be parsed reaches the
 * subscriber as an error, while a well-formed reply without that field gives an empty list.
 */
package ecommerce.plobalapps.shopify.related

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import ecommerce.plobalapps.shopify.AppConstants
import ecommerce.plobalapps.shopify.parser.ImageParser
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.model.ImageInfo
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant

class RelatedProductsFetcher(private var context: Context?,private val bundle: Bundle,
                             private val endpoint: String,private val productId: String,
                             relatedType: String,
                             private val limit: String){
    companion object {
        private val TAG = RelatedProductsFetcher::class.java.simpleName
        /**
         * Runs synchronously on whatever thread subscribes. A successful status with a parseable
         * body emits the list through onNext. A failed status, or a null from parseProducts,
         * closes the response and then emits onError with an empty message. Any thrown exception,
         * a timeout included, also goes to onError.
         */
        @Throws(Exception::class)
        private fun executeRequest(client: OkHttpClient, request: Request.Builder, fetcher: RelatedProductsFetcher,
                                   subscriber: ObservableEmitter<java.util.ArrayList<ProductModel>>) {
            try {
                val response: Response = client.newCall(request.build()).execute()
                var isSuccess = response.isSuccessful
                if (isSuccess) {
                    // The whole body is read into memory as a string. parseProducts returns null
                    // only for an empty body or when parsing throws.
                    val relatedProducts = fetcher.parseProducts(response.body().string())
                    if (relatedProducts != null) {
                        subscriber.onNext(relatedProducts)
                    } else {
                        isSuccess = false
                    }
                }
                response.close()
                if (!isSuccess) {
                    subscriber.onError(Throwable(""))
                }
            } catch (t: Exception) {
                t.printStackTrace()
                subscriber.onError(t)
            }
        }
    }
    // An empty type asks for random products.
    private val relatedType = if (TextUtils.isEmpty(relatedType)) "random" else relatedType
    /**
     * Set in init from the bundle; it is empty when the bundle lacks the key.
     */
    private var sourceScreen:String?
    private val utility: Utility
    /**
     * Resolves each product image URL into the src stored on ImageInfo.
     */
    private val imageHelper: ImageParser
    fun fetchRelatedProducts():Observable<ArrayList<ProductModel>>{
        val mediaType = MediaType.parse("application/graphql; charset=utf-8")
        // Each call builds a new client with two-minute connect, write and read timeouts.
        val client=OkHttpClient.Builder()
                .connectTimeout(2L, TimeUnit.MINUTES)
                .writeTimeout(2L,TimeUnit.MINUTES)
                .readTimeout(2L,TimeUnit.MINUTES)
                .build()
        // A blank limit falls back to "10", which becomes maxProducts in either query.
        val limit = if(!TextUtils.isEmpty(limit)){
            limit
        }else{
            "10"
        }
        // Toplist and random use the list query, any other type asks for products viewed together
        val query = if(TextUtils.isEmpty(relatedType) ||
                relatedType.equals("toplist") ||
                relatedType.equals("random")){
            "{\n recos (preview: false, image: VERSION_7_200_200) {\n  random_toplist_replace(hours: 168, sort: BUYS, params: {\n   minProducts: 1\n   maxProducts: product_limit_replace\n  }) {\n   primary {\n    name \n    productId\n    price\n    listPrice\n     imageUrl\n   }\n  }\n }\n}".let {
                // For toplist the template is sent as is. For random the time window and sort are
                // removed, and every "false" becomes "true", which only changes preview. Example:
                // relatedType random with a blank limit gives a random field with preview: true
                // and maxProducts: 10.
                if(relatedType.equals("toplist")){
                   it
                }else{
                    it.replace("hours: 168, sort: BUYS,","",false)
                            .replace("false","true",false)
                }
            }.replace("product_limit_replace",limit,false)
                    .replace("random_toplist_replace",relatedType,false)
        }else{
            "{\n  recos (preview: true, image: VERSION_7_200_200) {\n    related(relationship: VIEWED_TOGETHER, productIds: [\n        \"product_id_replace\"  \n    ],\n    params: {\n      minProducts: 1\n      maxProducts: product_limit_replace\n    }) {\n      primary {\n        name \n        productId\n    price\n    listPrice\n     imageUrl\n      }\n    }\n  }\n}"
                    .replace("product_limit_replace",limit,false)
                    .replace("product_id_replace",productId,false)
        }
        // Other types send a VIEWED_TOGETHER query for productId with the same limit.
        val body = RequestBody.create(mediaType, query)
        val builder=Request.Builder()
        builder.addHeader("Authorization", AppConfig.RecommendationApi.AUTH_TOKEN)
                .addHeader("Content-Type","application/graphql")
        builder.url("https://api.nosto.com/v1/graphql")
                .method("POST",body)
        // executeRequest runs inside the lambda given to Observable.create, not during this call.
        return Observable.create { emitter: ObservableEmitter<ArrayList<ProductModel>> ->
            executeRequest(client,builder,this, emitter)
        }
    }
    /**
     * Returns null for an empty string or when any step throws, for example when "data" is
     * missing. Otherwise it returns a list, which is empty when recos, the relatedType field or
     * primary is absent.
     */
    fun parseProducts(fetchedProducts: String?): ArrayList<ProductModel>? {
        try {
            if (!TextUtils.isEmpty(fetchedProducts)) {
                val json = JSONObject(fetchedProducts)
                val products = java.util.ArrayList<ProductModel>()
                val data = json.getJSONObject("data")
                if(data.has("recos")){
                    val recos = data.getJSONObject("recos")
                    if (recos.has(relatedType)){
                        val relatedProducts = recos.getJSONObject(relatedType)
                        if(relatedProducts.has("primary")){
                            val primaryProducts = relatedProducts.getJSONArray("primary")
                            val count = primaryProducts.length()
                            if (count > 0) {
                                for (jindex in 0 until count) {
                                    val productObj = primaryProducts.getJSONObject(jindex)
                                    val productModel = ProductModel()
                                    //nosto
                                    if (productObj.has("name")) {
                                        val name = productObj.getString("name")
                                        // Entries whose name contains "Mock Product" are skipped
                                        // before any field is read, so they never reach the list.
                                        if (name.contains("Mock Product")) continue
                                    }
                                    if (productObj.has("productId")){
                                        productModel.setProduct_id(productObj.getString("productId"))
                                    }
                                    if (productObj.has("name")){
                                        productModel.title=productObj.getString("name")
                                    }
                                    if (productObj.has("imageUrl")) {
                                        val imageInfo = ImageInfo()
                                        // The size suffix is removed from the URL before
                                        // ImageParser resolves it.
                                        val srcUrl = productObj.getString("imageUrl").replace("_200x200_crop_center", "")
                                        imageInfo.src = imageHelper.parse(context, srcUrl)
                                        productModel.imageInfo = imageInfo
                                    }
                                    // A single variant is made only when both prices exist.
                                    // Without both, the product has no variant list.
                                    if (productObj.has("price") && productObj.has("listPrice")) {
                                        val variant = Variant()
                                        val variantList = java.util.ArrayList<Variant>()
                                        val listPrice = productObj.getDouble("listPrice").toFloat()
                                        val price = productObj.getDouble("price").toFloat()
                                        variant.setPrice(price)
                                        variant.setOriginal_price(listPrice)
                                        variantList.add(variant)
                                        if (listPrice != 0f) {
                                            // The discount is a percentage of listPrice. For
                                            // example, listPrice 50 and price 40 give (50 - 40) *
                                            // 100 / 50 = 20. With a listPrice of 0 the discount is
                                            // left unset, which avoids dividing by zero.
                                            variant.total_discount = (listPrice - price) * 100 / listPrice
                                        }
                                        productModel.variantList=variantList
                                    }
                                    products.add(productModel)
                                }
                            }
                        }
                    }

                }
                return products
            }
        } catch (e: Exception) {
            e.printStackTrace()
           // The exception is reported before null is returned, and executeRequest turns that null
           // into onError.
           ErrorReportTask(context,e,AppConfig.appInfo.app_id,"",javaClass.simpleName).execute()
        }
        return null
    }

    init {
        // context!! throws when the context is null. The bundle key is read from a string
        // resource.
        sourceScreen = if(bundle.containsKey(context!!.getString(AppConstants.StringResources.tag_analytics_macro_source_screen))){
            bundle.getString(context!!.getString(AppConstants.StringResources.tag_analytics_macro_source_screen))
        }else{
            ""
        }
        utility=Utility.getInstance(context)
        imageHelper= ImageParser(context)
    }

}
