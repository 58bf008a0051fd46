/*
 * BigDecimal constants built from decimal strings, so 0.01 and 0.001 are exact. Several names hold
 * equal values, for example MILLI, MILLI_STEP and MILLI_STEP_2.
 */
package app.startup

import java.math.BigDecimal

object PriceConstants {
    val CENT = "0.01".toBigDecimal()
    val HUNDRED = "100".toBigDecimal()
    val ZERO = BigDecimal.ZERO
    val FIVE_HUNDRED = "500".toBigDecimal()
    val MILLI = "0.001".toBigDecimal()
    val TEN = BigDecimal.TEN

    val MILLI_STEP = "0.001".toBigDecimal()
    val HUNDRED_STEP = "100".toBigDecimal()
    val ZERO_STEP = BigDecimal.ZERO
    val FIVE_HUNDRED_STEP = "500".toBigDecimal()
    val MILLI_STEP_2 = "0.001".toBigDecimal()
    val TEN_STEP = BigDecimal.TEN
}
