package com.talrerel.osmose.core.model.objects.runtime.configuration

import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.interfaces.PriceAmounts
import com.talrerel.osmose.core.model.interfaces.Priceable
import com.talrerel.osmose.core.model.interfaces.Weightable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.ModuleRoot
import java.io.Serializable
import java.math.BigDecimal

/**
 * A place of a configuration that takes parts: its instances, and what it belongs to.
 */
class ConfigurableTarget(
    val baseTarget: Any?,
    val mainConfiguration: Configuration,
    val allInstances: List<PartInstance>,
    val isForShades: Boolean,
    val owner: Any? = null,
    val selfReplacementOf: Any? = null
) : Serializable {
    fun mainInstance() = allInstances.first()
}

/**
 * A module of a modular configuration: its root and the parts placed on it.
 */
class ModuleManager(
    private val root: ModuleRoot,
    private val rootAmounts: PriceAmounts?,
    private val rootWeight: BigDecimal?,
    private val parts: List<BasePart<*, *>>,
    private val modifiables: List<Any>
) : Priceable, Serializable {
    fun moduleRootModifiable() = root

    fun optionablesablesOfModule(): List<Optionable> = parts.filterIsInstance<Optionable>()

    fun modifiablesOfModule() = modifiables

    /**
     * Its root plus its parts.
     */
    override fun priceAmounts() = listOfNotNull(rootAmounts) + parts.flatMap { it.priceAmounts() }

    fun weight(): BigDecimal? = (listOf(rootWeight) + parts.map { (it as? Weightable)?.weight() })
        .filterNotNull().takeIf { it.isNotEmpty() }?.fold(BigDecimal.ZERO, BigDecimal::add)
}
