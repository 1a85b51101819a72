/*
 * Checks which image URLs the Storefront API answers when a product query uses
 * ImageQueryGenerator's image sub-query for a source screen and width. imageUrl builds a query for
 * product 1001's first image and runs it blocking through RxGraphCallUtil. It then keeps the file
 * name, where the size and crop suffix show. Each test stores an app config through Utility before
 * querying, because the expected sizes follow the stored image config.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.graphql.RxGraphCallUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ImageQueryGenerator: the image sizes the shop's Storefront API (stubs/server) answers for list and detail screens. */
@RunWith(RobolectricTestRunner::class)
class ImageQueryGeneratorTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun freshSession() {
        TestSession.reset()
    }

    /** The first image URL of product 1001 as the query asks for it. */
    private fun imageUrl(source: String, size: Int = -1): String {
        val query = Storefront.query(emptyList()) { root ->
            root.products({ it.first(1).query("id:1001") }) { products ->
                products.edges { edge -> edge.node { it.images(1) { images -> images.nodes(ImageQueryGenerator.getImageQuery(context, source, size)) } } }
            }
        }
        // blockingGet waits for the response. The chain reads the first product's first image, and
        // substringAfterLast keeps only the file name with its size suffix.
        return RxGraphCallUtil.rxGraphQueryCall(SDKUtility.graphClient().queryGraph(query)).blockingGet()
            .products.edges[0].node.images.nodes[0].url.substringAfterLast('/')
    }

    @Test
    fun listImagesTakeTheConfiguredHalfWidthAndCropOrDoubleScaleWithoutConfig() {
        // One config object is edited and stored again between checks, so each check sees the
        // earlier edits. It gives a 300x300 crop, then 300x450 once the view type is vertical,
        // then 200x200@2x once image_config is removed.
        val config = TestSession.appConfig(context)
        Utility.getInstance(context).storeEcomm(config)
        assertEquals("classic-tee_300x300_crop_top.png", imageUrl("source_screen_plp"))
        config.getJSONObject("image_config").put("image_view_type", "vertical")
        Utility.getInstance(context).storeEcomm(config)
        assertEquals("classic-tee_300x450_crop_top.png", imageUrl("source_screen_plp"))
        config.remove("image_config")
        Utility.getInstance(context).storeEcomm(config)
        assertEquals("classic-tee_200x200@2x.png", imageUrl("source_screen_plp"))
    }

    @Test
    fun detailImagesTakeHalfTheGivenWidthAndHalfTheDetailImageHeight() {
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
        // A detail-screen request with width 600 is expected to answer a 300-wide, 200-high crop.
        assertEquals("classic-tee_300x200_crop_top.png", imageUrl(context.getString(ecommerce.plobalapps.shopify.R.string.tag_analytics_pdp), 600))
    }
}
