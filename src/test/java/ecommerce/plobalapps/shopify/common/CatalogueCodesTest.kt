/*
 * Sends RequestHandler's catalogue codes through a LibraryClient and checks the lists in each
 * reply: banners, collections, sort options, products, filters, descriptions and layout blocks.
 * Reply keys are string resources resolved through client.string. The list helper casts each
 * answered list to the element type the test names, without checking it. Some codes also reply
 * under another code, such as 2 also answering 3 and 56 answering under 55; those replies are read
 * with client.reply.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.BannerModel
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LayoutModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.SortItems

/** RequestHandler's catalogue codes, through the library's service, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class CatalogueCodesTest {
    private val client = LibraryClient(RuntimeEnvironment.getApplication())

    /**
     * The cast is unchecked, so a wrong T only fails when an element is read.
     */
    private fun <T> list(reply: Bundle, key: Int) = reply.getParcelableArrayList<Parcelable>(client.string(key)) as ArrayList<T>

    /** The titles of the products a layout block carries (LayoutModel has no getter for them). */
    private fun titles(layout: LayoutModel) =
        (LayoutModel::class.java.getDeclaredField("productModel").apply { isAccessible = true }.get(layout) as List<ProductModel>).map { it.title }

    @Test
    fun code2AnswersTheBannersThatHaveNotEndedAndThePromosUnder3() {
        val banners = client.request(2)!!
        assertTrue(banners.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("Clothing", "Coffee Beans", "About us"), list<BannerModel>(banners, R.string.list).map { it.banner_name })
        // The promos arrive in a second reply under code 3, after the code 2 banners.
        val promos = client.reply(3)!!
        assertEquals(listOf("4003", "6"), list<BannerModel>(promos, R.string.list).map { it.banner_id })
    }

    @Test
    fun code4AnswersTheShopsCollections() {
        val reply = client.request(4)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("4001:Featured", "4002:Clothing", "4003:Accessories", "4004:Winter"),
            list<CategoryModel>(reply, R.string.list).map { it.category_id + ":" + it.category_name })
    }

    @Test
    fun code12AnswersTheSortOptionsOfTheAppConfig() {
        val reply = client.request(12)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        val sorting = reply.getSerializable(client.string(R.string.avail_soting_type_list)) as ArrayList<SortItems>
        assertEquals(listOf("Newest", "Price: low to high", "Best selling", "Name"), sorting.map { it.name })
    }

    @Test
    fun code18AnswersTheFeaturedCollectionByBestSelling() {
        val reply = client.request(18)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("Coffee Beans", "Classic Tee", "Canvas Sneakers", "Denim Jacket"),
            list<ProductModel>(reply, R.string.product_list).map { it.title })
        assertTrue(reply.getBoolean("products_end"))
    }

    @Test
    fun code18WithoutAFeaturedCollectionMakesNoCall() {
        // Removing the featured collection id from preferences before the request makes the
        // handler answer without a network call.
        client.context.getSharedPreferences(client.context.packageName, Context.MODE_PRIVATE).edit()
            .remove(client.string(R.string.tag_feature_collection_id)).commit()
        val reply = client.request(18)!!
        assertEquals("no_api_call", reply.getString(client.string(R.string.status)))
        assertTrue(list<ProductModel>(reply, R.string.product_list).isEmpty())
    }

    @Test
    fun code29AnswersTheFeaturedLabel() {
        // The get_featured_title flag asks for the label. It comes back as the message field of a
        // JSON string under config.
        val reply = client.request(29, Bundle().apply { putBoolean(client.string(R.string.get_featured_title), true) })!!
        assertEquals("Featured", JSONObject(reply.getString(client.string(R.string.config))!!).getString(client.string(R.string.message)))
    }

    @Test
    fun code33AnswersTheFiltersOfACategory() {
        val category = CategoryModel().apply { category_id = "4002" }
        val reply = client.request(33, Bundle().apply {
            // Both code 33 tests send an empty app_details object. This one names the category by
            // its id alone.
            putString("app_details", "{}")
            putParcelable(client.string(R.string.categorymodel), category)
        })!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        val filters = list<FilterModel>(reply, R.string.list)
        // Only the Product type filter of collection 4002 is checked.
        assertEquals(listOf("Shirts", "Jackets", "Accessories"), filters.first { it.label == "Product type" }.values.map { it.value })
    }

    @Test
    fun code33AnswersTheSearchaniseFacetsOfASearch() {
        val searchanise = IntegrationsModel().apply {
            // An integration of this type, plus a keyword, makes code 33 answer that service's
            // facets as the same FilterModel list.
            type = "searchanise"; url = "https://search.vendor.example/searchanise/api/search/json?api_key=searchanise-key-of-shop-example"
        }
        val reply = client.request(33, Bundle().apply {
            putString("app_details", "{}")
            putString(client.string(R.string.keywords), "winter")
            putSerializable(client.string(R.string.integrations), searchanise)
        })!!
        val filters = list<FilterModel>(reply, R.string.list)
        assertEquals(listOf("Jackets", "Accessories"), filters.first { it.label == "Product type" }.values.map { it.value })
    }

    @Test
    fun code39AnswersTheCustomCollections() {
        val reply = client.request(39)!!
        assertEquals(listOf("Featured:BEST-SELLING", "Clothing:MANUAL"),
            list<CategoryModel>(reply, R.string.list).map { it.category_name + ":" + it.sortOrder })
    }

    @Test
    fun code40AnswersTheSmartCollections() {
        val reply = client.request(40)!!
        assertEquals(listOf("Accessories", "Winter"), list<CategoryModel>(reply, R.string.list).map { it.category_name })
    }

    @Test
    fun code50AnswersTheProductsDescription() {
        // The product is fetched with an empty ConfigModel and passed whole under "product".
        val product = ProductFetcher(SDKUtility.graphClient(), client.context, "", true).fetchProducts("1002", ConfigModel()).blockingGet()[0]
        val reply = client.request(50, Bundle().apply { putParcelable("product", product) })!!
        assertEquals("A sturdy denim jacket.", reply.getString(client.string(R.string.bundle_pdp_desc)))
    }

    @Test
    fun code55AnswersTheLayoutsCategoryUpToItsLimit() {
        val layout = LayoutModel().apply {
            // Only originalLimit is set here. The PRICE-ASC sort puts Wool Scarf before Leather
            // Wallet.
            id = "home-accessories"; originalLimit = 1
            categoryModel = CategoryModel().apply { category_id = "4003"; sortOrder = "PRICE-ASC" }
        }
        val reply = client.request(55, Bundle().apply { putParcelable("layout_model", layout) })!!
        val answered = reply.getParcelable<LayoutModel>("layout_model")!!
        assertEquals(listOf("Wool Scarf", "Leather Wallet"), list<ProductModel>(reply, R.string.product_list).map { it.title })
        // The answered limit takes the originalLimit value 1, while the product list still holds
        // both products.
        assertEquals(1, answered.limit)
    }

    @Test
    fun code56AnswersTheLayoutsProductsUnder55() {
        // The id holds comma-separated product ids, and the products come back in that order.
        val layout = LayoutModel().apply { id = "1003,1001"; limit = 5 }
        // send does not wait; the answer comes back under code 55.
        client.send(56, Bundle().apply { putParcelable("layout_model", layout) })
        val reply = client.reply(55)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        val answered = reply.getParcelable<LayoutModel>("layout_model")!!
        assertEquals(listOf("Canvas Sneakers", "Classic Tee"), titles(answered))
        // The limit drops from 5 to 2, the number of products found.
        assertEquals(2, answered.limit)
    }
}
