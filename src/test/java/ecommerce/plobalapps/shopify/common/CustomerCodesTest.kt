/*
 * Drives the customer request codes through LibraryClient and checks both the reply bundles and
 * the state left behind. The codes cover login, register, guest login, addresses, logout, account
 * deletion, orders, details, password reset and token renewal. Login state is checked through
 * Utility.IsUserLoggedIn and SDKUtility.getCustomer. Tests that need a customer first call logIn,
 * which uses a known account, or register, which creates a fresh one. Address actions are all code
 * 22 with the action under TAG. A logged-in customer's address goes through AppSession, while a
 * guest's travels in the bundle with a guest email. The account setting kept in the
 * "client_basic_details" preferences changes what codes 8 and 15 answer.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.form.FormField
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.cart.CartDatabaseHelper
import ecommerce.plobalapps.shopify.data.customer.CustomerData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.utils.AppSession

/** RequestHandler's customer codes, through the library's service, against stubs/server (customers of data.json). */
@RunWith(RobolectricTestRunner::class)
class CustomerCodesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val client = LibraryClient(context)
    /**
     * A getter, so every use asks Utility.getInstance again instead of holding one reference.
     */
    private val utility get() = Utility.getInstance(context)

    /**
     * Picks the put method from the value's runtime type, checking String, then Parcelable, then
     * Serializable. A value that is both Parcelable and Serializable goes in as Parcelable, and an
     * ArrayList goes in as Serializable. A null or any other value matches no branch, so its key
     * is simply left out of the bundle.
     */
    private fun bundle(vararg pairs: Pair<String, Any?>) = Bundle().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                is String -> putString(key, value)
                is android.os.Parcelable -> putParcelable(key, value)
                is java.io.Serializable -> putSerializable(key, value)
            }
        }
    }

    private fun s(id: Int) = client.string(id)

    /**
     * The defaults are a customer the tests expect the shop to know; overriding only the password
     * gives the refused case.
     */
    private fun logIn(email: String = "asha@example.com", password: String = "asha-secret-1") =
        client.request(8, bundle("EMAIL" to email, "PASSWORD" to password))!!

    /** Registers (and so logs in) a new customer through code 20; gives the email. */
    private fun register(): String {
        // nanoTime makes every email new, so repeated registrations in one run never hit "already
        // taken".
        val email = "new-${System.nanoTime()}@example.com"
        val form = arrayListOf(FormField("first_name", "Nila"), FormField("last_name", "Das"),
            FormField("email", email), FormField("password", "nila-secret"))
        // The form travels under the list key with TAG set to register; asserting here stops the
        // calling test at once if registration is refused.
        assertTrue(client.request(20, bundle("TAG" to s(R.string.register), s(R.string.list) to form))!!.getBoolean("REQUEST_STATUS"))
        return email
    }

    /**
     * Built as JSON and read back with Gson, so fields are filled by their JSON names. id stays
     * null for an address the server has not stored yet, and email stays null unless the address
     * belongs to a guest.
     */
    private fun address(city: String, id: String? = null, email: String? = null): AddressModel = Gson().fromJson(
        JSONObject(mapOf("id" to id, "first_name" to "Nila", "last_name" to "Das", "address1" to "1 Lake Road",
            "city" to city, "state" to "Kerala", "country" to "India", "pincode" to "682001", "email" to email)).toString(),
        AddressModel::class.java)

    private fun addressRequest(tag: String, vararg more: Pair<String, Any?>) =
        client.request(22, bundle("TAG" to tag, *more))!!

    /**
     * The list key holds a serialized ArrayList, so the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun Bundle.addresses() = getSerializable(s(R.string.list)) as ArrayList<AddressModel>

    private fun message(reply: Bundle) = reply.getString(s(R.string.message))

    /**
     * commit writes synchronously, so the very next request already reads the new value.
     */
    private fun accountSetting(value: String) = context.getSharedPreferences("client_basic_details", Context.MODE_PRIVATE)
        .edit().putString(s(R.string.customer_account), value).commit()

    // -- 8: login, its state and its config

    @Test
    fun code8LogsTheCustomerInAndAnswersTheDetails() {
        val reply = logIn()
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("asha@example.com", reply.getString(s(R.string.email)))
        assertEquals("Asha", reply.getString("first_name"))
        assertEquals("Bengaluru", reply.getParcelable<AddressModel>(s(R.string.address_model))!!.city)
        assertTrue(utility.IsUserLoggedIn())
        assertEquals("gid://shopify/Customer/7001", SDKUtility.getCustomer().id)
    }

    @Test
    fun code8RefusesAWrongPassword() {
        val reply = logIn(password = "not-her-password")
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("Unidentified customer", message(reply))
        assertFalse(utility.IsUserLoggedIn())
    }

    @Test
    fun code8AnswersTheLoginStateWithTheAccountSetting() {
        // Logs in first and sets the account setting after, so the single reply must report both.
        logIn()
        accountSetting("required")
        val reply = client.request(8, bundle("TAG" to s(R.string.is_user_loged_in)))!!
        assertTrue(reply.getBoolean(s(R.string.is_user_loged_in)))
        assertEquals("required", reply.getString(s(R.string.customer_account)))
    }

    @Test
    fun code8ConfigAsksForTheLoginButtonWhenNativeLoginAndAccountsAreOn() {
        // The shop's setting ("optional"), kept by code 42 as the app asks it before the config.
        client.request(42)
        // The config comes back as a JSON string stored under the config key itself.
        val config = JSONObject(client.request(8, bundle("TAG" to s(R.string.config)))!!.getString(s(R.string.config)))
        assertTrue(config.getBoolean(s(R.string.is_login_btn_req)))
        assertTrue(config.getBoolean(s(R.string.guest_login)))
        assertEquals("Check out the Vika Store app and shop with us!", config.getString(s(R.string.share_app)))

        // Switching accounts to "disabled" turns the login button off in the same config request.
        accountSetting("disabled")
        val disabled = JSONObject(client.request(8, bundle("TAG" to s(R.string.config)))!!.getString(s(R.string.config)))
        assertFalse(disabled.getBoolean(s(R.string.is_login_btn_req)))
    }

    // -- 15, 17: the shop's account pages

    @Test
    fun code15AnswersTheAccountUrlAndHidesItWhenAccountsAreDisabled() {
        // No customer is logged in here; the account URL is answered anyway, and the show flag
        // stays true until the setting reads "disabled".
        val reply = client.request(15)!!
        assertEquals("https://shop.example/account/", reply.getString("TAG"))
        assertTrue(reply.getBoolean(s(R.string.tag_my_account_show)))

        accountSetting("disabled")
        assertFalse(client.request(15)!!.getBoolean(s(R.string.tag_my_account_show)))
    }

    @Test
    fun code17AnswersTheOrderTrackingPageForTheViewTypeOnly() {
        // Only the view-type id is answered: TAG then holds a boolean and the URL sits under
        // get_url, while asking with get_url as the ID is refused.
        val reply = client.request(17, bundle("ID" to s(R.string.get_view_type)))!!
        assertTrue(reply.getBoolean("TAG"))
        assertEquals("https://shop.example/account/", reply.getString(s(R.string.get_url)))
        assertFalse(client.request(17, bundle("ID" to s(R.string.get_url)))!!.getBoolean("REQUEST_STATUS"))
    }

    // -- 20, 37: register and guest login

    @Test
    fun code20InitAnswersTheRegisterFormWithTheShownExtraFieldsOfTheAppConfig() {
        // TAG init asks only for the form, without registering anyone. The form array sits inside
        // a JSON string under the list key. The config's extra fields decide what is added, so
        // birthday is expected in the form and gender is not.
        val reply = client.request(20, bundle("TAG" to s(R.string.init)))!!
        val form = JSONObject(reply.getString(s(R.string.list))!!).getJSONArray("form")
        val ids = (0 until form.length()).map { form.getJSONObject(it).getString("id") }
        assertEquals("first_name", ids.first())
        assertTrue("birthday" in ids)
        assertFalse("gender" in ids)
    }

    @Test
    fun code20RegistersTheCustomerAndLogsThemIn() {
        val email = register()
        assertTrue(utility.IsUserLoggedIn())
        assertEquals(email, SDKUtility.getCustomer().email)
    }

    @Test
    fun code20RefusesATakenOrBlankEmail() {
        // The email already belongs to a known customer; the same list is then reused with only
        // the email swapped.
        val form = arrayListOf(FormField("email", "asha@example.com"), FormField("password", "another"))
        val reply = client.request(20, bundle("TAG" to s(R.string.register), s(R.string.list) to form))!!
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("Email has already been taken", message(reply))
        assertEquals(s(R.string.register), reply.getString("TAG"))
        // A single space is refused as invalid, not checked as a taken address.
        form[0] = FormField("email", " ")
        assertEquals("Email is invalid", message(client.request(20, bundle("TAG" to s(R.string.register), s(R.string.list) to form))!!))
    }

    @Test
    fun code37InitAnswersTheGuestLoginForm() {
        val reply = client.request(37, bundle("TAG" to s(R.string.init)))!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("email", JSONObject(reply.getString(s(R.string.list))!!).getJSONArray("form").getJSONObject(0).getString("id"))
    }

    // -- 22: addresses

    @Test
    fun code22ListsTheCustomersAddressesWithTheDefaultOne() {
        logIn()
        // Listing needs the logged-in customer; addresses come in the answered order, and the
        // default one also comes under address_model.
        val reply = addressRequest(s(R.string.list))
        assertEquals(listOf("Bengaluru", "Kolkata"), reply.addresses().map { it.city })
        assertEquals("gid://shopify/MailingAddress/8001", reply.getParcelable<AddressModel>(s(R.string.address_model))!!.id)
    }

    @Test
    fun code22AddsTheSessionsAddressAsTheDefaultOne() {
        // A freshly registered customer has no addresses, so after the add the list holds the new
        // one alone.
        register()
        AppSession.getInstance(context).addressModel = address("Kochi")
        val reply = addressRequest(s(R.string.add))
        assertEquals(listOf("Kochi"), reply.addresses().map { it.city })
        assertEquals("Kochi", reply.getParcelable<AddressModel>(s(R.string.address_model))!!.city)
    }

    @Test
    fun code22UpdatesAndDeletesTheSessionsAddress() {
        register()
        AppSession.getInstance(context).addressModel = address("Kochi")
        // The id the server gives on add goes onto the edited session address, so the update
        // targets it. Delete then removes that same address and leaves an empty list.
        val id = addressRequest(s(R.string.add)).addresses().single().id
        AppSession.getInstance(context).addressModel = address("Thrissur", id)
        assertEquals(listOf("Thrissur"), addressRequest(s(R.string.tag_update)).addresses().map { it.city })
        assertEquals(listOf<AddressModel>(), addressRequest(s(R.string.delete)).addresses())
    }

    @Test
    fun code22KeepsAGuestsAddressesOnTheDevice() {
        // A guest email keeps the address on the device; it travels under address_model in the
        // bundle and still comes back with a non-empty id.
        val guest = s(R.string.guest_email) to "guest@example.com"
        addressRequest(s(R.string.add), guest, s(R.string.address_model) to address("Madurai", email = "guest@example.com"))
        val list = addressRequest(s(R.string.list), guest).addresses()
        assertEquals(listOf("Madurai"), list.map { it.city })
        assertTrue(list.single().id.isNotEmpty())
    }

    @Test
    fun code22ConfigLetsAddressesBeEditedAndRemoved() {
        // Editing and removing are both allowed in the config, which needs no login.
        val config = JSONObject(addressRequest(s(R.string.config)).getString(s(R.string.config))!!)
        assertTrue(config.getBoolean(s(R.string.my_address_edit_avail)) && config.getBoolean(s(R.string.my_address_remove_avail)))
        // A request that names no TAG is refused.
        assertFalse(client.request(22, Bundle())!!.getBoolean("REQUEST_STATUS"))
    }

    // -- 23, 24, 62: logout and account deletion

    @Test
    fun code23LogsTheCustomerOut() {
        logIn()
        // The source screen passed in comes back unchanged in the reply.
        val reply = client.request(23, bundle(s(R.string.tag_analytics_macro_source_screen) to "settings"))!!
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("settings", reply.getString(s(R.string.tag_analytics_macro_source_screen)))
        assertFalse(utility.IsUserLoggedIn())
        assertNull(SDKUtility.getCustomer())
    }

    @Test
    fun code24LogsOutAndClearsTheAppsDataAndSettings() {
        logIn()
        // A wish-list row gives the clearing something to remove, so the check after code 24 means
        // something.
        CartDatabaseHelper(context).addWishListItem("1001", "{\"product_id\":\"1001\"}")
        client.request(24)!!
        assertFalse(utility.IsUserLoggedIn())
        assertTrue(CartDatabaseHelper(context).wishListItems.isEmpty())
        // The package preferences must be emptied entirely, not just the login keys.
        assertTrue(context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun code62DeletesTheCustomerOnTheServerThenLogsOut() {
        register()
        // Code 62 deletes the customer on the server. The reply read afterwards for code 23 shows
        // the deletion went on to log out.
        val reply = client.request(62, bundle(s(R.string.tag_analytics_macro_source_screen) to "settings"))!!
        assertEquals("Customer deleted successfully", message(reply))
        assertTrue(client.reply(23)!!.getBoolean("REQUEST_STATUS"))
        assertFalse(utility.IsUserLoggedIn())
    }

    // -- 42, 48, 49: account settings, orders, details

    @Test
    fun code42AnswersAndKeepsTheShopsAccountSetting() {
        // The setting is both answered and stored, readable afterwards through
        // customerAccountSettings.
        val reply = client.request(42)!!
        assertEquals("optional", reply.getString(s(R.string.customer_account)))
        assertEquals("optional", utility.customerAccountSettings)
    }

    @Test
    fun code48AnswersTheFirstPageOfOrdersNewestFirst() {
        logIn()
        @Suppress("DEPRECATION")
        val orders = client.request(48)!!.getParcelableArrayList<Customer.Order>(s(R.string.list))!!
        // The first page holds ten orders, newest first, so 1011 comes before 1010.
        assertEquals(10, orders.size)
        assertEquals(listOf("1011", "1010"), orders.take(2).map { it.orderNumber })
    }

    @Test
    fun code49AnswersTheCustomersDetailsFromTheShop() {
        // This customer has no default address, so address_model is expected to be null.
        logIn("meera@example.com", "meera-secret-3")
        val reply = client.request(49)!!
        assertEquals("meera@example.com", reply.getString(s(R.string.email)))
        assertEquals("Meera", reply.getString("first_name"))
        assertNull(reply.getParcelable<AddressModel>(s(R.string.address_model)))
    }

    @Test
    fun code49RefusesALoggedOutCustomerUnder50() {
        // Code 49 is sent while logged out and no reply is read for it; the refusal is read as a
        // reply under code 50.
        client.send(49)
        assertFalse(client.reply(50)!!.getBoolean("REQUEST_STATUS"))
    }

    // -- 52, 53: password reset, session renewal

    @Test
    fun code52SendsTheResetEmailOfAKnownCustomerOnly() {
        assertTrue(client.request(52, bundle(s(R.string.email) to "asha@example.com"))!!.getBoolean("REQUEST_STATUS"))
        assertEquals("Could not find customer", message(client.request(52, bundle(s(R.string.email) to "nobody@example.com"))!!))
    }

    /**
     * The token is stored as JSON under CUSTOMERTOKEN and read back as RenewInfo to reach its
     * access token.
     */
    private fun storedToken() = Gson().fromJson(utility.getUserDetailsByKey(Utility.CUSTOMERTOKEN), CustomerData.RenewInfo::class.java)

    @Test
    fun code53RenewsTheSessionsToken() {
        logIn()
        // The token is taken before renewal so the test can show it changed, and code 49 then
        // shows the new token works.
        val before = storedToken().accessToken
        assertTrue(client.request(53)!!.getBoolean("REQUEST_STATUS"))
        assertNotEquals(before, storedToken().accessToken)
        assertTrue(client.request(49)!!.getBoolean("REQUEST_STATUS"))
    }

    @Test
    fun code53RefusesAnExpiredToken() {
        // Writes a token the server does not know straight into storage, without logging in, so
        // code 53 has only that token to renew.
        utility.storeUserDetailsByKeyValuePair(Utility.CUSTOMERTOKEN, "{\"accessToken\":\"expired-token-of-asha\"}")
        val reply = client.request(53)!!
        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertEquals("Access token does not exist", message(reply))
    }
}
