package com.talrerel.osmose.core.model.objects.server

import com.talrerel.osmose.core.model.interfaces.OptionManager
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.interfaces.PriceAmounts
import com.talrerel.osmose.core.model.interfaces.Priceable
import java.io.Serializable
import java.math.BigDecimal

/**
 * A piece of furniture of a catalog.
 */
class Furniture(
    private val name: String,
    private val providerName: String?,
    private val reference: String,
    private val photo: String? = null,
    private val album: Boolean = false,
    private val detailsCount: Int = 0,
    private val description: String? = null,
    private val id: Long = 0,
    private val internalReference: String? = null,
    private val externalName: String? = null,
    private val family: String? = null,
    private val subfamily: String? = null,
    private val weight: BigDecimal? = null,
    private val amounts: PriceAmounts? = null,
    private val ecomobilierCode: String? = null,
    private val externalReference: String? = null
) : Serializable, Optionable, Priceable {
    fun internalReference() = internalReference

    fun externalName() = externalName

    fun family() = family

    fun subfamily() = subfamily

    fun weight() = weight

    override fun priceAmounts() = listOfNotNull(amounts)

    override fun ecomobilierCode() = ecomobilierCode

    override fun optionManager() = OptionManager(OptionManager.Option(externalReference))

    var videos: List<Video>? = null

    /**
     * The names of the variants it comes in.
     */
    var variants: List<String> = emptyList()

    /**
     * The id of the predefined project it opens with, if any.
     */
    var predefinedProject: String? = null

    var collection: FCollection? = null

    fun id() = id

    internal var ownerCatalog: Catalog? = null

    fun catalog(): Catalog = ownerCatalog!!

    fun mainPhoto(): String? = photo

    fun hasAlbum() = album

    fun detailsCount() = detailsCount

    fun description(): String? = description

    fun name(): String = name

    fun providerName(): String? = providerName

    /**
     * The reference, with the provider's name before it when withProvider is set. spaced puts a
     * space between the two; upperCase gives it in capitals.
     */
    fun reference(withProvider: Boolean, spaced: Boolean, upperCase: Boolean): String {
        val text = if (withProvider && providerName != null) {
            providerName + (if (spaced) " " else "") + reference
        } else {
            reference
        }
        return if (upperCase) text.uppercase() else text
    }
}
