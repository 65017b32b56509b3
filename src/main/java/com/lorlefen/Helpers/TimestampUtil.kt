/*
 * Gives the current moment as text in the default time zone, as year-month-day then
 * hours:minutes:seconds, with Locale.US so the digits stay ASCII in any locale.
 */
package com.lorlefen.Helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimestampUtil {

    companion object {
        fun getCurrentTimestamp(): String {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        }
    }
}
