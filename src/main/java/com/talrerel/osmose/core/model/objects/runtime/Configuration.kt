package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A configured product of a project.
 */
class Configuration(
    private val name: String,
    private val reference: String? = null,
    val price: BigDecimal? = null,
    private val photo: String? = null
) : Serializable {
    fun name() = name

    fun reference() = reference

    fun mainPhoto() = photo

    /**
     * The price with the currency, or null when the product has none.
     */
    fun priceAsString(): String? = price?.let { formatPrice(it) }

    companion object {
        fun formatPrice(price: BigDecimal): String =
            price.setScale(2, RoundingMode.HALF_UP).toPlainString() + " " + Model.instance().text(Strings.CURRENCY_DEFAULT)
    }
}
