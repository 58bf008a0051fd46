package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable
import com.talrerel.osmose.core.model.interfaces.OptionManager
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.interfaces.PriceAmounts
import com.talrerel.osmose.core.model.interfaces.Priceable
import com.talrerel.osmose.core.model.interfaces.Weightable
import java.math.BigDecimal

/**
 * A part of the catalog that a configuration places: a shade or an accessory.
 */
open class BasePart<S, T>(
    private val reference: String,
    private val name: String,
    private val amounts: PriceAmounts,
    private val description: String? = null,
    private val photo: Photo? = null,
    private val categories: List<String> = emptyList(),
    private val parentTarget: ParentTarget? = null,
    private val externalName: String? = null,
    private val family: String? = null,
    private val subFamily: String? = null,
    val isVisibleInRecap: Boolean = true
) : Priceable, Serializable {
    class Photo(private val url: String) : Serializable {
        fun url() = url
    }

    /**
     * The target a part replaces in: its name, the targets it configures and whether it may be
     * overridden.
     */
    class ParentTarget(private val name: String, private val configTargets: List<String>?, private val overridable: Boolean) : Serializable {
        fun name() = name

        fun configTargets() = configTargets

        fun overridable() = overridable
    }

    override fun priceAmounts() = listOf(amounts)

    fun reference() = reference

    fun name() = name

    fun description() = description

    fun photo() = photo

    fun categories() = categories

    fun parentTarget() = parentTarget

    fun externalName() = externalName

    fun family() = family

    fun subFamily() = subFamily
}

/**
 * What a module of a modular configuration grows from.
 */
interface ModuleRoot {
    fun reference(): String?
}

/**
 * An accessory; a modular one roots a module.
 */
class Accessory(
    reference: String,
    name: String,
    amounts: PriceAmounts,
    private val weight: BigDecimal? = null,
    val isModular: Boolean = false,
    private val externalReference: String? = null,
    description: String? = null,
    parentTarget: ParentTarget? = null,
    isVisibleInRecap: Boolean = true
) : BasePart<Accessory, Any>(reference, name, amounts, description, parentTarget = parentTarget, isVisibleInRecap = isVisibleInRecap),
    Optionable, Weightable, ModuleRoot {
    override fun optionManager() = OptionManager(OptionManager.Option(externalReference))

    override fun weight() = weight
}

/**
 * The structure of the furniture, which roots its own module.
 */
class Structure(private val reference: String?) : ModuleRoot, Serializable {
    override fun reference() = reference
}

/**
 * A location on a parent where an accessory is assembled.
 */
class AssemblyLocation(private val id: Long) : Serializable {
    fun id() = id

    /**
     * Whether the location holds a modular accessory.
     */
    fun isModularLocation(accessory: Accessory?) = accessory?.isModular == true
}
