/*
 * Checks that UserPrefs.setString writes into the preferences file named after the package, and
 * that getUserString reads only a separate user-details file, so neither store sees the other's
 * keys.
 */
package vika127.android.app.checkout

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserPrefsTest {

    @Test
    fun keepsValuesInTheStoreFileAndReadsTheUserFileApart() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = UserPrefs.getInstance(context)
        prefs.setString("shop_url", "shop.example")
        assertEquals("shop.example", prefs.getString("shop_url", ""))
        assertEquals("shop.example",
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString("shop_url", null))

        // The key just written is absent from the user file, so the given default comes back.
        assertEquals("none", prefs.getUserString("shop_url", "none"))
        context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE).edit().putString("EMAIL", "a@b.example").commit()
        assertEquals("a@b.example", prefs.getUserString("EMAIL", ""))
    }
}
