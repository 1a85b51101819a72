/*
 * Starts the product screens the way the app does, against a served app config and a shop stored
 * first, and checks them through their views, toasts and started intents. start() stores the
 * config (optionally edited), sets the shop and binds the library service, and every screen helper
 * calls it before building its activity or fragment. Waits go through TestSession.until, which
 * runs the main looper and its clock until a condition holds. ProductDetailsActivity is checked
 * for option choices, variant price and image, link and share; ProductFullScreenActivity for its
 * arrows; ProductReviewActivity for paging and offline retry; and VariantChooserFragment, hosted
 * in MainActivityContainer, for choosing, subscribing, the wishlist and a sheet dismissed early.
 */
package vika127.android.app.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import ecommerce.plobalapps.shopify.api.query.ShopQuery
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import com.squareup.picasso.Picasso
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppSession
import vika127.android.app.R
import vika127.android.app.orders.VariantChooserFragment

/** The product screens, started as the app starts them, against stubs/server (data "products", "reviews", app_config.settings.pdp). */
@RunWith(RobolectricTestRunner::class)
class ProductScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun session() = TestSession.reset()

    /** The served app config (changed by edit) and the shop stored as the launcher stores them, and the library's service. */
    private fun start(edit: (JSONObject) -> Unit = {}) {
        // The edit runs on the config before it is stored, so a test can switch a setting, such as
        // the option display type, before the screen reads it.
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context).also(edit))
        // The shop is fetched once and stored in SDKUtility, where the screens read it; the query
        // blocks until the reply arrives.
        SDKUtility.getInstance(context).setShop(ShopQuery(SDKUtility.graphClient()).query().blockingGet())
        TestSession.bindLibraryService(context)
    }

    /** Runs the main looper and its clock until done() holds. */
    private fun until(done: () -> Boolean) = TestSession.until(done)

    private fun product(id: String): ProductModel =
        ProductFetcher(SDKUtility.graphClient(), context, "", false).fetchProducts(id, ConfigModel()).blockingGet()[0]

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * Clicks the view whose tag equals the option value, e.g. "Blue"; a missing tag fails on the
     * !! with a NullPointerException.
     */
    private fun tap(root: View, tag: String) = root.findViewWithTag<View>(tag)!!.performClick()

    /** The image Picasso shows last: the newest key of its memory cache (under Robolectric its resized bitmaps come out blank). */
    private fun picassoShown(): String {
        // Reads Picasso's private cache field, then that cache's private map, by reflection; a
        // renamed field in the library breaks this with NoSuchFieldException.
        val cache = Picasso::class.java.getDeclaredField("cache").apply { isAccessible = true }.get(Picasso.with(context))
        // The map's last key is taken as the latest image loaded, and "null" is returned when the
        // cache is empty, so checks with "in" simply keep waiting.
        return (cache.javaClass.getDeclaredField("map").apply { isAccessible = true }.get(cache) as Map<*, *>).keys.lastOrNull().toString()
    }

    // ---- ProductDetailsActivity

    private fun details(id: String, edit: (JSONObject) -> Unit = {}): ProductDetailsActivity {
        start(edit)
        // "ID" 0 goes with the parcelled product, which is cast to Parcelable so the Parcelable
        // overload of putExtra is chosen.
        val intent = Intent(context, ProductDetailsActivity::class.java).putExtra("TAG", product(id) as android.os.Parcelable).putExtra("ID", 0)
        val activity = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        // A non-empty description means the product has loaded and been drawn, so the later checks
        // do not race the load.
        until { text(activity.window.decorView, R.id.product_details_description).isNotEmpty() }
        return activity
    }

    /** The image position the page opens full screen. */
    private fun imageShown(activity: ProductDetailsActivity): Int {
        // Tapping the main image starts the full-screen activity, and the test reads the position
        // it was asked to open.
        activity.findViewById<View>(R.id.product_details_image).performClick()
        // -1 is returned when the intent carries no position, which fails any assertion that
        // expects a real index.
        return shadowOf(activity).nextStartedActivity.getIntExtra("position", -1)
    }

    @Test
    fun detailsTapOnAValueClearsLaterChoicesAndTheVariantPriceAndImageFollow() {
        val page = details("1001")
        val root = page.window.decorView
        assertEquals("A soft cotton tee for every day.", text(root, R.id.product_details_description))
        assertEquals("₹499.00", text(root, R.id.product_details_price))
        assertEquals(0, imageShown(page))
        tap(root, "Blue")
        // Choosing Color clears the Size choice to "", because a later option may not exist for
        // the new value.
        assertEquals(listOf("Blue", ""), page.selectedOptions.toList())
        assertEquals("₹549.00", text(root, R.id.product_details_price))
        // The Blue variant's image sits at index 2 of the product's images, so the full screen now
        // opens there.
        assertEquals(2, imageShown(page))
        page.findViewById<View>(R.id.product_details_add_to_cart).performClick()
        // Add to cart refuses while an option is still blank and names that option in a toast.
        assertEquals("Please select Size", ShadowToast.getTextOfLatestToast())
        tap(root, "M")
        // M in Blue is sold out, so the button shows that instead of adding.
        assertEquals("Sold out", text(root, R.id.product_details_add_to_cart))
        tap(root, "S")
        page.findViewById<View>(R.id.product_details_add_to_cart).performClick()
        // Blue with S is variant "10014"; the add is asynchronous, so the test waits until the
        // cart holds it.
        until { AppSession.getInstance(context).cartItems.any { it.variant_id == "10014" } }
    }

    @Test
    fun detailsAutoPicksTheHiddenOptions() {
        // Turning on variant_config in the global settings makes the page hide options it can fill
        // in by itself.
        val page = details("1001") { it.getJSONObject("settings").getJSONObject("global").getJSONObject("variant_config").put("enabled", true) }
        val root = page.window.decorView
        // No view is tagged "S", since Size is hidden under this config.
        assertEquals(null, root.findViewWithTag<View>("S"))
        tap(root, "Blue")
        // Picking Blue fills in the hidden Size with its only fitting value, S, and the variant
        // title shows both.
        assertEquals(listOf("Blue", "S"), page.selectedOptions.toList())
        assertEquals("Blue / S", text(root, R.id.product_details_variant_title))
    }

    @Test
    fun detailsOpensTheOptionChooserAsDialogOrListByConfig() {
        val dialogPage = details("1001")
        clickHeader(dialogPage, "Select Size")
        // By default a header click opens the option's values in a dialog, which closes as soon as
        // a value is picked.
        val dialog = ShadowAlertDialog.getLatestDialog()!!
        assertTrue(dialog.isShowing)
        tap(dialog.window!!.decorView, "M")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Red", "M"), dialogPage.selectedOptions.toList())

        // With display_list_type "list" the values open inline in product_details_option_list and
        // not in a dialog.
        val listPage = details("1001") { it.getJSONObject("settings").getJSONObject("pdp").getJSONObject("option_display_config").put("display_list_type", "list") }
        clickHeader(listPage, "Select Color")
        val list = listPage.findViewById<View>(R.id.product_details_option_list)
        assertEquals(View.VISIBLE, list.visibility)
        tap(list, "Blue")
        assertEquals(listOf("Blue", ""), listPage.selectedOptions.toList())
        // The inline list hides again once a value is picked, just as the dialog closes.
        assertEquals(View.GONE, list.visibility)
    }

    private fun clickHeader(page: AppCompatActivity, title: String) {
        val headers = ArrayList<View>()
        // Collects the views whose text contains the title; headers[0] throws
        // IndexOutOfBoundsException when no header has it.
        page.window.decorView.findViewsWithText(headers, title, View.FIND_VIEWS_WITH_TEXT)
        headers[0].performClick()
    }

    @Test
    fun detailsLinkButtonOpensItsUrlWithTheHandleAndShareSharesTheProduct() {
        val page = details("1001")
        page.findViewById<View>(R.id.product_details_link_top).performClick()
        // The link button opens its configured page with the product handle and a view flag added
        // as query parameters.
        assertEquals("https://shop.example/pages/size-guide?product=classic-tee&view=app", shadowOf(page).nextStartedActivity.dataString)
        page.findViewById<View>(R.id.product_details_share).performClick()
        @Suppress("DEPRECATION")
        val shared = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://shop.example/products/classic-tee"))
    }

    // ---- ProductFullScreenActivity

    @Test
    fun fullScreenArrowsMovePagesAndHideAtTheEndsAndCloseFinishes() {
        val urls = arrayListOf("https://shop.example/cdn/shop/files/classic-tee.png", "https://shop.example/cdn/shop/files/classic-tee-red.png")
        val screen = Robolectric.buildActivity(ProductFullScreenActivity::class.java,
            Intent(context, ProductFullScreenActivity::class.java).putStringArrayListExtra("imageUrls", urls)).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.product_fullscreen_pager)
        val left = screen.findViewById<View>(R.id.product_fullscreen_pager_left_arrow)
        val right = screen.findViewById<View>(R.id.product_fullscreen_pager_right_arrow)
        // On the first of two pages the left arrow is hidden and the right one shown.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(left.visibility, right.visibility))
        right.performClick()
        assertEquals(1, pager.currentItem)
        // On the last page the arrows swap, so neither arrow can move past an end.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(left.visibility, right.visibility))
        left.performClick()
        assertEquals(0, pager.currentItem)
        screen.findViewById<View>(R.id.product_fullscreen_pager_close).performClick()
        assertTrue(screen.isFinishing)

        val single = Robolectric.buildActivity(ProductFullScreenActivity::class.java,
            Intent(context, ProductFullScreenActivity::class.java).putStringArrayListExtra("imageUrls", arrayListOf(urls[0]))).setup().get()
        assertEquals(View.GONE, single.findViewById<View>(R.id.product_fullscreen_pager_right_arrow).visibility)
        assertEquals(View.GONE, single.findViewById<View>(R.id.product_fullscreen_pager_left_arrow).visibility)
    }

    // ---- ProductReviewActivity

    private fun reviews(productId: String = "1001"): ProductReviewActivity {
        start()
        // The screen gets the product id and a review source type as extras; start() has already
        // stored the config it needs.
        val intent = Intent(context, ProductReviewActivity::class.java).putExtra("Product_id", productId).putExtra("type", "yotpo")
        return Robolectric.buildActivity(ProductReviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun reviewsShowTheFirstPageThenTheEndOfTheList() {
        val screen = reviews()
        val list = screen.findViewById<RecyclerView>(R.id.vertical_scroll_review_recyclerView)
        until { list.childCount > 0 }
        // The first page holds four rows, and the first row's title starts with its star rating.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("★★★★★  Bought three", text(list, R.id.review_title))
        // Scrolling to the last row asks for the next page; the served data has none, so the end
        // text appears and the count stays 4.
        list.scrollToPosition(3)
        until { screen.findViewById<TextView>(R.id.home_screen_collections_popular_product_ends_textview)?.visibility == View.VISIBLE }
        assertEquals("No more reviews", text(screen.window.decorView, R.id.home_screen_collections_popular_product_ends_textview))
        assertEquals(4, list.adapter!!.itemCount)

        // Product "1005" has no reviews, so the end text shows without any scrolling.
        val none = reviews("1005")
        until { none.findViewById<TextView>(R.id.home_screen_collections_popular_product_ends_textview)?.visibility == View.VISIBLE }
        assertEquals("No more reviews", text(none.window.decorView, R.id.home_screen_collections_popular_product_ends_textview))
    }

    @Test
    fun reviewsOfflineShowTheErrorAndRetryLoads() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is saved so it can be put back before the retry.
        val network = manager.activeNetworkInfo
        // With no active network the screen shows its error view and the check-internet text
        // instead of loading.
        shadowOf(manager).setActiveNetworkInfo(null)
        val screen = reviews()
        val error = screen.findViewById<View>(R.id.error_screen_view)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(context.getString(R.string.check_internet), text(error, R.id.error_screen_description))
        shadowOf(manager).setActiveNetworkInfo(network)
        screen.findViewById<View>(R.id.error_screen_retry_btn).performClick()
        // Retry hides the error at once; the list gets its adapter only after the load, hence the
        // wait.
        assertEquals(View.GONE, error.visibility)
        until { screen.findViewById<RecyclerView>(R.id.vertical_scroll_review_recyclerView).adapter != null }
    }

    // ---- VariantChooserFragment, hosted in MainActivityContainer

    private fun chooser(id: String, value: String = "Blue"): Pair<MainActivityContainer, VariantChooserFragment> {
        start()
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // The chooser needs this preference, which the service stores once it has fetched the
        // config, so the host is not built before it exists.
        until { prefs.contains("variant_swatch_king_config") }
        val details = JSONObject().put("container_id", "3").put("feature_name", "Products")
        val host = Robolectric.buildActivity(MainActivityContainer::class.java,
            Intent(context, MainActivityContainer::class.java).putExtra("feature_details", details.toString())).setup().get()
        // Request 14 is sent through the host, and the wait below holds until the setting for
        // dependent product options is on.
        host.sendRequest(14, Bundle())
        until { AppConfig.settings.is_dependant_product_options() }
        val sheet = VariantChooserFragment().apply { arguments = Bundle().apply { putParcelable("TAG", product(id)) } }
        sheet.show(host.supportFragmentManager, "variant")
        // The sheet is ready once a view tagged with the wanted option value exists.
        until { sheet.view?.findViewWithTag<View>(value) != null }
        return host to sheet
    }

    @Test
    fun chooserShowsTheMatchingVariantAndAddsItToTheCart() {
        val (host, sheet) = chooser("1001")
        val root = sheet.requireView()
        assertEquals("₹499.00", text(root, R.id.price_text))
        // The first variant has a compare price, so a discount text shows beside its price.
        assertEquals("29% off", text(root, R.id.discount_text))
        // Picasso's cache shows the image of the red variant first, and the blue one after S is
        // chosen.
        until { "classic-tee-red" in picassoShown() }
        tap(root, "Blue")
        // With dependent options, choosing Blue drops M, which Blue cannot have.
        assertEquals(null, root.findViewWithTag<View>("M"))
        root.findViewById<View>(R.id.add_to_cart_button).performClick()
        assertEquals("Please select Size", ShadowToast.getTextOfLatestToast())
        tap(root, "S")
        assertEquals("₹549.00", text(root, R.id.price_text))
        // The Blue / S variant has no discount, so the discount text is hidden and not just left
        // empty.
        assertEquals(View.GONE, root.findViewById<View>(R.id.discount_text).visibility)
        until { "classic-tee-blue" in picassoShown() }
        root.findViewById<View>(R.id.add_to_cart_button).performClick()
        // This add is checked at once, with no wait, unlike the details page.
        assertTrue(AppSession.getInstance(context).cartItems.any { it.variant_id == "10014" })
        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast())
        // After adding, the sheet dismisses itself and the host no longer finds it by its tag.
        until { !sheet.isAdded }
        assertTrue(host.supportFragmentManager.findFragmentByTag("variant") == null)
    }

    @Test
    fun aSubscriptionChosenInTheChooserIsBoughtFromTheDetailsPageWithItsPlan() {
        // Product "1004" is opened on its "250g" option; choosing the selling-plan radio and
        // adding starts the details page instead of adding.
        val (host, sheet) = chooser("1004", "250g")
        sheet.requireView().findViewById<View>(R.id.rbSellingPlan).performClick()
        sheet.requireView().findViewById<View>(R.id.add_to_cart_button).performClick()
        // The details page is built from the intent the host started, so it receives whatever the
        // chooser passed, plan included.
        val page = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val subscribe = page.findViewById<TextView>(R.id.product_details_subscribe)
        assertEquals("Subscribe and save: Every month, 10% off", subscribe.text.toString())
        subscribe.performClick()
        page.findViewById<View>(R.id.product_details_add_to_cart).performClick()
        // Plan "9001" must come through as the cart line's selling_plan_id.
        until { AppSession.getInstance(context).cartItems.any { it.selling_plan_id == "9001" } }
        until { page.isFinishing }
        // The cart lists the line, its summary (27) counts the plan's saving (10% of 450) and the shop's cart holds the plan.
        val cart = container("""{"container_id":"2","feature_name":"Bag","app_feature_id":"cart-editable"}""").window.decorView
        until { listOf("Coffee Beans", "Discount: ₹45.00").all { shows(cart, it) } }
        // The shop's cart stores the plan as an id ending in "/9001", so only the suffix is
        // compared.
        until { SDKUtility.getInstance(context).cart?.entries?.any { it.sellingPlanId.endsWith("/9001") } == true }
    }

    @Test
    fun bothProductPagesKeepProductsInTheWishlistThatTheWishlistScreenLists() {
        val page = details("1004")
        // The details page toggles its label to "Remove from wishlist" once the product is saved.
        page.findViewById<View>(R.id.product_details_wishlist).performClick()
        until { text(page.window.decorView, R.id.product_details_wishlist) == "Remove from wishlist" }
        val product = container("""{"container_id":"4","feature_name":"Canvas Sneakers","product_id":"1003"}""")
        // Container "4" shows product "1003"; its wishlist button is only visible once the page
        // has loaded.
        until { product.findViewById<View>(R.id.product_wishlist).visibility == View.VISIBLE }
        product.findViewById<View>(R.id.product_wishlist).performClick()
        until { text(product.window.decorView, R.id.product_wishlist) == "Remove from wishlist" }
        val wishlist = container("""{"container_id":"6","feature_name":"Wishlist"}""").window.decorView
        // The wishlist screen must list the products saved from both pages.
        until { listOf("Canvas Sneakers", "Coffee Beans").all { shows(wishlist, it) } }
    }

    /**
     * True when any view below root has text containing the given text.
     */
    private fun shows(root: View, text: String) = ArrayList<View>().apply { root.findViewsWithText(this, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    private fun container(details: String): MainActivityContainer = Robolectric.buildActivity(MainActivityContainer::class.java,
        Intent(context, MainActivityContainer::class.java).putExtra("feature_details", details)).setup().get()

    @Test
    fun aChooserClosedBeforeItsConfigCameIsLeftAlone() {
        val (host, _) = chooser("1001")
        // What would crash the app on a device reaches RxJava's error handler here.
        val crashes = ArrayList<Throwable>()
        // Errors that escape RxJava would crash a device; here they are collected, and the finally
        // block puts the default handler back for the other tests.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            val again = VariantChooserFragment().apply { arguments = Bundle().apply { putParcelable("TAG", product("1001")) } }
            // showNow adds the sheet synchronously, so the dismiss below meets an attached
            // fragment before its config has arrived.
            again.showNow(host.supportFragmentManager, "again")
            again.dismiss()
            host.supportFragmentManager.executePendingTransactions()
            // The sleep lets background work still running for the dismissed sheet finish, and the
            // idle then runs whatever it posted to the main thread.
            Thread.sleep(1000)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun chooserViewDetailsOpensTheProductPage() {
        val (host, sheet) = chooser("1001")
        sheet.requireView().findViewById<View>(R.id.view_details_text).performClick()
        val intent = shadowOf(host).nextStartedActivity
        // View details starts ProductDetailsActivity and passes the chooser's product under "TAG".
        assertEquals(ProductDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("Classic Tee", intent.getParcelableExtra<ProductModel>("TAG")!!.title)
    }
}
