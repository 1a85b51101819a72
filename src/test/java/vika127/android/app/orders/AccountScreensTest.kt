/*
 * Drives the cart, checkout, payment, wishlist, profile and address screens end to end. Each test
 * first prepares state through numbered LibraryClient requests: cart lines, login, registration
 * and payment. It then opens a screen by building MainActivityContainer with a feature_details
 * JSON naming the container, and taps through it. The until helper runs the main looper until a
 * check yields a non-null value. The shows helper searches the visible TextViews under a view for
 * the wanted texts. The state those requests leave behind is what the screens opened afterwards
 * read, so each test sends its requests before it opens a screen.
 */
package vika127.android.app.orders

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.api.Replies
import ecommerce.plobalapps.shopify.api.form.FormField
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper
import ecommerce.plobalapps.shopify.common.LibraryClient
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.storefront.product.query.ProductFetcher
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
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
import org.robolectric.shadows.ShadowToast
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppSession
import vika127.android.app.R
import vika127.android.app.activities.LoginActivity
import vika127.android.app.activities.MainActivityContainer
import vika127.android.app.activities.MyOrdersDetailsActivity

/** The cart, checkout, payment and account screens, each opened through MainActivityContainer as the app opens it, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var client: LibraryClient

    @Before
    fun session() {
        client = LibraryClient(context)
        TestSession.bindLibraryService(context)
    }

    private fun s(id: Int) = context.getString(id)

    /**
     * Puts TAG and, when a key is given, the parcelable under that key into one Bundle; the !!
     * fails the test at once if the client gives no reply.
     */
    private fun request(what: Int, tag: String, key: String? = null, value: android.os.Parcelable? = null) =
        client.request(what, Bundle().apply { putString("TAG", tag); key?.let { putParcelable(it, value) } })!!

    /**
     * Fetches by product id through the graph client and blocks for the result; the first product
     * is used, and an empty result throws.
     */
    private fun product(id: String) = ProductFetcher(SDKUtility.graphClient(), context, s(R.string.source_screen_home), false)
        .fetchProducts(id, null).blockingGet()[0]

    private fun addToCart(variantId: String, quantity: Int) = request(9, s(R.string.add), s(R.string.cart_item), ShoppingCartItem().apply {
        // The product id is the variant id without its last character, so variant 10011 loads
        // product 1001, and the cart line carries both.
        product = product(variantId.dropLast(1)); variant_id = variantId; this.quantity = quantity
    })

    /**
     * Sends code 8 with EMAIL and PASSWORD and asserts that the reply's REQUEST_STATUS is true;
     * the defaults log in the customer whose name, email and addresses the profile tests expect.
     */
    private fun logIn(email: String = "asha@example.com", password: String = "asha-secret-1") = assertTrue(client.request(8,
        Bundle().apply { putString("EMAIL", email); putString("PASSWORD", password) })!!.getBoolean("REQUEST_STATUS"))

    /** Registers (and so logs in) a new customer through code 20. */
    private fun register() {
        val form = arrayListOf(FormField("first_name", "Nila"), FormField("last_name", "Das"),
            FormField("email", "nila-${System.nanoTime()}@example.com"), FormField("password", "nila-secret"))
        // The four fields go as one serializable list under the list string key, and the reply
        // must report success.
        assertTrue(client.request(20, Bundle().apply { putString("TAG", s(R.string.register)); putSerializable(s(R.string.list), form) })!!
            .getBoolean("REQUEST_STATUS"))
    }

    /** Opens the checkout and places the order for the address it shows; the checkout, once its shipping rates show. */
    private fun placeOrder(address: String) = open("2").apply {
        shows(address)
        // The button is clicked only after the address is on screen, so the click does not come
        // before the checkout has loaded it.
        findViewById<View>(R.id.checkout_place_order_button).performClick()
        shows("Standard")
    }

    /**
     * Opens a container as the app does. feature_details holds container_id, a fixed feature_name
     * and, when given, app_feature_id, which picks another layout of the same container: container
     * 2 with cart-editable is the editable cart, and without it, the checkout. setup() takes the
     * activity through create, start and resume before it returns.
     */
    private fun open(container: String, featureId: String? = null): MainActivityContainer {
        val details = JSONObject().put("container_id", container).put("feature_name", "Screen")
        featureId?.let { details.put("app_feature_id", it) }
        return Robolectric.buildActivity(MainActivityContainer::class.java, Intent(context, MainActivityContainer::class.java)
            .putExtra("feature_details", details.toString())).setup().get()
    }

    /** Runs the main looper until check gives a value. */
    private fun <T : Any> until(check: () -> T?): T = TestSession.until(check)

    /**
     * Collects visible TextViews depth first. A hidden group hides all its children even when they
     * are visible themselves. Buttons and EditTexts count, since they are TextViews.
     */
    private fun texts(view: View): List<TextView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits until the view shows every wanted text; gives the view showing the last one. */
    private fun View.shows(vararg wanted: String): TextView = until {
        // Gives null, so that until keeps looping, until each wanted text is contained in some
        // visible TextView. For shows("Classic Tee", "2 x", "Subtotal"), the result is the last
        // TextView containing Subtotal, which callers tap or climb from to its row.
        val shown = texts(this)
        shown.lastOrNull { it.text.contains(wanted.last()) }.takeIf { wanted.all { w -> shown.any { it.text.contains(w) } } }
    }

    /**
     * Searches only the main frame container, so text in a dialog window is not found here;
     * dialog() gives the dialog's own view for that.
     */
    private fun Activity.shows(vararg wanted: String) = findViewById<View>(R.id.main_frame_container).shows(*wanted)

    /**
     * Waits until the WebView's last loaded URL equals url exactly, then gives the WebView; any
     * other URL keeps the wait going.
     */
    private fun webPage(activity: Activity, url: String) = activity.findViewById<WebView>(R.id.web_page_view)
        .also { web -> until<String> { shadowOf(web).lastLoadedUrl?.takeIf { it == url } } }

    /** Taps the login screen's button once it shows; the fields of the form it opens. */
    private fun form(login: LoginActivity, button: Int): ViewGroup {
        until { login.findViewById<View>(button).takeIf { it.visibility == View.VISIBLE } }.performClick()
        // Fields are later found by their tags, so the form must have built its children before it
        // is returned.
        return until { login.findViewById<ViewGroup>(R.id.login_form_fields).takeIf { it.childCount > 0 } }
    }

    @Test
    fun aNewCustomerRegistersRightAfterLaunchWithEveryRequiredFieldFilled() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val fields = form(login, R.id.login_register_button)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.login_forgot_password).visibility)
        // Every required field but last_name is filled, so the first submit must fail on that one
        // field.
        mapOf("first_name" to "Nila", "email" to "nila-${System.nanoTime()}@example.com", "password" to "nila-secret")
            .forEach { (id, text) -> fields.findViewWithTag<EditText>(id).setText(text) }
        login.findViewById<View>(R.id.login_form_submit).performClick()
        // Read right after the click with no wait, so the message must be set on the click itself.
        assertEquals("Last name is required", login.findViewById<TextView>(R.id.login_message).text.toString())
        fields.findViewWithTag<EditText>("last_name").setText("Das")
        login.findViewById<View>(R.id.login_form_submit).performClick()
        until { login.isFinishing }
        // The login extra defaults to 0 when absent, so a missing result fails against LOGGED_IN.
        assertEquals(LoginActivity.LOGGED_IN, shadowOf(login).resultIntent.getIntExtra("login", 0))
    }

    @Test
    fun cartLayout2IsTheEditableCartWhoseLinesCanBeRemoved() {
        addToCart("10011", 2)
        // With cart-editable as feature id, container 2 opens the cart fragment, tagged with the
        // container id, instead of the checkout.
        val activity = open("2", "cart-editable")
        activity.shows("Classic Tee", "2 x", "Subtotal")
        (activity.supportFragmentManager.findFragmentByTag("2") as CartFragment).setEditMode(true)
        // Edit mode is switched on directly on that fragment; only then does the remove button
        // show, and tapping it drops the one line.
        activity.shows(s(R.string.remove_button)).performClick()
        activity.shows(s(R.string.cart_empty))
        // The line is gone from the local cart database too, not only from the screen.
        assertTrue(CartDatabaseHelper(context).cartItems.isEmpty())
        // Even from an empty cart, checkout opens the screen with the delivery address and place
        // order.
        activity.findViewById<View>(R.id.cart_checkout_button).performClick()
        activity.shows(s(R.string.delivery_address), s(R.string.place_order))
    }

    @Test
    fun theCheckoutPlacesTheOrderForTheChosenAddressAndListsItsShippingRates() {
        logIn()
        addToCart("10011", 2)
        val activity = open("2")
        activity.shows("12 MG Road", "Kolkata", "Subtotal")
        activity.findViewById<View>(R.id.checkout_place_order_button).performClick()
        activity.shows("Standard", "Express", "Total")
        val checkout = SDKUtility.getInstance(context).checkoutNew!!
        // With no row tapped, the checkout is placed for the address selected at the start, whose
        // city is Bengaluru, not for the Kolkata row also listed.
        assertEquals("Bengaluru", checkout.shippingAddress.city)
        // Back at the checkout, another address keeps the placed checkout in step (CheckoutSyncer).
        (activity.shows("Kolkata").parent.parent as View).performClick()
        // Tapping the grandparent of the Kolkata text above selects that whole address row before
        // placing again.
        activity.findViewById<View>(R.id.checkout_place_order_button).performClick()
        // Waits on the stored checkout, since its address changes only after the new place-order
        // request.
        until { SDKUtility.getInstance(context).checkoutNew!!.shippingAddress.city.takeIf { it == "Kolkata" } }
        // The id is the same, so the existing checkout was updated instead of a new one being
        // made.
        assertEquals(checkout.id, SDKUtility.getInstance(context).checkoutNew!!.id)
    }

    /** Has the payment processor approve the next payment, then pays the checkout by card (code 46). */
    private fun payByCard() {
        val approve = Request.Builder().url("https://elb.deposit.shopifycs.com/processor/approve-next")
            .post(RequestBody.create(MediaType.parse("application/json"), "")).build()
        // The processor's approval is requested over plain HTTP with an empty JSON body; an
        // unsuccessful reply stops the test there.
        assertTrue(OkHttpClient().newCall(approve).execute().isSuccessful)
        val card = mapOf("TAG" to s(R.string.add), "number" to "4242424242424242", "first_name" to "Asha", "last_name" to "Rao",
            "month" to "12", "year" to "2099", "verification_value" to "123")
        // card.forEach(::putString) calls the Bundle's putString through apply's receiver, so
        // every entry, TAG included, becomes a string extra under its key.
        assertTrue(client.request(46, Bundle().apply { card.forEach(::putString) })!!.getBoolean("REQUEST_STATUS"))
    }

    @Test
    fun paymentShowsTheCheckoutPageAndClosesWithTheOrderOnItsThankYouPage() {
        addToCart("10051", 1)
        // Request 31 must succeed before the guest_login request 43, which carries an address with
        // the guest's email.
        assertTrue(client.request(31)!!.getBoolean("REQUEST_STATUS"))
        request(43, s(R.string.guest_login), s(R.string.address_model), Replies.address("India").apply { email = "guest@example.com" })
        payByCard()
        // Container 1 loads the checkout's web URL, which webPage waits for.
        val activity = open("1")
        val url = SDKUtility.getInstance(context).checkoutNew!!.webUrl
        val web = webPage(activity, url)
        // Only the page-start event for the thank_you path under the checkout URL is fed to the
        // client; no page is actually loaded.
        shadowOf(web).webViewClient.onPageStarted(web, "$url/thank_you", null)
        // takeIf turns false into null, so until keeps looping until the activity is finishing.
        until { activity.isFinishing.takeIf { it } }
        // The result's orderId must carry the order global-id prefix; !! fails the test when it is
        // missing.
        assertTrue(shadowOf(activity).resultIntent.getStringExtra("orderId")!!.startsWith("gid://shopify/Order/"))
    }

    @Test
    fun anOrderPaidInTheAppIsReorderedAndALineSoldOutSinceIsSaidToBeUnavailable() {
        register()
        // She buys every White / 9 sneaker there is and a bag of coffee.
        addToCart("10032", 6)
        addToCart("10042", 1)
        assertTrue(client.request(31)!!.getBoolean("REQUEST_STATUS"))
        // The address is set on AppSession directly, not through a screen, before the login-tagged
        // request 43.
        AppSession.getInstance(context).addressModel = Replies.address("India")
        assertTrue(request(43, s(R.string.login)).getBoolean("REQUEST_STATUS"))
        payByCard()
        // Clears the cart with the clear_list TAG and the buy-now flag false, so the cart checked
        // after the reorder holds only what the reorder added.
        client.request(9, Bundle().apply { putString("TAG", s(R.string.clear_list)); putBoolean(s(R.string.tag_is_from_buy_now), false) })
        val orders = open("CONTAINER_MY_ORDERS")
        // Waits until the orders list has bound its first row, then opens that order.
        until { orders.findViewById<RecyclerView>(R.id.orders_recycler_view).findViewHolderForAdapterPosition(0) }.itemView.performClick()
        // The details screen is built from the intent that the orders screen started for a result,
        // since Robolectric does not start it by itself.
        val details = Robolectric.buildActivity(MyOrdersDetailsActivity::class.java,
            shadowOf(orders).nextStartedActivityForResult.intent).setup().get()
        details.findViewById<View>(R.id.order_details_reorder_button).performClick()
        until { ShadowToast.getTextOfLatestToast()?.takeIf { it == s(R.string.no_quantity) } }
        // Of the two ordered lines, 10032 had all six units sold by this order, so the reorder
        // adds only 10042 and toasts no_quantity for the other.
        assertEquals(listOf("10042"), CartDatabaseHelper(context).cartItems.map { it.variant_id })
    }

    @Test
    fun wishlistShowsTheKeptProductsAndRemovesOne() {
        // Request 10 puts product 1005 under the wish_list key with the add TAG.
        request(10, s(R.string.add), s(R.string.wish_list), product("1005"))
        val activity = open("CONTAINER_WISHLIST")
        // shows gives the last TextView with the remove text; with one kept product, that is its
        // row's button.
        activity.shows("Leather Wallet", s(R.string.remove_button)).performClick()
        activity.shows(s(R.string.wishlist_empty))
    }

    @Test
    fun orderTrackingShowsTheShopsAccountPage() {
        // Passes only when container 7 loads exactly the shop's account page URL.
        webPage(open("7"), "https://shop.example/account/")
    }

    @Test
    fun profileShowsTheCustomersDetails() {
        logIn()
        // Name, email, phone and street must all be visible together under the main frame.
        open("5").shows("Asha Rao", "asha@example.com", "+919800000001", "12 MG Road")
    }

    @Test
    fun theProfilesAddressLayoutListsTheAddresses() {
        logIn()
        // profile-addresses picks the address-list layout of container 5, which must list both of
        // the customer's addresses.
        open("5", "profile-addresses").shows("12 MG Road", "5 Park Street")
    }

    @Test
    fun editProfileInfoHasALoggedOutCustomerLogInFirst() {
        val activity = open("edit_profile_info")
        activity.shows(s(R.string.login_required), s(R.string.log_in)).performClick()
        // Robolectric does not start the login screen; the test reads the intent here and later
        // feeds a result back.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // The intent carries the profile source-screen string under the analytics source-screen
        // key.
        assertEquals(s(R.string.tag_source_screen_profile), login.intent.getStringExtra(s(R.string.tag_analytics_macro_source_screen)))
        // The customer is logged in through the client before the result arrives, so the screen
        // finds one on its return.
        logIn()
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra("login", 10))
        activity.shows("asha@example.com")
    }

    /**
     * Finds the first UserProfileDialog anew on each call and waits until its view exists, so
     * callers always read the dialog currently shown.
     */
    private fun dialog(activity: MainActivityContainer) =
        until { activity.supportFragmentManager.fragments.filterIsInstance<UserProfileDialog>().firstOrNull()?.view }

    @Test
    fun theProfilesEditOpensTheUserProfileDialogWithTheAddress() {
        logIn()
        val activity = open("5")
        // The edit text is the last match under the profile; tapping it opens the dialog.
        activity.shows("Asha Rao", s(R.string.edit)).performClick()
        dialog(activity).shows("Asha Rao", "asha@example.com")
        // The dialog opens already filled with the customer's street.
        assertEquals("12 MG Road", dialog(activity).findViewById<EditText>(R.id.address_street).text.toString())
    }

    /** Fills the user-profile dialog's address and saves it; waits until the dialog closed. */
    private fun saveAddress(activity: MainActivityContainer, street: String, city: String) {
        // The dialog is looked up again for each of the seven fields, and all fields are set
        // before save is tapped.
        mapOf(R.id.address_first_name to "Nila", R.id.address_last_name to "Das", R.id.address_street to street,
            R.id.address_city to city, R.id.address_state to "Kerala", R.id.address_country to "India", R.id.address_pincode to "682001")
            .forEach { (id, text) -> dialog(activity).findViewById<EditText>(id).setText(text) }
        dialog(activity).findViewById<View>(R.id.address_save_button).performClick()
        until { activity.supportFragmentManager.fragments.none { it is UserProfileDialog } }
    }

    /** Taps the action button of the row that shows the text. */
    private fun Activity.tapRow(text: String, action: String) = texts(shows(text).parent.parent as View).first { it.text == action }.performClick()

    /** Waits until the row with the text shows the other one too. */
    private fun Activity.rowShows(text: String, other: String) = until { texts(shows(text).parent as View).any { it.text.toString() == other } }

    @Test
    fun aCustomerWithNoAddressAddsOneAtTheCheckoutThenKeepsHerAddressBook() {
        // A freshly registered customer reaches the checkout with no address saved.
        register()
        addToCart("10011", 1)
        val checkout = open("2")
        val placeOrder = checkout.findViewById<View>(R.id.checkout_place_order_button)
        checkout.shows(s(R.string.address_add)).performClick()
        // Place order stays disabled while no address exists.
        assertFalse(placeOrder.isEnabled)
        saveAddress(checkout, "1 Lake Road", "Kochi")
        until { placeOrder.isEnabled }
        placeOrder.performClick()
        // The order is placed for the address just saved, and the shipping rates follow.
        checkout.shows("1 Lake Road", "Standard")

        // A second container on the profile's address list opens while the checkout activity stays
        // alive.
        val book = open("5", "profile-addresses")
        book.shows(s(R.string.address_add)).performClick()
        saveAddress(book, "2 Hill Road", "Munnar")
        // Taps set-default on the Kochi row; the next line waits until that full address row shows
        // the default label.
        book.tapRow("Kochi", s(R.string.address_set_default))
        book.rowShows("Kochi, Kerala, India, 682001", s(R.string.address_default))
        // Edit on the Munnar row opens the dialog filled with that address.
        book.tapRow("Munnar", s(R.string.edit))
        assertEquals("2 Hill Road", dialog(book).findViewById<EditText>(R.id.address_street).text.toString())
        // Same street, with the city changed to Thekkady.
        saveAddress(book, "2 Hill Road", "Thekkady")
        // An edited address becomes the default one, as the customer checks out with it.
        book.shows("Kochi")
        book.rowShows("Thekkady, Kerala, India, 682001", s(R.string.address_default))
    }

    @Test
    fun aGuestChecksOutWithHerEmailAndAnAddressKeptOnTheDevice() {
        addToCart("10011", 1)
        val checkout = open("2")
        // While logged out, the checkout offers log in, which starts LoginActivity for a result.
        checkout.shows(s(R.string.log_in)).performClick()
        val started = shadowOf(checkout).nextStartedActivityForResult
        // The login activity is built from the exact intent the checkout started, so it sees the
        // same extras.
        val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        // The guest form needs only an email.
        form(login, R.id.login_guest_button).findViewWithTag<EditText>("email").setText("guest@example.com")
        login.findViewById<View>(R.id.login_form_submit).performClick()
        // The login screen's own result code and intent are handed back to the checkout, as the
        // system would on return.
        shadowOf(checkout).receiveResult(started.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        checkout.shows(s(R.string.address_add)).performClick()
        saveAddress(checkout, "3 Beach Road", "Kochi")
        checkout.shows("3 Beach Road")
        // Waits until place order is enabled, then clicks it.
        until { checkout.findViewById<View>(R.id.checkout_place_order_button).takeIf { it.isEnabled } }.performClick()
        checkout.shows("Standard")
        // The guest's email reached the stored checkout.
        assertEquals("guest@example.com", SDKUtility.getInstance(context).checkoutNew!!.email)
    }

    /** Types the code into the checkout's input and taps its apply button. */
    private fun Activity.apply(input: Int, button: Int, code: String) {
        // Sets the code and taps the button; this apply takes three arguments, so calls to it do
        // not clash with the scope function of the same name.
        findViewById<EditText>(input).setText(code)
        findViewById<View>(button).performClick()
    }

    @Test
    fun theCheckoutTakesADiscountCodeAndAGiftCardAndPaysTheAmountDueByCardForTheAddress() {
        // The launcher's shop request: the shop's gift-card flag, which the checkout's config gives.
        client.request(61)
        // A missing entry gives the empty default, which lacks the key, so the wait goes on until
        // request 61 has stored the shop response.
        until { context.getSharedPreferences(context.packageName, 0).getString("SHOP_RESPONSE", "")!!.contains("has_gift_cards") }
        logIn()
        addToCart("10011", 2)
        val activity = placeOrder("12 MG Road")
        // An unknown code comes first, so the failure toast is checked before the valid code is
        // applied.
        activity.apply(R.id.checkout_discount_code, R.id.checkout_discount_apply, "NO-SUCH-CODE")
        until { ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("Unable to find a valid discount") } }
        activity.apply(R.id.checkout_discount_code, R.id.checkout_discount_apply, "SAVE10")
        activity.apply(R.id.checkout_gift_card_code, R.id.checkout_gift_card_apply, "GIFT-CARD-0500")
        // All three summary lines must show together once both codes apply.
        activity.shows("Discount: ", "Gift card: ", "Amount due: ")
        (activity.shows("Standard").parent.parent as View).performClick()
        // 998 less 99.80, 161.68 tax, 50 shipping, less the gift card's 500.
        val payment = until { activity.supportFragmentManager.fragments.filterIsInstance<PaymentOptionsFragment>().firstOrNull()?.view }
        // Traced: 998 − 99.80 = 898.20, + 161.68 = 1059.88, + 50 = 1109.88, − 500 = 609.88; the
        // stored checkout holds the result as a string.
        assertEquals("609.88", SDKUtility.getInstance(context).checkoutNew!!.paymentDue)
        // The main-frame fragment received the same amount as a float argument, compared exactly
        // with 609.88f.
        assertEquals(609.88f, activity.supportFragmentManager.findFragmentById(R.id.main_frame_container)!!
            .requireArguments().getFloat("payment_amount"))
        (payment.shows("Credit card").parent as View).performClick()
        // Choosing credit card opens the card form, already filled with the customer's first name.
        val card = until { activity.supportFragmentManager.fragments.filterIsInstance<CreditCardFragment>().firstOrNull()?.view }
        assertEquals("Asha", card.findViewById<EditText>(R.id.card_first_name).text.toString())
        // This number differs from the later one only in its last digit and is rejected with
        // "number is invalid".
        mapOf(R.id.card_number to "4242424242424241", R.id.card_month to "12", R.id.card_year to "2099", R.id.card_cvv to "123")
            .forEach { (id, text) -> card.findViewById<EditText>(id).setText(text) }
        card.findViewById<View>(R.id.card_pay_button).performClick()
        card.shows("number is invalid")
        // With the number corrected, the pay request goes through, and the screen shows the
        // decline message.
        card.findViewById<EditText>(R.id.card_number).setText("4242424242424242")
        card.findViewById<View>(R.id.card_pay_button).performClick()
        card.shows("Your card was declined.")
    }

    @Test
    fun theNextCustomersCheckoutHoldsOnlyHerCartAfterTheLastOneEmptiedItAndLoggedOut() {
        logIn()
        addToCart("10011", 1)
        placeOrder("12 MG Road")
        // After clear_list, the SDK cart must have no entries left.
        client.request(9, Bundle().apply { putString("TAG", s(R.string.clear_list)); putBoolean(s(R.string.tag_is_from_buy_now), false) })
        assertTrue(SDKUtility.getInstance(context).cart.entries.isEmpty())
        // Logs out through the settings screen's button.
        open("CONTAINER_SETTINGS").findViewById<View>(R.id.settings_logout).performClick()
        until { !Utility.getInstance(context).IsUserLoggedIn() }
        // A second customer logs in and adds one unit of the same variant.
        logIn("ravi@example.com", "ravi-secret-2")
        addToCart("10011", 1)
        placeOrder("8 Anna Salai")
        // A single line of quantity 1: had the first customer's unit carried over, it would read
        // 2.
        assertEquals(listOf(1), SDKUtility.getInstance(context).checkoutNew!!.lineItems.map { it.quantity })
    }
}
