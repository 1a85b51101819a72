/*
 * Checks UiHelper's share text and its CleverTap event count, the filter query built from selected
 * or required values, sticker corners, the layout-id fallback, and image loading against the
 * served images. Each test starts from a reset TestSession. Sharing needs the app config stored
 * first, since the deep-link flag in it decides which link is shared. Image checks wait through
 * TestSession.until until the view's drawable is the loaded bitmap or the no-image resource.
 */
package vika127.android.app.checkout

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.clevertap.android.sdk.CleverTapAPI
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.TestSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant
import ecommerce.plobalapps.shopify.common.Utility
import vika127.android.app.R
import vika127.android.app.view.RoundRectCornerImageView

/** UiHelper, with the images of stubs/server. */
@RunWith(RobolectricTestRunner::class)
class UiHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val image = "https://shop.example/cdn/shop/files/classic-tee.png"

    @Before
    fun freshSession() = TestSession.reset()

    private fun sharedText(): String {
        // A bare product with one variant priced 499, with no config of its own.
        val product = ProductModel().apply {
            product_id = "1001"; title = "Classic Tee"; productURL = "https://shop.example/products/classic-tee"
            variantList = arrayListOf(Variant().apply { price = 499f })
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UiHelper.shareProduct(activity, product, "PDP")
        // shareProduct starts a chooser, and the text sits in the intent it wraps.
        val chooser = shadowOf(activity).nextStartedActivity
        @Suppress("DEPRECATION")
        return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun sharesTheProductWithItsDeepLinkOrItsPageAndRecordsTheShare() {
        val share = context.getString(ecommerce.plobalapps.shopify.R.string.action_product_share)
        // maxOf treats a negative count as 0, so the check below compares against a base of zero
        // or more.
        val before = maxOf(0, CleverTapAPI.getDefaultInstance(context)!!.getCount(share))
        val config = TestSession.appConfig(context)
        Utility.getInstance(context).storeEcomm(config)
        // With deep linking off, the shared text ends with the product's page URL.
        assertEquals("Have a look at Classic Tee on Vika Store\n\nhttps://shop.example/products/classic-tee", sharedText())
        Utility.getInstance(context).storeEcomm(config.put("is_deep_linking_enable", true))
        // With is_deep_linking_enable set, the link ends with the product id instead of the
        // handle.
        assertTrue(sharedText().endsWith("\n\nhttps://shop.example/products/1001"))
        // Both shares are recorded as share events, so the count rises by 2.
        await { CleverTapAPI.getDefaultInstance(context)!!.getCount(share) == before + 2 }
    }

    @Test
    fun buildsTheFilterQueryOfTheSelectedOrElseTheRequiredValues() {
        fun value(id: String, v: String, required: Boolean = false) =
            Gson().fromJson("""{"id":"$id","value":"$v","required":$required}""", FilterValueModel::class.java)
        val color = FilterModel().apply { values_selected_count = 1; selectedValues = arrayListOf(value("color", "Red")) }
        val size = FilterModel().apply {
            values_selected_count = 1; selectedValues = arrayListOf(); values = arrayListOf(value("size", "S"), value("size", "M", true))
        }
        val unused = FilterModel().apply { values_selected_count = 0 }
        // Color uses its selected Red; size has none selected, so its required M is used; unused
        // has a count of 0 and is skipped, and the groups are joined with AND.
        assertEquals("(color==Red) AND (size==M)", UiHelper.buildFilterQuery(arrayListOf(color, unused, size)))
        color.selectedValues.add(value("color", "Blue"))
        // Values within one filter are joined with OR inside its parentheses.
        assertEquals("(color==Red OR color==Blue)", UiHelper.buildFilterQuery(arrayListOf(color)))
    }

    @Test
    fun placesTheStickerInEachCorner() {
        val parent = RelativeLayout(context)
        val sticker = LinearLayout(context)
        parent.addView(sticker, RelativeLayout.LayoutParams(10, 10))
        val top = RelativeLayout.ALIGN_PARENT_TOP
        val bottom = RelativeLayout.ALIGN_PARENT_BOTTOM
        val left = RelativeLayout.ALIGN_PARENT_LEFT
        val right = RelativeLayout.ALIGN_PARENT_RIGHT
        val corners = mapOf("top-right" to listOf(top, right), "top-left" to listOf(top, left),
            "bottom-left" to listOf(bottom, left), "bottom-right" to listOf(bottom, right))
        for ((corner, expected) in corners) {
            // Fresh params each time, so rules left from the corner before do not add up.
            sticker.layoutParams = RelativeLayout.LayoutParams(10, 10)
            UiHelper.positionSticker(sticker, corner)
            // Rules are read for left-to-right layout, so LEFT and RIGHT are compared as written.
            val rules = (sticker.layoutParams as RelativeLayout.LayoutParams).getRules(android.view.View.LAYOUT_DIRECTION_LTR)
            // Only the set rules are kept, in top, bottom, left, right order, so each corner must
            // set exactly its two.
            assertEquals(corner, expected, listOf(top, bottom, left, right).filter { rules[it] != 0 })
        }
    }

    @Test
    fun resolvesALayoutIdToItselfOrItsFallback() {
        assertEquals("1", UiHelper.resolveLayoutId("1", "2"))
        // "1" and "version_2" are kept as they are; "version_3" is replaced by the fallback,
        // whichever it is.
        assertEquals("version_2", UiHelper.resolveLayoutId("version_2", "version_2"))
        assertEquals("1", UiHelper.resolveLayoutId("version_3", "1"))
        assertEquals("version_2", UiHelper.resolveLayoutId("version_3", "version_2"))
    }

    /** Runs the main looper until done() holds. */
    private fun await(done: () -> Boolean) = TestSession.until(done)

    private fun shows(view: ImageView, done: (ImageView) -> Boolean) = await { done(view) }

    /**
     * Loaded means a bitmap drawable 64 px wide, the width this test expects of the served image.
     */
    private fun loaded(view: ImageView) = (view.drawable as? BitmapDrawable)?.bitmap?.width == 64
    /**
     * True only when the drawable was created from the icon_product_no_image resource.
     */
    private fun noImage(view: ImageView) = view.drawable != null && shadowOf(view.drawable).createdFromResId == R.drawable.icon_product_no_image

    @Test
    fun loadsTheImagesOfTheServerAndShowsTheNoImageDrawableForAMissingOne() {
        val plain = ImageView(context)
        UiHelper.loadImage(context, plain, image)
        shows(plain, ::loaded)

        val progress = DotProgressBar(context)
        val withProgress = ImageView(context)
        UiHelper.loadImageWithProgress(context, withProgress, image, progress)
        shows(withProgress, ::loaded)
        // The progress bar is hidden once the image is in.
        assertEquals(android.view.View.GONE, progress.visibility)

        val round = RoundRectCornerImageView(context)
        // The missing image URL gives no picture, so the round view shows the no-image drawable.
        UiHelper.loadRoundImage(context, round, "https://shop.example/cdn/shop/files/missing.png", 0, 0)
        shows(round, ::noImage)
    }
}
