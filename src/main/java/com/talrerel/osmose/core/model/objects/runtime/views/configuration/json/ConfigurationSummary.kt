/*
 * Builds a kotlinx.serialization JSON summary of configurations for a recap or quote. A caller
 * fills a SummaryParameters and passes it to summaryOf, and generateSummary then writes a
 * "products" array with one object per configuration, made by writeConfiguration. Modular
 * configurations list one object per module through writeModule. Other configurations list shades
 * and accessories, which addParts groups by target and writePart turns into objects. putPrices
 * writes every price block. The isForGenericQuote flag adds extra price variants, references,
 * family and naming fields throughout.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration.json

import com.talrerel.osmose.core.model.enums.prices.PriceDisplayMode
import com.talrerel.osmose.core.model.enums.prices.TaxMode
import com.talrerel.osmose.core.model.enums.prices.UserPriceChoice
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.interfaces.Priceable
import com.talrerel.osmose.core.model.interfaces.Weightable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.configuration.ModuleManager
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Structure
import java.math.RoundingMode
import json.putRoundedDecimal
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Generates a JSON summary of multiple configurations and their parts and accessories.
 */
class ConfigurationSummary(
    private val summaryParameters: SummaryParameters,
) {
    /**
     * Writes the external references of the [com.talrerel.osmose.core.model.interfaces.Optionable]
     * and of the given collection when the summary is for a generic quote.
     */
    private fun putExternalReferences(
        jsonObject: JsonObjectBuilder,
        optionable: Optionable,
        collection: Collection<Optionable>
    ) {
        // Outside generic quotes nothing is written here, neither the main reference nor the extra
        // ones.
        if (!summaryParameters.isForGenericQuote) {
            return
        }
        // The key is left out, not written as null, when the selected option has no external
        // reference.
        optionable.optionManager()
            .selected()
            .externalReference
            ?.let { jsonObject.put("external_reference", it) }
        // Each optionable gives its selected option's reference and null ones are dropped, so
        // three parts with one missing reference give a two-element array. The array is left out
        // when nothing remains.
        val additionalReferences =
            collection.mapNotNull { part -> part.optionManager().selected().externalReference }
        if (additionalReferences.isNotEmpty()) {
            jsonObject.putJsonArray("extra_external_references") {
                additionalReferences.forEach { reference -> add(reference) }
            }
        }
    }

    /**
     * Appends one JSON object per kept target. The target's instances are looked up in allParts,
     * and unknown ones are skipped. Parts not visible in the recap are dropped, as are modular
     * accessories when includeModularLocations is false. The first remaining part is written, and
     * the rest only raise its quantity. For example, three instances with two found and visible
     * give one entry with quantity 2. Targets whose group ends up empty produce nothing.
     */
    private fun addParts(
        jsonArray: JsonArrayBuilder,
        targets: List<ConfigurableTarget>,
        allParts: Map<PartInstance, BasePart<*, *>>,
        includeModularLocations: Boolean = true,
        targetFilter: (ConfigurableTarget) -> Boolean
    ) {
        // The sequence is lazy: targetFilter runs first, then the modular-location check, then
        // grouping, all driven by the final forEach.
        targets
            .asSequence()
            .filter(targetFilter)
            .filter { target ->
                // Modular assembly locations are skipped unless explicitly included
                val baseTarget = target.baseTarget
                // Only when modular locations are excluded and the base target is an
                // AssemblyLocation is the accessory looked up, by the main instance's parent id
                // and the location id. The target is kept only if isModularLocation says no. All
                // other targets pass.
                if (!includeModularLocations && baseTarget is AssemblyLocation) {
                    val parentId = target.mainInstance().location().parentId
                    val accessory =
                        target.mainConfiguration.accessoryOnParentAndLocation(
                            parentId,
                            baseTarget.id()
                        )
                    !baseTarget.isModularLocation(accessory)
                } else {
                    true
                }
            }
            .map { target ->
                target.allInstances
                    .mapNotNull { instance -> allParts[instance] }
                    .filter { part -> part.isVisibleInRecap && (includeModularLocations || part !is Accessory || !part.isModular) }
            }
            .filter { group -> group.isNotEmpty() }
            .map { parts -> writePart(parts.first(), parts.drop(1)) }
            .forEach { part -> jsonArray.add(part) }
    }

    /**
     * Describes a group using only its first part. Prices are that part's unit prices, because
     * isTotal is false, and they are not multiplied by quantity.
     */
    private fun writePart(part: BasePart<*, *>, extraParts: List<BasePart<*, *>>) =
        buildJsonObject {
            put("reference", part.reference())
            put("name", part.name())
            put("description", part.description())
            // photo_url is left out when the part has no photo.
            part.photo()
                ?.let { photo ->
                    put("photo_url", photo.url())
                }
            putPrices(this, part, false)
            putJsonArray("price_categories") {
                part.categories().forEach { category -> add(category) }
            }
            // Weight is rounded to 3 decimals with HALF_EVEN, so 1.2345 becomes 1.234. It is left
            // out when weight() returns null.
            if (part is Weightable) {
                (part as? Weightable)
                    ?.weight()
                    ?.let { weight ->
                        put("weight", weight.setScale(3, RoundingMode.HALF_EVEN).toDouble())
                    }
            }
            // Counts the first part plus every extra part of the same target group.
            put("quantity", extraParts.size + 1)
            val target = part.parentTarget()
            // target_name is written only when a parent target exists, and the targets array only
            // when configTargets() is also non-null.
            target
                ?.let {
                    put("target_name", it.name())
                    it.configTargets()
                        ?.let { configTargets ->
                            putJsonArray("targets") {
                                configTargets.forEach { configTarget -> add(configTarget) }
                            }
                        }
                }
            if (summaryParameters.isForGenericQuote) {
                put("external_name", part.externalName())
                put("family", part.family())
                put("subfamily", part.subFamily())
                // Without a parent target, overridable is written as false.
                put("overridable", target?.overridable() ?: false)
            }
        }

    /**
     * Writes nothing for a null collection; otherwise writes a nested object holding only
     * reference and name.
     */
    private fun putCollection(jsonObject: JsonObjectBuilder, collection: FCollection?) {
        collection
            ?: return
        jsonObject.put(
            "collection",
            buildJsonObject {
                put("reference", collection.reference())
                put("name", collection.name())
            }
        )
    }

    /**
     * Writes the with-tax, eco-excluded figures for every summary. Generic quotes add three more
     * blocks: with tax and eco included, without tax and excluded, and without tax and included.
     * The keys differ by _it/_nt and with_eco, and isTotal picks the total_ or unit_ prefix, so
     * the four blocks never overwrite each other.
     */
    private fun putPrices(
        jsonObject: JsonObjectBuilder,
        priceable: Priceable,
        isTotal: Boolean
    ) {
        // The callback writes from the priceable it receives, which shadows the outer parameter.
        priceable.withPriceDisplayMode(
            TaxMode.WITH_TAX,
            PriceDisplayMode.NOT_INCLUDED,
            PriceDisplayMode.NOT_INCLUDED,
            UserPriceChoice.DISABLED,
            null,
            { priceable -> putPricesIt(isTotal, jsonObject, priceable) }
        )
        // Non-generic summaries stop after the with-tax block.
        if (!summaryParameters.isForGenericQuote) {
            return
        }
        priceable.withPriceDisplayMode(
            TaxMode.WITH_TAX,
            PriceDisplayMode.INCLUDED,
            PriceDisplayMode.INCLUDED,
            UserPriceChoice.DISABLED,
            null,
            { priceable -> putPricesWithEcoIt(isTotal, jsonObject, priceable) }
        )
        priceable.withPriceDisplayMode(
            TaxMode.WITHOUT_TAX,
            PriceDisplayMode.NOT_INCLUDED,
            PriceDisplayMode.NOT_INCLUDED,
            UserPriceChoice.DISABLED,
            null,
            { priceable -> putPricesNt(isTotal, jsonObject, priceable) }
        )
        priceable.withPriceDisplayMode(
            TaxMode.WITHOUT_TAX,
            PriceDisplayMode.INCLUDED,
            PriceDisplayMode.INCLUDED,
            UserPriceChoice.DISABLED,
            null,
            { priceable -> putPricesWithEcoNt(isTotal, jsonObject, priceable) }
        )
    }

    private fun putPricesIt(
        isTotal: Boolean,
        jsonObject: JsonObjectBuilder,
        priceable: Priceable
    ) {
        // Totals carry no ecomobilier_code. On unit prices the code is written as an empty string
        // when absent.
        if (isTotal) {
            jsonObject.putRoundedDecimal("total_price_it", priceable.price())
            jsonObject.putRoundedDecimal("total_ecotax_it", priceable.ecotax())
            jsonObject.putRoundedDecimal("total_ecomobilier_it", priceable.ecomobilier())
        } else {
            jsonObject.putRoundedDecimal("unit_price_it", priceable.price())
            jsonObject.putRoundedDecimal("unit_ecotax_it", priceable.ecotax())
            jsonObject.putRoundedDecimal("unit_ecomobilier_it", priceable.ecomobilier())
            jsonObject.put("ecomobilier_code", priceable.ecomobilierCode() ?: "")
        }
    }

    /**
     * Writes only the price, rounded to 2 decimals HALF_EVEN as a double instead of through
     * putRoundedDecimal, so 10.125 becomes 10.12.
     */
    private fun putPricesWithEcoIt(
        isTotal: Boolean,
        jsonObject: JsonObjectBuilder,
        priceable: Priceable
    ) {
        if (isTotal) {
            jsonObject.put(
                "total_price_with_eco_it",
                priceable.price().setScale(2, RoundingMode.HALF_EVEN).toDouble()
            )
        } else {
            jsonObject.put(
                "unit_price_with_eco_it",
                priceable.price().setScale(2, RoundingMode.HALF_EVEN).toDouble()
            )
        }
    }

    /**
     * Same layout as putPricesIt but with _nt keys and no ecomobilier_code.
     */
    private fun putPricesNt(
        isTotal: Boolean,
        jsonObject: JsonObjectBuilder,
        priceable: Priceable
    ) {
        if (isTotal) {
            jsonObject.putRoundedDecimal("total_price_nt", priceable.price())
            jsonObject.putRoundedDecimal("total_ecotax_nt", priceable.ecotax())
            jsonObject.putRoundedDecimal("total_ecomobilier_nt", priceable.ecomobilier())
        } else {
            jsonObject.putRoundedDecimal("unit_price_nt", priceable.price())
            jsonObject.putRoundedDecimal("unit_ecotax_nt", priceable.ecotax())
            jsonObject.putRoundedDecimal("unit_ecomobilier_nt", priceable.ecomobilier())
        }
    }

    /**
     * Same as putPricesWithEcoIt with _nt keys.
     */
    private fun putPricesWithEcoNt(
        isTotal: Boolean,
        jsonObject: JsonObjectBuilder,
        priceable: Priceable
    ) {
        if (isTotal) {
            jsonObject.put(
                "total_price_with_eco_nt",
                priceable.price().setScale(2, RoundingMode.HALF_EVEN).toDouble()
            )
        } else {
            jsonObject.put(
                "unit_price_with_eco_nt",
                priceable.price().setScale(2, RoundingMode.HALF_EVEN).toDouble()
            )
        }
    }

    /**
     * Writes the shared header fields, then either a modules array or the product detail. quantity
     * is the count given with the configuration, and currency is the value already returned by the
     * validator.
     */
    private fun writeConfiguration(
        configuration: Configuration,
        quantity: Int,
        currency: String
    ): JsonObject = buildJsonObject {
        val jsonObject = this
        val isModular = configuration.isModular
        val productOnlyFurniture = configuration.furniture()
        jsonObject.put("is_modular", isModular)
        jsonObject.put("reference", configuration.reference())
        jsonObject.put("name", configuration.name())
        if (summaryParameters.isForGenericQuote) {
            jsonObject.put("external_name", configuration.externalName())
            jsonObject.put("internal_reference", configuration.furniture().internalReference())
        }
        jsonObject.put("quantity", quantity)
        // description and provider_name fall back to empty strings, so these keys are always
        // present.
        jsonObject.put("description", productOnlyFurniture.description() ?: "")
        jsonObject.put("provider_name", productOnlyFurniture.providerName() ?: "")
        jsonObject.put("currency", currency)
        configuration.mainPhoto()
            ?.let { jsonObject.put("photo_url", it) }
        // Configuration prices are written as totals before the branch, so both modular and
        // non-modular objects carry total_* keys.
        putPrices(jsonObject, configuration, true)
        // Modular configurations get one object per module in allModules() order. Collection,
        // weights, shades and accessories are then written only inside each module.
        if (isModular) {
            jsonObject.putJsonArray("modules") {
                configuration.allModules()
                    .map { module ->
                        writeModule(configuration, module)
                    }
                    .forEach { module -> add(module) }
            }
        } else {
            putCollection(jsonObject, configuration.collection())
            // For non-modular products the furniture's own unit prices sit next to the
            // configuration totals. External references cover the furniture plus its current
            // optionables.
            val productAndAccessories = configuration.currentOptionables()
            putExternalReferences(jsonObject, productOnlyFurniture, productAndAccessories)
            putPrices(jsonObject, productOnlyFurniture, false)
            // weight is the furniture's own weight, and total_weight is the configuration's. Each
            // is left out when null.
            configuration.furniture()
                .weight()
                ?.let { mainWeight ->
                    jsonObject.put(
                        "weight",
                        mainWeight.setScale(3, RoundingMode.HALF_EVEN).toDouble()
                    )
                }
            configuration.weight()
                ?.let { totalWeight ->
                    jsonObject.put(
                        "total_weight",
                        totalWeight.setScale(3, RoundingMode.HALF_EVEN).toDouble()
                    )
                }
            // The same target list feeds both arrays. isForShades splits them, so a target can
            // land in at most one of them, and modular locations stay included by default.
            val allTargets = configuration.targets.allTargets()
            jsonObject.putJsonArray("shades") {
                addParts(
                    this,
                    allTargets,
                    configuration.shades(),
                    targetFilter = { target -> target.isForShades }
                )
            }
            jsonObject.putJsonArray("accessories") {
                addParts(
                    this,
                    allTargets,
                    configuration.accessories(),
                    targetFilter = { target -> !target.isForShades }
                )
            }
            if (summaryParameters.isForGenericQuote) {
                jsonObject.put("family", productOnlyFurniture.family())
                jsonObject.put("subfamily", productOnlyFurniture.subfamily())
            }
        }
    }

    /**
     * Each module is written with quantity 1 and the configuration's collection. An Accessory root
     * supplies name, description, photo, unit prices and weight. A Structure root takes them from
     * the configuration's furniture. Any other root gets none of these fields.
     */
    fun writeModule(configuration: Configuration, module: ModuleManager): JsonObject = buildJsonObject {
        val jsonObject = this
        val rootModifiable = module.moduleRootModifiable()
        val furniture = configuration.furniture()
        jsonObject.put("reference", rootModifiable.reference())
        jsonObject.put("quantity", 1)
        putCollection(jsonObject, configuration.collection())
        // External references start from the accessory root, or from the furniture when the root
        // is not an accessory.
        val productOrAccessory = if (rootModifiable is Accessory) {
            rootModifiable
        } else {
            furniture
        }
        val optionables = module.optionablesablesOfModule()
        putExternalReferences(jsonObject, productOrAccessory, optionables)
        if (rootModifiable is Accessory) {
            jsonObject.put("name", rootModifiable.name())
            if (summaryParameters.isForGenericQuote) {
                jsonObject.put("external_name", rootModifiable.externalName())
            }
            jsonObject.put("description", rootModifiable.description() ?: "")
            rootModifiable.photo()
                ?.let { photo ->
                    jsonObject.put("photo_url", photo.url())
                }
            putPrices(jsonObject, rootModifiable, false)
            rootModifiable.weight()
                ?.let { accessoryWeight ->
                    jsonObject.put(
                        "weight",
                        accessoryWeight.setScale(3, RoundingMode.HALF_EVEN).toDouble()
                    )
                }
        } else if (rootModifiable is Structure) {
            // A Structure root is described with the furniture's data rather than its own.
            jsonObject.put("name", furniture.name())
            if (summaryParameters.isForGenericQuote) {
                jsonObject.put("external_name", furniture.externalName())
            }
            jsonObject.put("description", furniture.description())
            furniture.mainPhoto()
                ?.let { photo ->
                    jsonObject.put("photo_url", photo)
                }
            putPrices(jsonObject, furniture, false)
            furniture.weight()
                ?.let { furnitureWeight ->
                    jsonObject.put(
                        "weight",
                        furnitureWeight.setScale(3, RoundingMode.HALF_EVEN).toDouble()
                    )
                }
        }
        // Module totals are written after the unit fields; the keys differ, so nothing is
        // overwritten.
        putPrices(jsonObject, module, true)
        module.weight()
            ?.let { totalWeight ->
                jsonObject.put(
                    "total_weight",
                    totalWeight
                        .setScale(3, RoundingMode.HALF_EVEN)
                        .toDouble()
                )
            }

        // This list is mutable because the shades step appends to it later. The accessories step
        // passes false, which removes modular assembly locations and modular accessories from the
        // module's accessories.
        val moduleTargets: MutableList<ConfigurableTarget> =
            configuration.targets.allTargets(module.modifiablesOfModule())
        jsonObject.putJsonArray("accessories") {
            addParts(
                this,
                moduleTargets,
                configuration.accessories(),
                false,
                targetFilter = { it.isForShades.not() }
            )
        }

        // The root's self-replacement targets are appended only after the accessories array is
        // built, so they can reach the shades array alone.
        val allSelfTargetsForShades = configuration
            .targets
            .selfReplacementTargets(module.moduleRootModifiable())
        moduleTargets.addAll(allSelfTargetsForShades)
        // Shades use the default includeModularLocations, so modular locations are kept here.
        jsonObject.putJsonArray("shades") {
            addParts(
                this,
                moduleTargets,
                configuration.shades(),
                targetFilter = { target -> target.isForShades }
            )
        }

        // family and subfamily come from the accessory root when there is one, otherwise from the
        // furniture.
        if (summaryParameters.isForGenericQuote) {
            jsonObject.put(
                "family",
                if (rootModifiable is Accessory) {
                    rootModifiable.family()
                } else {
                    furniture.family()
                }
            )
            jsonObject.put(
                "subfamily",
                if (rootModifiable is Accessory) {
                    rootModifiable.subFamily()
                } else {
                    furniture.subfamily()
                }
            )
        }
    }

    /**
     * Generates JSON expression for the provided [Configuration]s.
     */
    internal fun generateSummary(jsonBuilder: JsonObjectBuilder) {
        // A single CurrencyValidator is shared by every configuration, and validateCurrency is
        // called once per configuration in list order.
        jsonBuilder.putJsonArray("products") {
            val currencyValidator = CurrencyValidator(true)
            summaryParameters
                .configurationsWithQuantity
                .forEach { (configuration, quantity) ->
                    summaryParameters.beforeEach?.invoke()
                    add(
                        writeConfiguration(
                            configuration,
                            quantity,
                            currencyValidator.validateCurrency(configuration)
                        )
                    )
                    summaryParameters.afterEach?.invoke()
                }
        }
    }

    /**
     * Holds the inputs for one summary. Both setters append to the list rather than replace it, so
     * calling them more than once keeps every entry, duplicates included.
     */
    class SummaryParameters {
        internal val configurationsWithQuantity: MutableList<Pair<Configuration, Int>> =
            mutableListOf()

        /**
         * Each configuration is added with quantity 1.
         */
        fun setConfigurations(configurations: List<Configuration>) {
            configurations.forEach { configuration ->
                configurationsWithQuantity += configuration to 1
            }
        }

        fun setConfigurationsWithQuantity(configurationsWithQuantity: List<Pair<Configuration, Int>>) {
            this.configurationsWithQuantity += configurationsWithQuantity
        }

        /**
         * When left false, the generic-quote fields and the extra price blocks are not written.
         */
        var isForGenericQuote = false
        var beforeEach: (() -> Unit)? = null
        var afterEach: (() -> Unit)? = null
    }

    companion object {
        /**
         * Builds a new object containing only the "products" array.
         */
        fun summaryOf(summaryParameters: SummaryParameters) =
            buildJsonObject {
                ConfigurationSummary(summaryParameters).generateSummary(this)
            }

        /**
         * Writes "products" into a builder the caller already owns, next to its other keys.
         */
        fun summaryOf(
            jsonObjectBuilder: JsonObjectBuilder,
            summaryParameters: SummaryParameters
        ) {
            ConfigurationSummary(summaryParameters).generateSummary(jsonObjectBuilder)
        }
    }
}
