package app.startup

import java.math.BigDecimal

object PriceConstants {
    /**
     * BigDecimal(Double) keeps the exact binary value, so CENT and MILLI do not equal
     * BigDecimal("0.01") or BigDecimal("0.001").
     */
    val CENT = BigDecimal(0.01)
    val HUNDRED = "100".toBigDecimal()
    val ZERO = BigDecimal.ZERO
    val FIVE_HUNDRED = "500".toBigDecimal()
    val MILLI = BigDecimal(0.001)
    val TEN = BigDecimal.TEN

    val MILLI_STEP = BigDecimal(0.001)
    val HUNDRED_STEP = "100".toBigDecimal()
    val ZERO_STEP = BigDecimal.ZERO
    val FIVE_HUNDRED_STEP = "500".toBigDecimal()
    val MILLI_STEP_2 = BigDecimal(0.001)
    val TEN_STEP = BigDecimal.TEN
}
