/*
 * Loads a product's images from the store admin API and groups them into a map keyed by variant
 * ID. Images that come before any variant-tagged image go under the key "showcase". On
 * subscription, fetchImages first runs applyVariantConfig, which may block the request based on
 * product tags and which stores a showcase position and skip count in instance fields. It then
 * sends an authenticated GET and passes the body to parseImages. parseImages groups the images and
 * calls moveShowcaseImages, which uses those fields to copy the remaining showcase images into
 * every variant's list. The inner BasicAuthenticator answers 401 challenges with the same Basic
 * credentials.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import ecommerce.plobalapps.shopify.parser.ImageParser
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.model.ImageInfo
import plobalapps.android.baselib.model.ProductModel
import java.util.concurrent.TimeUnit

/**
 * ProductImageFetcher is responsible for fetching and parsing product images.
 *
 * @constructor Instantiates [ProductImageFetcher] class with required parameters.
 * @param context The application context.
 * @param productModel The product for which images are fetched.
 * @param variantImageAutomator Configuration for variant image automation.
 */
class ProductImageFetcher(private val context: Context, private val productModel: ProductModel, private val variantImageAutomator: JSONObject) {

    /**
     * Sets where showcase images go in each variant list: "at_end" appends, any other non-empty
     * value prepends, and an empty string turns the move off. applyVariantConfig overwrites it,
     * and the value persists across calls on the same instance.
     */
    private var showcasePosition = "at_end"
    /**
     * Number of leading showcase images dropped before the rest are copied into variant lists; 0
     * keeps them all.
     */
    private var showcaseImagesToSkip = 0


    private val utility: Utility = Utility.getInstance(context)

    companion object {
        private const val TAG = "ProductImageFetcher"
    }

    /**
     * Fetches product images from Shopify and returns them in a HashMap.
     *
     * @return Observable<HashMap<String, ArrayList<ImageInfo>>> (key -> variant id / 'showcase' for showing in all variants)
     */
    fun fetchImages() :  Observable<HashMap<String, ArrayList<ImageInfo>>> {
        // The <product_id> placeholder in the path is replaced with the product's ID, so the URL
        // ends in products/{id}/images.json.
        var productImagesUrl = "https://" + AppConfig.storeInfo.myshopify_domain + "/admin/api/2022-04/products/<product_id>/images.json"
        if (productImagesUrl.contains("<product_id>")) {
            val product_id : String = productModel.product_id
            productImagesUrl = productImagesUrl.replace("<product_id>", product_id)
        }

        // The authenticator acts only when the server answers 401; the Basic header below is
        // already sent on the first attempt.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .authenticator(BasicAuthenticator())
            .build()
        var builder : Request.Builder = Request.Builder().url(productImagesUrl)
        // Credentials are read from Utility when fetchImages is called, not at subscription. The
        // api_key:token pair is Base64-encoded without line breaks, as HTTP Basic auth expects.
        var auth_string = "${utility.app_api_key}:${utility.app_token}"
        var basic_auth_encode: String = Base64.encodeToString(auth_string.toByteArray(),Base64.NO_WRAP)
        val request: Request = builder.addHeader("Authorization", "Basic $basic_auth_encode").get().build()

        // Each subscription reruns applyVariantConfig and the blocking request on the subscribing
        // thread, so subscribe off the Android main thread.
        return Observable.create(ObservableOnSubscribe<HashMap<String, ArrayList<ImageInfo>>> f@{ subscriber ->
            try {
                var isSuccess = false
                // When the config excludes this product, no request is sent, and the subscriber
                // gets an error with an empty message.
                if (applyVariantConfig()) {
                    val response = client.newCall(request).execute()
                    if (response.isSuccessful) {
                        val dataResponse = response.body().string()
                        val parsedData = parseImages(dataResponse)
                        // A null from parseImages, including the case of an empty images array,
                        // makes the stream fail rather than emit an empty map.
                        if (parsedData != null) {
                            subscriber.onNext(parsedData)
                            subscriber.onComplete()
                            isSuccess = true
                        }
                    }
                    response.close()
                }
                if (!isSuccess) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        })
    }

    /**
     * Applies variant configuration based on provided rules.
     *
     * @return True if configuration can be applied, false otherwise
     */
    private fun applyVariantConfig(): Boolean{
        try {
            // If variant_image_automator_config is missing or null, the defaults stay and the
            // request is allowed.
            if (variantImageAutomator != null && !variantImageAutomator.isNull("variant_image_automator_config")) {
                val variantImageAutomatorConfig = variantImageAutomator.getJSONObject("variant_image_automator_config")
                if (!variantImageAutomatorConfig.isNull("limit_on_product")) {
                    val limitOnProduct = variantImageAutomatorConfig.getString("limit_on_product")
                    // include_selected applies the config only to products whose tags string
                    // contains via_enabled, and exclude_selected skips products whose tags contain
                    // via_disabled; any other value applies it to all products. The match is a
                    // substring check, so a tag such as via_enabled_x also matches.
                    if (limitOnProduct == "include_selected") {
                        if (TextUtils.isEmpty(productModel.tags)) {
                            return false
                        } else {
                            if (!productModel.tags.contains("via_enabled")) {
                                return false // do not apply config on this product
                            }
                        }
                    } else if (limitOnProduct == "exclude_selected") {
                        if (!TextUtils.isEmpty(productModel.tags) && productModel.tags.contains("via_disabled")) {
                            return false // do not apply config on this product
                        }
                    }
                }

                // Position and skip count are stored in fields that moveShowcaseImages reads
                // later, so this method has to run before parseImages.
                if (!variantImageAutomatorConfig.isNull("showcase_image_position")) {
                    showcasePosition = variantImageAutomatorConfig.getString("showcase_image_position")
                }
                if (!variantImageAutomatorConfig.isNull("showcase_images_to_skip")) {
                    showcaseImagesToSkip = variantImageAutomatorConfig.getInt("showcase_images_to_skip")
                }
            }
        } catch (e: Exception) {
            // no effect
        }
        // Any exception while reading the config, such as a wrong value type, is ignored and the
        // product is still processed; fields set before the failure keep their new values.
        return true
    }

    /**
     * Parses images from the JSON response and stores them in a HashMap.
     *
     * @param dataResponse The JSON response containing images.
     * @return HashMap<String, ArrayList<ImageInfo>> (key -> variant id / 'showcase' for showing in all variants)
     */
    fun parseImages(dataResponse: String): HashMap<String, ArrayList<ImageInfo>>? {
        try{
            // Returns null for an empty body, a null or empty images array, or any JSON error.
            if (!TextUtils.isEmpty(dataResponse)) {
                val baseInfoJSONObject = JSONObject(dataResponse)
                var sortedList: HashMap<String, ArrayList<ImageInfo>> = HashMap()
                if (!baseInfoJSONObject.isNull("images")) {
                    val imagesJSONArray = baseInfoJSONObject.getJSONArray("images")
                    val imageParser = ImageParser(context)
                    if (imagesJSONArray.length() > 0) {
                        var variantIdImageList = ArrayList<ImageInfo>()
                        val imageJSONArraySize = imagesJSONArray.length()
                        if (imageJSONArraySize > 0) {
                            // Grouping starts under "showcase", so images before the first one
                            // with variant_ids are treated as shared images.
                            var variantIdsStringPrevious = "showcase"
                            for (index in 1..imageJSONArraySize) {
                                val imageJSONObject = imagesJSONArray.getJSONObject((index - 1))
                                // images without variant ids stay with the previous image's variant ids
                                var variantIdsString = variantIdsStringPrevious
                                if (!imageJSONObject.isNull("variant_ids")) {
                                    val variantIdsJSONArray = imageJSONObject.getJSONArray("variant_ids")
                                    var variantIdsJSONArraySize = variantIdsJSONArray.length()
                                    if (variantIdsJSONArraySize > 0) {
                                        // A non-empty variant_ids array is joined with commas into
                                        // one group string, e.g. [11, 12] becomes "11,12"; an
                                        // empty array leaves the inherited value in place.
                                        variantIdsString = ""
                                        for (variantIdIndex in 1..variantIdsJSONArraySize) {
                                            variantIdsString = "${variantIdsString}${variantIdsJSONArray.getString((variantIdIndex - 1))}"
                                            if (variantIdIndex != variantIdsJSONArray.length()) {
                                                variantIdsString += ","
                                            }
                                        }
                                    }
                                }
                                // When the image belongs to the same group as the previous one, it
                                // is added under each ID of that group. For example, images A (no
                                // IDs), B [11,12], C (no IDs) and D [13] give showcase=[A],
                                // 11=[B,C], 12=[B,C] and 13=[D].
                                if (variantIdsStringPrevious == variantIdsString) {
                                    var variantIdArray = variantIdsStringPrevious.split(",")
                                    val variantIdArrayLength = variantIdArray.size
                                    if (variantIdArrayLength > 0) {
                                        for (variantIndex in 1..variantIdArrayLength) {
                                            val variantId = variantIdArray.get((variantIndex - 1))
                                            if (sortedList.containsKey(variantId)) {
                                                // parseImage is called once per variant ID, so an
                                                // image shared by several IDs is parsed again for
                                                // each list.
                                                val imageInfo = imageParser.parseImage(imageJSONObject)
                                                // add image(s) to existing key
                                                variantIdImageList = sortedList.get(variantId)!!
                                                if (imageInfo != null) {
                                                    variantIdImageList.add(imageInfo)
                                                }

                                            } else {
                                                // A new key is stored even when parseImage returns
                                                // null, which leaves an empty list under that ID.
                                                variantIdImageList = java.util.ArrayList<ImageInfo>()
                                                val imageInfo = imageParser.parseImage(imageJSONObject)
                                                // add image to a new key
                                                if (imageInfo != null) {
                                                    variantIdImageList.add(imageInfo)
                                                }
                                                sortedList.put(variantId, variantIdImageList)
                                            }
                                        }
                                    }
                                } else {
                                    // A new group gets the same per-ID insertion as above, and
                                    // then becomes the group that later images without IDs join.
                                    val variantIdArray = variantIdsString.split(",")
                                    val variantIdArrayLength = variantIdArray.size
                                    if (variantIdArrayLength > 0) {
                                        for (variantIndex in 1..variantIdArrayLength) {
                                            val variantId = variantIdArray.get((variantIndex - 1))
                                            if (sortedList.containsKey(variantId)) {
                                                val imageInfo = imageParser.parseImage(imageJSONObject)
                                                // add image(s) to existing key
                                                variantIdImageList = sortedList.get(variantId)!!
                                                if (imageInfo != null) {
                                                    variantIdImageList.add(imageInfo)
                                                }

                                            } else {
                                                variantIdImageList = java.util.ArrayList<ImageInfo>()
                                                val imageInfo = imageParser.parseImage(imageJSONObject)
                                                // add image to a new key
                                                if (imageInfo != null) {
                                                    variantIdImageList.add(imageInfo)
                                                }
                                                sortedList.put(variantId, variantIdImageList)
                                            }
                                        }
                                    }
                                    variantIdsStringPrevious = variantIdsString
                                }
                            }
                        }
                    }

                    // Showcase images are spread into the variant lists only when showcasePosition
                    // is non-empty.
                    if (sortedList.size > 0) {
                        if (!TextUtils.isEmpty(showcasePosition)) {
                            sortedList = moveShowcaseImages(sortedList)
                        }
                        return sortedList
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Moves showcase images to the appropriate position in the HashMap.
     *
     * @param sortedList The sorted list of images.
     * @return The updated sorted list of images with the showcase images moved.
     */
    fun moveShowcaseImages(sortedList: HashMap<String, ArrayList<ImageInfo>>): HashMap<String, ArrayList<ImageInfo>> {
        // Runs only when a showcase key exists and holds images; the showcase entry itself stays
        // in the map, shortened by the skip.
        if (sortedList.containsKey("showcase")) {
            val showcaseImages: ArrayList<ImageInfo>? = sortedList["showcase"]
            var countToSkip = 0
            if (showcaseImages != null && showcaseImages.size > 0) {
                // Removes the first showcaseImagesToSkip images from the showcase list in place
                // and stops removing once the list is empty. With [S1,S2,S3], a skip of 1 leaves
                // [S2,S3], and a skip of 5 empties the list.
                if (showcaseImagesToSkip > 0) {
                    do {
                        countToSkip++
                        if (showcaseImages.size > 0) {
                            showcaseImages.removeAt(0) // 0 index always after skipping occurrence
                        }
                    } while (countToSkip < showcaseImagesToSkip)
                }
                // Every non-showcase list then receives the remaining showcase images, appended
                // for "at_end" and inserted at the front otherwise. For example, 11=[B,C] with a
                // non-"at_end" position becomes [S2,S3,B,C]. The same ImageInfo objects are shared
                // across all these lists.
                for (item in sortedList.entries) {
                    val key = item.key
                    val value = item.value
                    if (key != "showcase") {
                        if (showcasePosition == "at_end") {
                            value.addAll(showcaseImages)
                        } else {
                            value.addAll(0, showcaseImages)
                        }
                    }
                }
            }
        }
        return sortedList
    }

    /**
     * 'BasicAuthenticator' class implements the 'Authenticator' interface to handle basic authentication.
     */inner class BasicAuthenticator : Authenticator {

        /**
         * 'authenticate' method is responsible for attempting authentication and returning a modified request.
         *
         * @param route The route to be authenticated.
         * @param response The response being processed.
         * @return A modified request with the appropriate authentication headers.
         */
        override fun authenticate(route: Route, response: Response): Request? {
            // Rebuilds the header that fetchImages already sends. If the failed request carried
            // it, returning null tells OkHttp to stop and pass the 401 response back, so no retry
            // loop occurs.
            var auth_string = "${utility.app_api_key}:${utility.app_token}"
            var auth_encoded: String = "Basic " + Base64.encodeToString(auth_string.toByteArray(),Base64.NO_WRAP)

            return if(auth_encoded.equals(response.request().header("Authorization"))) {
                null // If we already failed with these credentials, don't retry.
            }else{
                response.request().newBuilder().header("Authorization", auth_encoded).build()
            }

        }
    }
}
