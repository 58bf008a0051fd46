/*
 * Shared BigDecimal zero and one hundred, the latter parsed from a string.
 */
package app.startup

import java.math.BigDecimal

object DecimalConstants {
    val ZERO = BigDecimal.ZERO
    val HUNDRED = "100".toBigDecimal()
}
