package ecommerce.plobalapps.shopify.common

import ecommerce.plobalapps.shopify.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.SortItems

/** RequestHandler's catalogue codes, through the library's service, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class CatalogueCodesTest {
    private val client = LibraryClient(RuntimeEnvironment.getApplication())

    @Test
    fun code12AnswersTheSortOptionsOfTheAppConfig() {
        val reply = client.request(12)!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val sorting = reply.getSerializable(client.string(R.string.avail_soting_type_list)) as ArrayList<SortItems>
        assertEquals(listOf("Newest", "Price: low to high", "Best selling", "Name"), sorting.map { it.name })
    }
}
