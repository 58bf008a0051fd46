package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Furniture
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
    private val photo: String? = null,
    private val furniture: Furniture? = null,
    private val predefinedProject: String? = null,
    private val collection: FCollection? = null
) : Serializable {
    fun furniture() = furniture!!

    /**
     * The id of the predefined project it comes from, downloaded before use.
     */
    fun predefinedProject() = predefinedProject

    fun collection() = collection

    fun hasCollection() = collection() != null

    /**
     * The variants it may be shown in.
     */
    var variants: List<String> = emptyList()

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
