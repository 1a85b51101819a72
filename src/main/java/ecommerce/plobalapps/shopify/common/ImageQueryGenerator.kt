/*
 * Builds Shopify Storefront image query definitions and sized image URLs whose crop, scale and
 * maximum dimensions follow the app's image configuration. getImageQuery picks the product-detail
 * or listing variant by comparing the source with a string resource. Both variants request id,
 * transformed url and altText, and the detail variant also asks for originalSrc. Every transform
 * is built by imageTransformInput, so its height-then-width argument order applies to each caller.
 * Layout settings come from AppConfig.instance.imageConfigModel, and the detail query first looks
 * for a JSON override in shared preferences.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.text.TextUtils
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.AppConstants
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CleverTapHelper
import plobalapps.android.baselib.model.ImageConfigModel

object ImageQueryGenerator {

    /**
     * Only an exact match with the PDP analytics tag chooses the detail query; any other or empty
     * source gets the listing query, which ignores size.
     */
    fun getImageQuery(context: Context, source: String, size: Int = -1): Storefront.ImageQueryDefinition {
        return if (!TextUtils.isEmpty(source)
                && source == context.getString(AppConstants.StringResources.tag_analytics_pdp)) {
            getPDPImageQuery(context, size)
        } else {
            getPLPImageQuery(context)
        }
    }

    /**
     * Returns a sized URL string rather than a query. Square uses size for both dimensions,
     * vertical makes the second dimension 1.5 times size (size 200 gives 200 and 300), and fill
     * alignment adds crop_top. Any other view type, or no config, keeps size for both and passes
     * 2x instead.
     */
    fun getCustomImageURL(context: Context?, imageUrl: String?, size: Int): String {
        var customImage: String
        if (AppConfig.instance.imageConfigModel != null) {
            val imageConfigModel = AppConfig.instance.imageConfigModel
            val image_view_type = imageConfigModel.image_view_type
            customImage = if (image_view_type == "square") {
                val image_alignment_type = imageConfigModel.image_alignment_type
                if (image_alignment_type == "fill") {
                    ImageUtility.getSizedImageUrl(imageUrl, size, size,
                            "crop_top", "")
                } else {
                    ImageUtility.getSizedImageUrl(imageUrl, size, size,
                            "", "")
                }
            } else if (image_view_type == "vertical") {
                val image_alignment_type = imageConfigModel.image_alignment_type
                if (image_alignment_type == "fill") {
                    ImageUtility.getSizedImageUrl(imageUrl, size, (size * 1.5).toInt(),
                            "crop_top", "")
                } else {
                    ImageUtility.getSizedImageUrl(imageUrl, size, (size * 1.5).toInt(),
                            "", "")
                }
            } else {
                ImageUtility.getSizedImageUrl(imageUrl, size, size,
                        "", "2x")
            }
        } else {
            customImage = ImageUtility.getSizedImageUrl(imageUrl, size, size,
                    "", "2x")
        }
        return customImage
    }

    /**
     * Listing query: the base dimension starts from the home_page_item_height dimen. For square or
     * vertical layouts it is replaced by half of half_width_px when that value is positive, so 400
     * px gives 200.
     */
    private fun getPLPImageQuery(context: Context): Storefront.ImageQueryDefinition {

        return Storefront.ImageQueryDefinition { q ->
            var halfWidth = context.resources.getDimension(AppConstants.Dimens.home_page_item_height).toInt()

            if (AppConfig.instance.imageConfigModel != null) {
                val imageConfigModel = AppConfig.instance.imageConfigModel
                val image_view_type = imageConfigModel.image_view_type
                if (image_view_type == "square") {
                    if (imageConfigModel.half_width_px > 0) {
                        halfWidth = (imageConfigModel.half_width_px) / 2
                    }
                    val image_alignment_type = imageConfigModel.image_alignment_type
                    if (image_alignment_type == "fill") {
                        q.id().url({ args -> args.transform(imageTransformInput(true, false, halfWidth, halfWidth)) }).altText()
                    } else {
                        q.id().url({ args -> args.transform(imageTransformInput(false, false, halfWidth, halfWidth)) }).altText()
                    }
                } else if (image_view_type == "vertical") {
                    if (imageConfigModel.half_width_px > 0) {
                        halfWidth = (imageConfigModel.half_width_px) / 2
                    }
                    val image_alignment_type = imageConfigModel.image_alignment_type
                    if (image_alignment_type == "fill") {
                        // The first size argument is max height, so halfWidth 200 here sets max
                        // height 300 and max width 200.
                        q.id().url({ args -> args.transform(imageTransformInput(true, false, (halfWidth * 1.5).toInt(), halfWidth)) }).altText()
                    } else {
                        q.id().url({ args -> args.transform(imageTransformInput(false, false, (halfWidth * 1.5).toInt(), halfWidth)) }).altText()
                    }
                } else {
                    // Unknown view types and a missing config get no crop but a 2x scale, with the
                    // same limit for height and width.
                    q.id().url({ args -> args.transform(imageTransformInput(false, true, halfWidth, halfWidth)) }).altText()
                }
            } else {
                q.id().url({ args -> args.transform(imageTransformInput(false, true, halfWidth, halfWidth)) }).altText()
            }

            Unit
        }
    }

    /**
     * Arguments are height first, then width. Crop pins the crop region to the top and scale
     * requests a factor of 2, while both maximums are set on every call.
     */
    fun imageTransformInput(crop: Boolean, scale: Boolean, height: Int, width: Int): Storefront.ImageTransformInput {
        val imageTransformInput = Storefront.ImageTransformInput()
        if (crop) {
            imageTransformInput.setCrop(Storefront.CropRegion.TOP)
        }
        if (scale)
            imageTransformInput.setScale(2)
        imageTransformInput.setMaxHeight(height)
        imageTransformInput.setMaxWidth(width)
        return imageTransformInput
    }


    /**
     * Detail query: width is half the screen width from CleverTapHelper when size is the default
     * -1, otherwise half of size (800 gives 400). Height is half the pdp_img_height dimen. A saved
     * JSON config takes precedence over AppConfig.
     */
    private fun getPDPImageQuery(context: Context, size: Int): Storefront.ImageQueryDefinition {
        return Storefront.ImageQueryDefinition { q ->
            var type = ""
            var isCustomImageSelectionDefined = false;
            val cleverTapHelper = CleverTapHelper.getInstance(context.applicationContext)
            val f_m_width = if (size == -1) {
                cleverTapHelper.screenWidth / 2
            } else {
                size / 2
            }
            val f_m_height: Int = context.resources.getDimension(AppConstants.Dimens.pdp_img_height).toInt() / 2
            val data = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            // The override lives in the private preferences file named after the package, under
            // the PDP tag string followed by image_config.
            if (data.contains(context.getString(AppConstants.StringResources.tag_analytics_pdp)
                            + "image_config")) {
                try {
                    val image_config_res = JSONObject(data.getString(context.getString(AppConstants.StringResources.tag_analytics_pdp) +
                            "image_config", ""))
                    val imageConfigModel = ImageConfigModel()
                    // Missing or JSON-null values become empty strings, so an absent setting falls
                    // into the non-square, non-fill branches below.
                    imageConfigModel.image_alignment_type = image_config_res.isNull("image_alignment_type").let { if (it) "" else image_config_res.getString("image_alignment_type") }
                    imageConfigModel.image_view_type = image_config_res.isNull("image_view_type").let { if (it) "" else image_config_res.getString("image_view_type") }
                    imageConfigModel.half_width_px = f_m_width

                    // Only square with fill crops here; every other saved combination uses neither
                    // crop nor scale.
                    type = imageConfigModel.image_view_type
                    if (type == "square") {
                        val align_type = imageConfigModel.image_alignment_type
                        if (align_type == "fill") {
                            q.id().url({ args -> args.transform(imageTransformInput(true, false, f_m_height, f_m_width)) }).altText().originalSrc()
                        } else {
                            q.id().url({ args -> args.transform(imageTransformInput(false, false, f_m_height, f_m_width)) }).altText().originalSrc()
                        }
                    } else {
                        q.id().url({ args -> args.transform(imageTransformInput(false, false, f_m_height, f_m_width)) }).altText().originalSrc()
                    }
                    // Set only after a query was built. Malformed JSON throws before this point
                    // and the exception is swallowed, leaving the flag false so the AppConfig
                    // branch runs instead.
                    isCustomImageSelectionDefined = true;
                } catch (e: Exception) {
                }
            }
            if(!isCustomImageSelectionDefined) {
                if (AppConfig.instance.imageConfigModel != null) {
                    type = AppConfig.instance.imageConfigModel.image_view_type
                    // Unlike the saved override, this fallback crops for both square and vertical,
                    // whatever the alignment type.
                    if (type == "square") {
                        q.id().url({ args -> args.transform(imageTransformInput(true, false, f_m_height, f_m_width)) }).altText().originalSrc()
                    } else if (type == "vertical") {
                        q.id().url({ args -> args.transform(imageTransformInput(true, false, f_m_height, f_m_width)) }).altText().originalSrc()
                    } else {
                        q.id().url({ args -> args.transform(imageTransformInput(false, false, f_m_height, f_m_width)) }).altText().originalSrc()
                    }
                } else {
                    // With no config at all the detail image gets a 2x scale and no crop.
                    q.id().url({ args -> args.transform(imageTransformInput(false, true, f_m_height, f_m_width)) }).altText().originalSrc()
                }
            }
            Unit
        }
    }
}
