package json

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Writes the value rounded to 2 decimals, HALF_UP.
 */
fun JsonObjectBuilder.putRoundedDecimal(key: String, value: BigDecimal) {
    put(key, value.setScale(2, RoundingMode.HALF_UP).toDouble())
}
