/*
 * Formats dates in the medium style of the default locale.
 */
package dates

import java.text.DateFormat
import java.util.Date

object DateFormatter {
    fun formatDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
}
