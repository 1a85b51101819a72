/*
 * Fetches and submits product reviews with the "yotpo" provider. Before each test, the app config
 * and the shop are stored, because the reviews base URL comes from the stored config.
 * ReviewListFetcher takes a product, a page number starting at 1 and a page size. Its result holds
 * that page's reviews, the total count and average, and the next page number. ReviewSubmitter
 * posts a review, which then shows up in a later fetch.
 */
package ecommerce.plobalapps.shopify.reviews

import android.content.Context
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.api.query.ShopQuery
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.integrations.ReviewWriteModel

/** Product reviews at the reviews base URL of the app config (the vendor host of stubs/server, data "reviews"). */
@RunWith(RobolectricTestRunner::class)
class ReviewsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun storeTheAppConfigAndTheShop() {
        TestSession.reset()
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
        SDKUtility.getInstance(context).setShop(ShopQuery(SDKUtility.graphClient()).query().blockingGet())
    }

    private fun page(product: String, page: Int, perPage: Int) =
        ReviewListFetcher(product, page, perPage, context, "yotpo").fetchReviews().blockingFirst()

    @Test
    fun pagesThroughTheReviewsUntilAnEmptyPage() {
        val first = page("1001", 1, 2)
        // Page 1 with size 2 lists 9103, then 9102. The total of 3 and the average of 4 cover all
        // pages, and pagebumber 2 points at the next page.
        assertEquals(listOf("9103", "9102"), first.reviewlistModels.map { it.id })
        assertEquals(3, first.totalreview)
        assertEquals(4, first.avgreview)
        assertEquals(2, first.pagebumber)
        assertEquals(listOf("9101"), page("1001", 2, 2).reviewlistModels.map { it.id })
        // With three reviews and a page size of 2, page 3 is past the end, and the result is
        // marked is_end.
        val end = page("1001", 3, 2)
        assertTrue(end.is_end)
    }

    @Test
    fun aSubmittedReviewIsKeptAndItsAuthorSeesIt() {
        val review = ReviewWriteModel().apply {
            sku = "1002"; product_title = "Denim Jacket"; email = "new@example.com"; display_name = "New R."
            review_title = "Warm"; review_content = "Fits well."; review_score = 4.5f
        }
        // Submitting should succeed and leave a non-empty access_token in the package-named
        // preferences.
        assertTrue(ReviewSubmitter(review, context, "yotpo").submitReview().blockingFirst())
        val token = context.getSharedPreferences(context.packageName, 0).getString("access_token", "")!!
        assertFalse(token.isEmpty())

        // Fetching product 1002's first page shows the new review "Warm" next to the existing
        // "Runs small".
        val reviews = page("1002", 1, 10)
        assertEquals(setOf("Warm", "Runs small"), reviews.reviewlistModels.map { it.title }.toSet())
        assertEquals(4, reviews.reviewlistModels.first { it.title == "Warm" }.score)
        assertEquals(1, reviews.totalreview)
    }
}
