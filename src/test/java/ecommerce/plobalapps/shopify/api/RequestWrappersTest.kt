/*
 * Exercises the request wrappers against the app backend and, in one test, the shop's Admin API.
 * Before each test the app id and key are set on ReportConstants, the credentials the
 * context-built requests are expected to carry. Each wrapper is run through its Observable with
 * blockingFirst, or with test().await() where the failure itself is checked. The tests share the
 * backend's state: the delete test expects its second call to find the customer already removed by
 * the first.
 */
package ecommerce.plobalapps.shopify.api

import ecommerce.plobalapps.shopify.ApiRequester
import ecommerce.plobalapps.shopify.TestSession
import ecommerce.plobalapps.shopify.api.json.JsonDeleteRequest
import ecommerce.plobalapps.shopify.api.shop.ShopRequest
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.network.GetRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.ReportConstants

/** The request wrappers against the app backend of stubs/server (stubs/data.json "app", "customers"). */
@RunWith(RobolectricTestRunner::class)
class RequestWrappersTest {
    private val backend = "https://www.app-backend.example/api/apps/v1.1/"
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun appCredentials() {
        ReportConstants.APP_ID = "vika127"
        ReportConstants.API_KEY = "api-key-of-vika127"
    }

    @Test
    fun aGetWithTheAppsHeadersIsLetInWhereAPlainGetIsRefused() {
        // nanoTime makes the message unique to this run, so the listing check cannot pass on a
        // report left by an earlier run.
        val report = JSONObject().put("message", "report ${System.nanoTime()}")
        JsonObjectPostRequest(context, report, backend + "error-report").execute().blockingFirst()

        // GetRequest is built with the context, and the listing must contain the report posted
        // just above.
        val listed = GetRequest(backend + "error-report", context).execute().blockingFirst()
        assertTrue(listed.contains(report.getString("message")))
        // The same URL fetched without the app's credentials is refused, and the Observable fails.
        PlainGetRequest().fetch(backend + "error-report").test().await().assertError(Throwable::class.java)
    }

    @Test
    fun postsJsonAndReadsTheAnswerAsAJsonObject() {
        val answer = FormJsonObjectPostRequest(context, JSONObject().put("message", "form"), backend + "error-report")
            .execute().blockingFirst()
        // The form post's answer is parsed into a JSONObject whose status and message are read
        // directly.
        assertEquals(200, answer.getInt("status"))
        assertEquals("Error report received", answer.getString("message"))
    }

    @Test
    fun deletesWithAJsonBodyAndAnswersTheBackendsRefusalAsItsBody() {
        val customer = JSONObject().put("customer_id", "gid://shopify/Customer/7002")
        // The first delete removes the customer. The identical second call gets the backend's
        // refusal, which the wrapper emits as its JSON body instead of an error.
        val first = JsonDeleteRequest(context, backend + "customer-delete", customer, "1").delete().blockingFirst()
        assertEquals(200, first.getInt("status"))
        val again = JsonDeleteRequest(context, backend + "customer-delete", customer, "1").delete().blockingFirst()
        assertEquals(1, again.getInt("error"))
        assertEquals("Customer not found", again.getString("message"))
    }

    @Test
    fun aShopRequestReadsTheShopWithAGet() {
        // Unlike the backend tests, this one needs the served app config stored before the Admin
        // call is made.
        Utility.getInstance(context).storeEcomm(TestSession.appConfig(context))
        val shop = ShopRequest("https://shop.example/admin/api/2023-01/shop.json", JSONObject(), context, "GET").send().blockingFirst()
        assertEquals("shop.example", shop.getJSONObject("shop").getString("domain"))
    }

    @Test
    fun apiRequesterAnswersANonEmptyJsonObjectAndFailsOtherwise() {
        val answer = ApiRequester(context).postJson(backend + "error-report", JSONObject(), JSONObject())
            .blockingFirst()
        assertEquals("Error report received", JSONObject(answer).getString("message"))

        val refused = ApiRequester(context).postJson(backend + "no-such-endpoint", JSONObject(), JSONObject())
            .test().await()
        // An unknown endpoint fails with an empty error message, not with a JSON body.
        refused.assertError { it.message == "" }
    }
}
