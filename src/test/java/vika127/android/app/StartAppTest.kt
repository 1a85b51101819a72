package vika127.android.app

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ecommerce.plobalapps.shopify.TestSession
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import vika127.android.app.activities.MainActivityContainer
import vika127.android.app.activities.SplashActivity
import java.io.File

/**
 * The README's start command: starts the app at its launcher (or, with -Dstart.container and
 * -Dstart.details, one container of MainActivityContainer after the launcher stored the config),
 * runs the main looper until the screen's text settles, prints each visible text in order and
 * writes target/start/screen.png. As a test: the launcher reaches home with the shop's data and has made
 * the app's notification channel.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theLauncherReachesHomeWithTheShopsBannersAndFeaturedProducts() {
        TestSession.reset()
        TestSession.bindLibraryService(context)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val home = TestSession.until { shadowOf(splash).nextStartedActivity }
        val container = System.getProperty("start.container")
        val intent = if (container.isNullOrEmpty()) home else Intent(context, MainActivityContainer::class.java)
            .putExtra("feature_details", System.getProperty("start.details") ?: """{"container_id":"$container","feature_name":""}""")
        val screen = Robolectric.buildActivity(MainActivityContainer::class.java, intent).setup().get()
        val expected = listOf("Clothing", "Accessories", "Featured", "Coffee Beans")
        val texts = show(screen) { !container.isNullOrEmpty() || it.containsAll(expected) }
        if (container.isNullOrEmpty()) {
            assertTrue(texts.toString(), texts.containsAll(expected))
            assertTrue(context.getSystemService(NotificationManager::class.java).notificationChannels.any { it.id == "offers" })
        }
    }

    /**
     * Runs the screen until it shows some text that ready() accepts and that stays the same for
     * 1.5 s; prints it and draws the screen.
     */
    private fun show(activity: Activity, ready: (List<String>) -> Boolean): List<String> {
        val root = activity.window.decorView
        var texts = listOf<String>()
        var since = System.currentTimeMillis()
        val end = since + 30_000
        while (System.currentTimeMillis() < end
            && (texts.isEmpty() || !ready(texts) || System.currentTimeMillis() - since < 1500)) {
            shadowOf(Looper.getMainLooper()).idle()
            val now = ArrayList<String>().also { visibleTexts(root, it) }
            if (now != texts) {
                texts = now
                since = System.currentTimeMillis()
            }
            Thread.sleep(50)
        }
        texts.forEach { println("screen: $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start/screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: drawn to ${png.absolutePath}")
        return texts
    }

    private fun visibleTexts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
    }
}
