/*
 * Checks DateSuffixFormatter.formatDate's text and the day suffixes, including 11th to 13th and
 * the 21st to 23rd forms, and checks that the private getDaySuffix refuses a day outside 1 to 31.
 */
package vika127.android.app.checkout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.InvocationTargetException
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateSuffixFormatterTest {

    private fun millis(day: Int): Long =
        Calendar.getInstance().apply { clear(); set(2024, Calendar.JANUARY, day, 15, 30) }.timeInMillis

    @Test
    fun formatsTheDayWithItsSuffix() {
        assertEquals("Monday Jan, 1st 03:30 PM", DateSuffixFormatter.formatDate(millis(1)))
        val expected = mapOf(2 to "2nd", 3 to "3rd", 4 to "4th", 11 to "11th", 12 to "12th", 13 to "13th",
            21 to "21st", 22 to "22nd", 23 to "23rd", 31 to "31st")
        for ((day, text) in expected) {
            val formatted = DateSuffixFormatter.formatDate(millis(day))
            // The suffix sits between ", " and the time, so a bare contains check cannot mistake
            // "1st" for part of "21st".
            assertTrue(formatted, formatted.contains(", $text "))
        }
    }

    @Test
    fun refusesADayOutsideTheMonth() {
        // getDaySuffix is private, so it is called by reflection on the DateSuffixFormatter
        // object.
        val getDaySuffix = DateSuffixFormatter::class.java.getDeclaredMethod("getDaySuffix", Int::class.java)
        getDaySuffix.isAccessible = true
        for (day in listOf(0, 32)) {
            try {
                getDaySuffix.invoke(DateSuffixFormatter, day)
                throw AssertionError("day $day accepted")
            } catch (e: InvocationTargetException) {
                assertTrue(e.cause is IllegalArgumentException)
                assertEquals("illegal day of month: $day", e.cause!!.message)
            }
        }
    }
}
