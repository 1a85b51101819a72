package ecommerce.plobalapps.shopify

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import ecommerce.plobalapps.shopify.common.RequestHandler
import ecommerce.plobalapps.shopify.common.RequestHandlerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.network.GetRequest
import org.json.JSONObject
import java.time.Duration
import plobalapps.android.baselib.utils.AppFeatureHelper
import plobalapps.android.baselib.utils.AppSession
import plobalapps.android.baselib.utils.CleverTapHelper
import plobalapps.android.baselib.utils.ReportConstants

/**
 * Test helper: a fresh app session for each Robolectric test (the app's singletons keep the
 * context of the test that made them), and the app-config document the app backend of
 * stubs/server serves.
 */
object TestSession {
    const val BACKEND = "https://www.app-backend.example/api/apps/v1.1/"

    fun reset() {
        for (type in listOf(Utility::class.java, SDKUtility::class.java, AppFeatureHelper::class.java,
            CleverTapHelper::class.java, AppSession::class.java, RequestHandler::class.java)) {
            type.declaredFields.filter { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type == type }
                .forEach { it.isAccessible = true; it.set(null, null) }
        }
        ReportConstants.APP_ID = "vika127"
        ReportConstants.API_KEY = "api-key-of-vika127"
    }

    /**
     * Makes the app's bindService reach the library's real service: Robolectric hands a bound
     * connection a null binder unless it is told which service answers.
     */
    fun bindLibraryService(context: Context) {
        val binder = Robolectric.buildService(RequestHandlerService::class.java).create().get().onBind(Intent())
        shadowOf(context as Application).setComponentNameAndServiceForBindService(
            ComponentName(context, RequestHandlerService::class.java), binder)
    }

    /** Runs the paused main looper (its clock too) until check gives a value other than null and false (30 s at most). */
    fun <T> until(check: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            check()?.takeIf { it != false }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer in time")
    }

    fun appConfig(context: Context): JSONObject =
        JSONObject(GetRequest(BACKEND + "app-config", context).execute().blockingFirst()).getJSONObject("data")
}
