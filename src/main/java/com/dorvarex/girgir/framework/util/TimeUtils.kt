package com.dorvarex.girgir.framework.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Time texts: a pattern format, "mm:ss" counters and relative times for lists.
 * Times below 10^12 are taken as seconds, others as milliseconds.
 */
object TimeUtils {
    val instance: TimeUtils
        get() = this

    private fun toMillis(time: Long): Long = if (time in 1 until 1_000_000_000_000L) time * 1000 else time

    fun format(pattern: String, time: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(toMillis(time)))

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    fun formatSeconds(seconds: Int): String {
        val s = maxOf(seconds, 0)
        val h = s / 3600
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, s % 3600 / 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }

    /** Relative time: just now, minutes ago, today's clock time, yesterday, date. */
    fun format(time: Long): String {
        val millis = toMillis(time)
        val diff = System.currentTimeMillis() - millis
        if (diff < 60_000L) return "刚刚"
        if (diff < 3_600_000L) return "${diff / 60_000L}分钟前"
        val then = Calendar.getInstance().apply { timeInMillis = millis }
        val now = Calendar.getInstance()
        val sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
        val dayGap = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR)
        return when {
            sameYear && dayGap == 0 -> format("HH:mm", millis)
            sameYear && dayGap == 1 -> "昨天 " + format("HH:mm", millis)
            sameYear -> format("MM-dd", millis)
            else -> format("yyyy-MM-dd", millis)
        }
    }

    fun formatTime(time: Long): String = format(time)

    /** Full years since a birthday (epoch milliseconds). */
    fun getAge(birthday: Long): Int = com.dorvarex.girgir.framework.util.getAge(birthday)

    fun calculateAge(birthday: Long): Int = getAge(birthday)
}
