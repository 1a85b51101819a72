/*
 * FilterLoader answers through a Messenger rather than a return value. load creates a Replies
 * collector and starts loadFilters for a category holding only an id. It then waits for the reply
 * under what 33 and returns that reply's data bundle. The served app config is stored before each
 * test, so the loader can reach the shop's Storefront API.
 */
package ecommerce.plobalapps.shopify.currency

import android.content.Context
import ecommerce.plobalapps.shopify.api.Replies
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.common.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.FilterModel

/** FilterLoader (code 33, "shopify_filters") against the shop's Storefront API of stubs/server. */
@RunWith(RobolectricTestRunner::class)
class FilterLoaderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun freshSession() {
        TestSession.reset()
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
    }

    private fun load(categoryId: String) = Replies().also {
        FilterLoader(it.messenger, context, CategoryModel().apply { category_id = categoryId }).loadFilters()
    }.reply(33).data

    @Test
    fun answersTheCollectionsFilters() {
        val reply = load("4002")
        // A successful reply carries REQUEST_STATUS true and a TAG naming the key, "list", under
        // which the parcelable FilterModel list sits.
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("list", reply.getString("TAG"))
        val filters = reply.getParcelableArrayList<FilterModel>("list")!!
        val size = filters.first { it.id == "filter.v.option.size" }
        assertEquals("Size", size.label)
        assertEquals(listOf("S", "M", "L"), size.values.map { it.value })
        // The price filter has a single value holding the min and max joined by a comma, here
        // 499.0 and 2499.0.
        assertEquals("499.0,2499.0", filters.first { it.id == "filter.v.price" }.values[0].value)
    }

    @Test
    fun anUnknownCollectionAnswersFalse() {
        // Collection 4999 does not exist on the stub, but a reply still comes under what 33, with
        // REQUEST_STATUS false.
        assertFalse(load("4999").getBoolean("REQUEST_STATUS"))
    }
}
