/*
 * Posts a written review as JSON to the saved reviews URL and reports success as a Boolean through
 * an Observable. submitReview builds the payload and request when it is called. executeRequest
 * sends the request on subscription and saves the access_token from the reply into the same
 * preference file that ReviewListFetcher reads.
 */
package ecommerce.plobalapps.shopify.reviews

import android.content.Context
import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.model.integrations.ReviewWriteModel

class ReviewSubmitter(private val reviewModel: ReviewWriteModel,
                      private val context: Context,private val integrationType:String) {

    fun submitReview():Observable<Boolean>{
        val jsonObject = JSONObject()
        val sharedPreferences = context.getSharedPreferences(context.packageName, 0)
        // With no saved URL this is "". request.url then throws IllegalArgumentException inside
        // submitReview itself, before any Observable is returned.
        val post_review_url = sharedPreferences.getString(AppConfig.PrefKeys.REVIEWS_URL, "") ?: ""
        var JSON = MediaType.parse("application/json; charset=utf-8")
        try {
            // Fields are copied from ReviewWriteModel under the names the endpoint expects, and
            // domain comes from the app configuration.
            jsonObject.put("domain", AppConfig.appInfo.getMyshopify_domain())
            jsonObject.put("sku", reviewModel.sku)
            jsonObject.put("product_title", reviewModel.product_title)
            jsonObject.put("product_description", reviewModel.product_description)
            jsonObject.put("product_url", reviewModel.product_url)
            jsonObject.put("product_image_url", reviewModel.product_image_url)
            jsonObject.put("email", reviewModel.email)
            jsonObject.put("display_name", reviewModel.display_name)
            jsonObject.put("review_content", reviewModel.review_content)
            jsonObject.put("review_title", reviewModel.review_title)
            jsonObject.put("review_score", reviewModel.review_score.toInt())
        } catch (e: Exception) {

        }

        // The builder is kept and built again on every subscription, so each subscriber posts the
        // review once.
        val request = Request.Builder()        .addHeader("x-plobal-shop-url", AppConfig.appInfo.getMyshopify_domain())
                .addHeader("x-plobal-integration",integrationType)
            val body = RequestBody.create(JSON, jsonObject.toString())
            request.url(post_review_url)
            request.method("POST",body)
        val client=OkHttpClient.Builder()
                .connectTimeout(2L, TimeUnit.MINUTES)
                .writeTimeout(2L,TimeUnit.MINUTES)
                .readTimeout(2L,TimeUnit.MINUTES)
                .build()
        return Observable.create {
            e: ObservableEmitter<Boolean> -> executeRequest(client,request,sharedPreferences,this, e)
        }
    }
    /**
     * Runs blocking on the subscribing thread. A successful status still needs an access_token in
     * the body: getString throws when it is missing, and that exception goes to onError instead of
     * true being emitted.
     */
    private fun executeRequest(client: OkHttpClient, request: Request.Builder, preferences: SharedPreferences, submitter: ReviewSubmitter, subscriber: ObservableEmitter<Boolean>){
        try{
            val response=client.newCall(request.build()).execute()
            var isSuccess=response.isSuccessful
            if(isSuccess){
                val body=response.body().string()
                val accessToken=JSONObject(body).getString("access_token")
                if(accessToken!=null){
                    // commit writes the token synchronously, so a later ReviewListFetcher request
                    // already includes it.
                    preferences.edit().putString("access_token", accessToken).commit()
                }
                val result=submitter.boxResult(isSuccess)
                if(result!=null){
                    subscriber.onNext(result)
                }else{
                    isSuccess=false
                }
            }
            response.close()
            if(!isSuccess){
                subscriber.onError(Throwable(""))
            }
        }catch(t:Exception){
            t.printStackTrace()
            subscriber.onError(t)
        }
    }
    /**
     * Returns its argument as a nullable Boolean, and executeRequest treats a null as failure.
     */
    fun boxResult(result: Boolean):Boolean?{
        try {
            return result
        }catch (t:Exception){
            t.printStackTrace()
        }
        return null
    }
}
