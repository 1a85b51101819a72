/*
 * Fetches one page of reviews for a product from the saved reviews URL and turns the JSON reply
 * into a DataPassingModel. fetchReviews builds the GET request from shared preferences. The
 * companion's executeRequest runs it on subscription, parses it, and passes the model through
 * finalizeResponse before emitting it. The access_token appended to the URL is the one
 * ReviewSubmitter stores after posting a review.
 */
package ecommerce.plobalapps.shopify.reviews

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.model.integrations.DataPassingModel
import plobalapps.android.baselib.model.integrations.ReviewlistModel

class ReviewListFetcher(private val productId:String,private val page:Int,private val perPage:Int ,private val context: Context,private val integrationType:String) {
    fun fetchReviews():Observable<DataPassingModel>{
        // Both values come from the private preference file named after the package, and missing
        // entries become empty strings.
        val sharedPreferences = context.getSharedPreferences(context.packageName, 0)
        val baseurl = sharedPreferences.getString(AppConfig.PrefKeys.REVIEWS_URL, "")
        val accessToken = sharedPreferences.getString("access_token", "")
        // Example: page 2, perPage 5 and productId 9 give
        // ?page=2&per_page=5&product_id=9&access_token= followed by the saved token.
        val url="$baseurl?page=$page&per_page=$perPage&product_id=$productId&access_token="+accessToken
        val client=OkHttpClient.Builder()
            .connectTimeout(1L, TimeUnit.MINUTES)
            .writeTimeout(1L,TimeUnit.MINUTES)
            .readTimeout(1L,TimeUnit.MINUTES)

            .build()
        val request= Request.Builder()
            .url(url)
            .get()
            .addHeader("x-plobal-shop-url",AppConfig.appInfo.getMyshopify_domain())
            .addHeader("x-plobal-integration",integrationType)
            .build()
        return Observable.create {
                e: ObservableEmitter<DataPassingModel> -> executeRequest(client,request,this, e)
        }
    }
    /**
     * Returns the model unchanged; executeRequest would report a null here as an error.
     */
    fun finalizeResponse(response: DataPassingModel): DataPassingModel? {
        return response
    }
    companion object{
        @Throws(Throwable::class)
        private fun executeRequest(client: OkHttpClient, request:Request,fetcher: ReviewListFetcher,subscriber: ObservableEmitter<DataPassingModel>){
            try{
                val response=client.newCall(request).execute()
                var isSuccessful = response.isSuccessful
                if(isSuccessful){
                    val result=response.body().string()
                    val dataPassingModel = DataPassingModel()
                    val reviewList = java.util.ArrayList<ReviewlistModel>()
                    val reviewJsonObject = JSONObject(result)
                    val data=reviewJsonObject.getJSONObject("response")
                    val reviewJsonArray = data.getJSONArray("reviews")
                    val reviewBottomJsonObj = data.getJSONObject("bottomline")
                    dataPassingModel.totalreview=reviewBottomJsonObj.getInt("total_review")
                    // getInt truncates a fractional value, so an average of 4.6 is stored as 4.
                    dataPassingModel.avgreview = reviewBottomJsonObj.getInt("average_score")
                    for (i in 0 until reviewJsonArray.length()) {
                        val reviewjson = reviewJsonArray.getJSONObject(i)
                        val id = reviewjson.getString("id")
                        val rating = reviewjson.getInt("score")
                        val look_up = reviewjson.getInt("votes_up")
                        val look_down = reviewjson.getInt("votes_down")
                        val body = reviewjson.getString("content")
                        val title = reviewjson.getString("title")
                        val published_at = reviewjson.getString("created_at")
                        val product_id = reviewjson.getString("product_id")
                        val username = reviewjson.getJSONObject("user").getString("display_name").toString()
                        reviewList.add(ReviewlistModel(id, rating, look_up, look_down, body, title, published_at, product_id, username))
                    }
                    // A non-empty page sets the next page number to page + 1. An empty page leaves
                    // that number unset and marks the end instead, which tells callers to stop
                    // paging.
                    if (reviewList.size > 0) {
                        dataPassingModel.pagebumber = fetcher.getPage() + 1
                        dataPassingModel.reviewlistModels = reviewList
                    } else {
                        dataPassingModel.setIs_end(true)
                    }
                    val result1 = fetcher.finalizeResponse(dataPassingModel)
                    if (result1 != null) {
                        subscriber.onNext(result1)
                    } else {
                        isSuccessful = false
                    }
                }
                response.close()
                if (!isSuccessful) {
                    subscriber.onError(Throwable(""))
                }
            }catch (t: Exception){
                t.printStackTrace()
                subscriber.onError(t)
            }
        }
    }
    /**
     * Read by executeRequest to compute the next page number.
     */
    fun getPage():Int{
        return page
    }
}
