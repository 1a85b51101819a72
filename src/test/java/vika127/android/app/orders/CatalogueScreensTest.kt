/*
 * Opens the catalogue and content screens through MainActivityContainer and checks what their
 * lists and views show: home, categories, product list and detail, search, info, settings and
 * images. Before each test, the session is reset, the library service is bound and the served app
 * config is stored. A test that needs another layout or setting edits that config and stores it
 * again before opening its screen. The await helper runs the main looper until a read gives a
 * non-null, non-empty answer, treating runtime exceptions from views that are not ready as no
 * answer yet. titles reads a list by binding each adapter position itself.
 */
package vika127.android.app.orders

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import plobalapps.android.baselib.model.ProductModel
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plobalapps.android.baselib.utils.AppSession
import vika127.android.app.R
import vika127.android.app.activities.MainActivityContainer

/** The catalogue and content screens, each started through MainActivityContainer as the app starts it, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class CatalogueScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun session() {
        // Order matters here: reset first, then bind the library service, then store the default
        // config.
        TestSession.reset()
        TestSession.bindLibraryService(context)
        storeConfig()
    }

    /** Stores the served app config, first changed as the test says. */
    private fun storeConfig(change: (JSONObject) -> Unit = {}) {
        val config = TestSession.appConfig(context)
        // The change runs on the fetched JSON before storeEcomm, so the screen reads the changed
        // config; the default no-op stores it as served.
        change(config)
        Utility.getInstance(context).storeEcomm(config)
    }

    /**
     * Sets layout_id on the feature whose id matches; first throws when no feature has that id.
     */
    private fun layout(featureId: String, layoutId: String) = storeConfig { config ->
        val features = config.getJSONArray("features")
        (0 until features.length()).map { features.getJSONObject(it) }.first { it.getString("id") == featureId }.put("layout_id", layoutId)
    }

    private fun open(details: String, tag: Bundle? = null): MainActivityContainer {
        val intent = Intent(context, MainActivityContainer::class.java).putExtra("feature_details", details)
        // The optional TAG bundle carries screen input, such as the image URLs below.
        tag?.let { intent.putExtra("TAG", it) }
        return Robolectric.buildActivity(MainActivityContainer::class.java, intent).setup().get()
    }

    /** Runs the main looper until value() gives a non-empty answer. */
    private fun <T> await(value: () -> T?): T = TestSession.until {
        // A RuntimeException while reading counts as no answer yet, so a null adapter hit by !! or
        // a view of another type keeps the wait going.
        val found = try { value() } catch (e: RuntimeException) { null }
        // Empty collections and empty strings also become null, so a list with no rows or a
        // TextView with no text keeps waiting; any other value, false included, ends the wait.
        found.takeIf { (it as? Collection<*>)?.isEmpty() != true && it != "" }
    }

    /** The titles of a list's rows, as its adapter binds them. */
    private fun titles(activity: MainActivityContainer, id: Int) = await {
        val list = activity.findViewById<RecyclerView>(id)
        // Each position is bound into a newly created holder of view type 0, so rows not laid out
        // on screen are read too; that view type must contain row_title.
        val adapter = list.adapter!!
        (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView.findViewById<TextView>(R.id.row_title).text.toString()
        }
    }

    /**
     * Waits until the view has text; an empty TextView keeps waiting.
     */
    private fun text(activity: MainActivityContainer, id: Int) = await { activity.findViewById<TextView>(id).text.toString() }

    /**
     * Each container's fragment is tagged with its container id; !! fails when no such fragment
     * exists.
     */
    private fun screen(activity: MainActivityContainer, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)!!

    @Test
    fun homeShowsTheBannersAndFeaturedProductsInTheLayoutOfItsFeature() {
        // Each round stores the config with another home layout and opens a new screen; the
        // content is the same in all three rounds, and only the fragment class differs.
        for ((layoutId, type) in listOf("layout_id_home_1" to HomeFragment::class, "layout_id_home_2" to HomeGridFragment::class,
            "layout_id_home_3" to HomeBannerFragment::class)) {
            layout("8", layoutId)
            val home = open("""{"container_id":"8","feature_name":"Home"}""")
            assertEquals(listOf("Clothing", "Coffee Beans", "About us"), titles(home, R.id.home_banners))
            assertEquals(listOf("Accessories", "Wishlist"), titles(home, R.id.home_promos))
            // takeIf waits for this exact title, not for any text.
            await { text(home, R.id.home_featured_title).takeIf { it == "Featured" } }
            assertEquals(listOf("Coffee Beans", "Classic Tee", "Canvas Sneakers", "Denim Jacket"), titles(home, R.id.home_products))
            // The classes are compared exactly, so a subclass of the expected fragment would fail.
            assertEquals(type, screen(home, "8")::class)
        }
    }

    @Test
    fun homeBannersOpenWhatTheyLinkTo() {
        val home = open("""{"container_id":"8","feature_name":"Home"}""")
        // Scrolls the position into view, waits until the layout manager has a view there, taps it
        // and gives the started intent; nextStartedActivity takes that intent off the queue, so
        // each tap reads its own.
        fun tap(list: Int, position: Int): Intent {
            home.findViewById<RecyclerView>(list).scrollToPosition(position)
            await { home.findViewById<RecyclerView>(list).layoutManager!!.findViewByPosition(position) }.performClick()
            return shadowOf(home).nextStartedActivity
        }
        // The first banner opens a category screen, the third a URL given as intent data, and the
        // second promo container 6.
        assertEquals("4002", JSONObject(tap(R.id.home_banners, 0).getStringExtra("feature_details")!!).getString("category_id"))
        assertEquals("https://shop.example/pages/about", tap(R.id.home_banners, 2).dataString)
        assertEquals("6", JSONObject(tap(R.id.home_promos, 1).getStringExtra("feature_details")!!).getString("container_id"))
    }

    @Test
    fun categoriesShowTheShopsCollectionsInTheLayoutOfTheirFeature() {
        for ((layoutId, type) in listOf("layout_id_category_1" to CategoryFragment::class,
            "layout_id_category_2" to CategoryListFragment::class, "layout_id_category_4" to CategoryGridFragment::class)) {
            layout("CONTAINER_CATEGORY", layoutId)
            val categories = open("""{"container_id":"CONTAINER_CATEGORY","feature_name":"Categories"}""")
            // The same four collections show in every layout.
            assertEquals(listOf("Featured", "Clothing", "Accessories", "Winter"), titles(categories, R.id.category_list))
            assertEquals(type, screen(categories, "CONTAINER_CATEGORY")::class)
        }
    }

    @Test
    fun productListShowsTheCategorysProductsItsFiltersAndTheChosenSortOrder() {
        val list = open("""{"container_id":"3","feature_name":"Clothing","category_id":"4002"}""")
        assertEquals(listOf("Classic Tee", "Denim Jacket", "Wool Scarf"), titles(list, R.id.product_list))
        assertTrue(text(list, R.id.product_list_filters).contains("Product type: Shirts, Jackets, Accessories"))
        // Waits until the sort spinner has all five entries before choosing the third.
        val sort = await { list.findViewById<Spinner>(R.id.product_list_sort).takeIf { it.count == 5 } }
        sort.setSelection(2)
        assertEquals(listOf("Classic Tee", "Wool Scarf", "Denim Jacket"),
            await { titles(list, R.id.product_list).takeIf { it[1] == "Wool Scarf" } })
        // Tapping the first row opens the variant chooser, found by its tag, whose product
        // argument must have five variants.
        list.findViewById<RecyclerView>(R.id.product_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chooser = await { list.supportFragmentManager.findFragmentByTag("variant_chooser") as? VariantChooserFragment }
        assertEquals(5, chooser.requireArguments().getParcelable<ProductModel>("TAG")!!.variantList.size)
    }

    @Test
    fun productDetailShowsTheProductAndItsDescriptionAndAddsItToTheCart() {
        val detail = open("""{"container_id":"4","feature_name":"Denim Jacket","product_id":"1002"}""")
        assertEquals("Denim Jacket", text(detail, R.id.product_title))
        // The price is checked with contains, so any text around the digits still passes.
        assertTrue(text(detail, R.id.product_price).contains("2,499"))
        val description = detail.findViewById<WebView>(R.id.product_description)
        // The description is loaded as data with a base URL, and that data must be the plain
        // sentence.
        assertEquals("A sturdy denim jacket.", await { shadowOf(description).lastLoadDataWithBaseURL?.data })
        detail.findViewById<View>(R.id.product_add_to_cart).performClick()
        // Adding puts variant 10021 into the AppSession cart; await waits until the list is
        // non-empty.
        assertEquals(listOf("10021"), await { AppSession.getInstance(context).cartItems.map { it.variant_id } })
    }

    @Test
    fun productDetailSaysSoldOutForAVariantOutOfStockAndNoLongerAvailableForAnUnknownProduct() {
        val detail = open("""{"container_id":"4","feature_name":"Canvas Sneakers","product_id":"1003"}""")
        // Waits for four option views; children 1 and 3 are used as spinners below.
        val options = await { detail.findViewById<android.view.ViewGroup>(R.id.product_options).takeIf { it.childCount == 4 } }
        (options.getChildAt(1) as Spinner).setSelection(1)
        // After the first selection, waits until the second spinner holds two entries, then picks
        // the second; that combination is the out-of-stock one.
        await { (options.getChildAt(3) as? Spinner)?.takeIf { it.count == 2 } }.setSelection(1)
        val button = detail.findViewById<TextView>(R.id.product_add_to_cart)
        await { button.text.toString().takeIf { it == "Sold out" } }
        // With the text at Sold out, the button must also be disabled.
        assertTrue(!button.isEnabled)
        val unknown = open("""{"container_id":"4","feature_name":"Gone","product_id":"9999"}""")
        // Product 9999 is not found, so the title shows the no-longer-available string.
        assertEquals(context.getString(R.string.no_longer_available_quantity), text(unknown, R.id.product_title))
    }

    @Test
    fun searchShowsTheProductsMatchingTheSearchKeyThroughTheSearchIntegration() {
        // Enables the search integration in the stored config before the search opens.
        storeConfig { it.getJSONObject("settings").getJSONObject("search").getJSONObject("integrations").getJSONObject("searchanise").put("enabled", true) }
        // Opened as a deep link that carries the search key winter.
        val search = open("""{"container_id":"CONTAINER_SEARCH","feature_name":"Search","is_deeplink":true,"search_key":"winter"}""")
        assertEquals(listOf("Denim Jacket", "Wool Scarf"), titles(search, R.id.search_results))
        assertTrue(text(search, R.id.search_filters).contains("Product type: Jackets, Accessories"))
    }

    @Test
    fun infoShowsThePagesPoliciesAndContacts() {
        val info = open("""{"container_id":"31","feature_name":"Info"}""")
        // Waits until exactly seven rows are bound, then checks their order.
        assertEquals(listOf("About us", "Size guide", "Privacy policy", "Refund policy", "Terms of service", "Phone", "Email"),
            await { titles(info, R.id.info_list).takeIf { it.size == 7 } })
    }

    @Test
    fun settingsShowTheMorePagesAndTheCurrenciesToALoggedOutCustomer() {
        val settings = open("""{"container_id":"CONTAINER_SETTINGS","feature_name":"Settings"}""")
        assertEquals("Info", text(settings, R.id.settings_info))
        assertEquals("Contact us", text(settings, R.id.settings_contact))
        // Waits for both currencies before reading them by position.
        val currencies = await { settings.findViewById<Spinner>(R.id.settings_currency).takeIf { it.count == 2 } }
        assertEquals(listOf("INR", "USD"), (0 until 2).map { currencies.getItemAtPosition(it) })
        // The customer is logged out, so the logout row is gone.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.settings_logout).visibility)
    }

    private val images = arrayListOf("https://shop.example/cdn/shop/files/classic-tee.png", "https://shop.example/cdn/shop/files/denim-jacket.png")

    /** Opens the images container with the images handed in and checks that the first one shows. */
    private fun showsImages(containerId: String) {
        // The image URLs go in the TAG bundle under imageUrls.
        val screen = open("""{"container_id":"$containerId","feature_name":"Photos"}""", Bundle().apply { putStringArrayList("imageUrls", images) })
        val list = await { screen.findViewById<RecyclerView>(R.id.images_list) }
        // Binds position 0 itself instead of waiting for a laid-out row.
        val holder = list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, 0) }
        assertEquals(2, list.adapter!!.itemCount)
        // Waits until the bound image view holds a bitmap, then checks that its width is 64.
        assertEquals(64, await { (holder.itemView.findViewById<ImageView>(R.id.row_image).drawable as? BitmapDrawable)?.bitmap?.width })
    }

    @Test
    fun imagesGridShowsTheImagesHandedIn() = showsImages("CONTAINER_IMAGES_GRID")

    @Test
    fun imagesListShowsTheImagesHandedIn() = showsImages("CONTAINER_IMAGES_LIST")
}
