package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.interfaces.Priceable
import com.talrerel.osmose.core.model.interfaces.Weightable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.configuration.ModuleManager
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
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
) : Serializable, Priceable {
    fun furniture() = furniture!!

    var isModular = false
    var currency = "EUR"

    /**
     * The shades and accessories placed, by instance.
     */
    val shadeParts = LinkedHashMap<PartInstance, BasePart<*, *>>()

    val accessoryParts = LinkedHashMap<PartInstance, BasePart<*, *>>()

    val modules = ArrayList<ModuleManager>()

    val targets = Targets()

    fun externalName() = furniture().externalName()

    fun currency() = currency

    fun shades(): Map<PartInstance, BasePart<*, *>> = shadeParts

    fun accessories(): Map<PartInstance, BasePart<*, *>> = accessoryParts

    fun allModules(): List<ModuleManager> = modules

    /**
     * The furniture and its optionable accessories.
     */
    fun currentOptionables(): List<Optionable> = listOf<Optionable>(furniture()) + accessoryParts.values.filterIsInstance<Optionable>()

    /**
     * The accessory placed on the parent at the location.
     */
    fun accessoryOnParentAndLocation(parentId: Long, locationId: Long) = accessoryParts.entries.firstOrNull { (instance, part) ->
        part is Accessory && instance.location().parentId == parentId && instance.location().id == locationId
    }?.value as Accessory?

    /**
     * The furniture plus its parts.
     */
    override fun priceAmounts() = furniture().priceAmounts() + (shadeParts.values + accessoryParts.values).flatMap { it.priceAmounts() }

    override fun ecomobilierCode() = furniture().ecomobilierCode()

    /**
     * The weight of the furniture plus its parts; null without any.
     */
    fun weight(): BigDecimal? = (listOf(furniture().weight()) + accessoryParts.values.map { (it as? Weightable)?.weight() })
        .filterNotNull().takeIf { it.isNotEmpty() }?.fold(BigDecimal.ZERO, BigDecimal::add)

    /**
     * The configuration's targets.
     */
    class Targets : Serializable {
        val list = ArrayList<ConfigurableTarget>()

        fun allTargets(): List<ConfigurableTarget> = list

        /**
         * The targets of the modifiables, in a new list.
         */
        fun allTargets(modifiables: List<Any>): MutableList<ConfigurableTarget> = list.filter { it.owner in modifiables }.toMutableList()

        fun selfReplacementTargets(root: Any): List<ConfigurableTarget> = list.filter { it.selfReplacementOf === root }
    }

    /**
     * The id of the predefined project it comes from, downloaded before use.
     */
    fun predefinedProject() = predefinedProject

    fun collection() = collection

    fun hasCollection() = collection() != null

    /**
     * The variants it may be shown in, its furniture's by default.
     */
    var variants: List<String> = furniture?.variants ?: emptyList()

    /**
     * Its furniture as the configurator shows it, in the variant chosen.
     */
    val viewFurniture = ConfigurationViewFurniture()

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
