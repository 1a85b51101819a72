/*
 * Turns epoch milliseconds into a day-and-time string with an English ordinal suffix, using the
 * default locale and time zone. The day number is formatted first to choose the suffix, which is
 * then quoted as a literal in the full pattern.
 */
package vika127.android.app.checkout

import android.annotation.SuppressLint
import com.google.android.gms.common.internal.Preconditions
import java.text.SimpleDateFormat

object DateSuffixFormatter {
    @SuppressLint("SimpleDateFormat")
    fun formatDate(milliSeconds: Long): String {
        val dateNumFormat = SimpleDateFormat("d")
        val numOfDay = dateNumFormat.format(milliSeconds)
        val daySuffix = getDaySuffix(numOfDay.toInt())
        val dayFormat = SimpleDateFormat("EEEE MMM, d'$daySuffix' hh:mm a")
        return dayFormat.format(milliSeconds)
    }

    private fun getDaySuffix(n: Int): String {
        Preconditions.checkArgument(n in 1..31, "illegal day of month: $n")
        // 11, 12 and 13 take "th" despite their last digit. For example, 12 gives "th" and 22
        // gives "nd".
        return if (n in 11..13) {
            "th"
        } else when (n % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
}
