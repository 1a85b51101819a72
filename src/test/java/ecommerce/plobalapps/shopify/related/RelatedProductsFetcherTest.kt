/*
 * fetch builds a RelatedProductsFetcher for product 1001 with an empty Bundle, an empty string,
 * and the given type and limit, then blocks for the first list it emits. Toplist, related and an
 * empty type each take a different source of recommendations.
 */
package ecommerce.plobalapps.shopify.related

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.TestSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** RelatedProductsFetcher against Nosto's recommendations on stubs/server. */
@RunWith(RobolectricTestRunner::class)
class RelatedProductsFetcherTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun freshSession() = TestSession.reset()

    private fun fetch(type: String, limit: String) =
        RelatedProductsFetcher(context, Bundle(), "", "1001", type, limit).fetchRelatedProducts().blockingFirst()

    @Test
    fun theToplistSkipsMockProductsAndGivesTheDiscountInPercent() {
        val products = fetch("toplist", "3")
        // The limit is 3, yet only two products come back; the test expects the third entry to be
        // skipped.
        assertEquals(listOf("1004", "1001"), products.map { it.product_id })
        val tee = products[1]
        assertEquals("https://shop.example/cdn/shop/files/classic-tee.png", tee.imageInfo.src)
        // The discount is a percentage of the original price: (699 − 499) × 100 / 699 ≈ 28.61,
        // checked within 0.001.
        assertEquals((699f - 499f) * 100 / 699f, tee.variantList[0].total_discount, 0.001f)
        // The coffee product's first variant has no discount, so its total_discount is 0.
        assertEquals(0f, products[0].variantList[0].total_discount)
    }

    @Test
    fun relatedGivesTheProductsViewedTogether() {
        assertEquals(listOf("1002", "1003"), fetch("related", "").map { it.product_id })
    }

    @Test
    fun noTypeGivesRandomProducts() {
        // Random picks can't be predicted, so only a non-empty list is checked.
        assertTrue(fetch("", "4").isNotEmpty())
    }
}
