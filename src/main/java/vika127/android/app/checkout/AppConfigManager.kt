package vika127.android.app.checkout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextUtils
import androidx.fragment.app.Fragment
import org.json.JSONObject
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ProductOptions
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.AppFeatureHelper
import vika127.android.app.R
import vika127.android.app.orders.AddressFragment
import vika127.android.app.orders.ProfileInfoFragment

/** The app config as the screens read it, and the product helpers of the product screens. */
class AppConfigManager private constructor() {

    companion object {
        private val manager by lazy { AppConfigManager() }

        @JvmStatic
        fun getInstance(): AppConfigManager = manager

        /** See getDependentOptions. */
        private fun dependentOptions(variants: ArrayList<Variant>, allOptions: ArrayList<ProductOptions>,
                                     selected: Array<String?>?, showOutOfStock: Boolean): ArrayList<ProductOptions> {
            val options = ArrayList<ProductOptions>()
            for (i in allOptions.indices) {
                val values = ArrayList<String>()
                for (value in allOptions[i].values) {
                    if (variants.any { value == valueOf(it, i) && matches(it, selected, i)
                                && (showOutOfStock || !it.isQuantityCheck || it.quantity >= 1) }) {
                        values.add(value)
                    }
                }
                options.add(ProductOptions().apply { name = allOptions[i].name; this.values = values })
            }
            return options
        }

        /** Whether the variant has the selected values of the first count options (empty ones match). */
        private fun matches(variant: Variant, selected: Array<String?>?, count: Int): Boolean {
            var j = 0
            while (j < count && selected != null && j < selected.size) {
                if (!TextUtils.isEmpty(selected[j]) && selected[j] != valueOf(variant, j)) {
                    return false
                }
                j++
            }
            return true
        }

        /** The variant's value of option i: its option list holds the values as names. */
        private fun valueOf(variant: Variant, i: Int): String? {
            val values = variant.optionList
            return if (values != null && i < values.size) values[i].name else null
        }
    }

    /** The stored app-config document. */
    fun getAppDetails(context: Context): JSONObject = AppFeatureHelper.readAppConfig(context)

    /** The profile screen the profile feature's layout names: the addresses for layout 2, else the customer's details. */
    fun createProfileFragment(context: Context, featureConfig: JSONObject?): Fragment {
        val layout = featureConfig?.optString("layout_id") ?: ""
        return if (layout == context.getString(R.string.layout_id_profile_2)) AddressFragment() else ProfileInfoFragment()
    }

    /** The bitmap cut to the largest circle it holds. */
    fun getCircularBitmap(bitmap: Bitmap): Bitmap {
        val size = Math.min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, (size - bitmap.width) / 2f, (size - bitmap.height) / 2f, paint)
        return output
    }

    /** The product's options, each with the values that still form a variant (see getDependentOptions). */
    fun getProductOptions(product: ProductModel?, variants: ArrayList<Variant>, selected: Array<String?>?,
                          allOptions: ArrayList<ProductOptions>): ArrayList<ProductOptions> =
        dependentOptions(variants, allOptions, selected, true)

    /**
     * The options in their order, each limited to the values that form a variant with the values
     * selected in the options before it, and to values in stock unless out-of-stock products show.
     */
    fun getDependentOptions(product: ProductModel, allOptions: ArrayList<ProductOptions>, selected: Array<String?>?,
                            showOutOfStock: Boolean): ArrayList<ProductOptions> =
        dependentOptions(product.variantList, allOptions, selected, showOutOfStock)

    /** The image of the first variant with the given leading option values; "" when none has one. */
    fun getVariantImageUrl(product: ProductModel, leadingValues: Array<String?>): String {
        for (variant in product.variantList) {
            val images = variant.imageInfoArrayList
            if (matches(variant, leadingValues, leadingValues.size) && images != null && images.isNotEmpty()) {
                return images[0].src
            }
        }
        return ""
    }
}
