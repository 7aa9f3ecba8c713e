/*
 * Turns epoch times into date strings and short relative labels such as "3 hours ago", always in
 * the en-IN locale. The three format methods differ only in input unit. Each falls back to a
 * default pattern on a null or empty format and returns an empty string if anything throws.
 * relativeTimeFromString formats the seconds string and parses it back into a Date, then
 * relativeTime picks a label from its age.
 */
package app.util

import android.annotation.SuppressLint
import android.text.TextUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
object DateUtils2 {
    /**
     * Multiplying by 1000L widens the product to Long so it cannot overflow Int; for example,
     * 1700000000 becomes 1700000000000.
     */
    fun formatUnixTime(timestamp: Int, format: String?): String {
        var dateString = ""
        try {
            val defaultFormat: String = when {
                format == null || TextUtils.isEmpty(format) -> {
                    "dd-MMMM-yyyy kk:mm:ss"
                }
                else -> {
                    format
                }
            }
            dateString = SimpleDateFormat(
                defaultFormat,
                Locale("en", "IN")
            ).format(Date(timestamp * 1000L))
        } catch (ex: Exception) {
        }
        return dateString
    }
    fun formatMillis(timestamp: Long, format: String?): String {
        var dateString = ""
        try {
            val defaultFormat: String = when {
                format == null || TextUtils.isEmpty(format) -> {
                    "dd-MMMM-yyyy kk:mm:ss"
                }
                else -> {
                    format
                }
            }
            dateString = SimpleDateFormat(
                defaultFormat,
                Locale("en", "IN")
            ).format(Date(timestamp))
        } catch (ex: Exception) {
        }
        return dateString
    }
    /**
     * A non-numeric string makes toLong throw, which is caught, giving an empty result.
     */
    fun formatTimestamp(timestamp: String, format: String?): String {
        var dateString = ""
        try {
            val defaultFormat: String = when {
                format == null || TextUtils.isEmpty(format) -> {
                    "yyyy-MM-dd kk:mm:ss"
                }
                else -> {
                    format
                }
            }
            dateString = SimpleDateFormat(
                defaultFormat,
                Locale("en", "IN")
            ).format(Date(timestamp.toLong() * 1000L))
        } catch (ex: Exception) {
        }
        return dateString
    }
   fun relativeTimeFromString(time: String): String {

        val dateString = formatTimestamp(time, "yyyy-MMMM-dd kk:mm:ss")
        var postedDate: Date? = null

        @SuppressLint("SimpleDateFormat") val sl = SimpleDateFormat("yyyy-MMMM-dd kk:mm:ss", Locale("en", "IN"))
        try {
            // An empty or unparsable dateString throws ParseException and leaves postedDate null,
            // so relativeTime gets 0 and treats the time as decades old.
            postedDate = sl.parse(dateString)
        } catch (ex: ParseException) {
            println("Exception $ex")
        }
        return relativeTime(postedDate?.time ?: 0L, time)
    }
    fun relativeTime(prevTime: Long, dateString:String): String {
        val timeCurrent: Long = Calendar.getInstance().timeInMillis
        var diff = timeCurrent - prevTime

        // The age is split by successive division and subtraction; for example, 90,061,000 ms
        // gives 1 day, 1 hour, 1 minute and 1 second.
        val days: Long = (diff / (1000 * 60 * 60 * 24))

        diff -= days * (1000 * 60 * 60 * 24)

        val hours: Long = (diff / (1000 * 60 * 60))

        diff -= hours * (1000 * 60 * 60)

        val minutes: Long = (diff / (1000 * 60))

        diff -= minutes * (1000 * 60)

        val seconds: Long = (diff / 1000)

        // Ages over a year or a week are formatted from the original seconds string, not prevTime.
        // Shorter ages show the largest nonzero unit, singular or plural. A future prevTime makes
        // every unit negative and falls through to seconds.
        return if (days > 365) {
            formatTimestamp(dateString, "dd/MM/yyyy")
        }else if(days > 7){
            formatTimestamp(dateString, "MMM dd")
        }else if (days >= 1) {
            "$days${if (days == 1L) " day ago" else " days ago"}"
        } else if (hours >= 1) {
            "$hours${if (hours == 1L) " hour ago" else " hours ago"}"
        } else if (minutes >= 1) {
            "$minutes${if (minutes == 1L) " minute ago" else " minutes ago"}"
        } else {
            "$seconds${if (seconds == 1L) " second ago" else " seconds ago"}"
        }
    }
}
