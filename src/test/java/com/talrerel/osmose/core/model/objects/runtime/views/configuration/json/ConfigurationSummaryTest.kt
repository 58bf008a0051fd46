/*
 * Checks the JSON that ConfigurationSummary.summaryOf builds from configurations and their
 * quantities, reading back each entry of the "products" array. Helpers build a pergola Furniture,
 * attach parts to a Configuration through ConfigurableTarget objects, and run the summary. The
 * tests cover price, ecotax and weight fields, grouping of shades and accessories, the modules of
 * modular products, and the extra fields of a generic quote. They also check how summaryOf writes
 * into a caller's JSON builder and runs its hooks.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration.json

import com.talrerel.osmose.core.model.interfaces.PriceAmounts
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.configuration.ModuleManager
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Structure
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.math.BigDecimal

class ConfigurationSummaryTest {
    /**
     * Every amount built here uses this rate, so an "_it" price is the net price × 1.2: for
     * example, 1000.00 net gives 1200.
     */
    private val rate = BigDecimal("0.2")
    /**
     * Each instance() call takes the next value, so no two part instances built in one test share
     * a location.
     */
    private var location = 0L

    private fun amounts(net: String) = PriceAmounts(BigDecimal(net), rate)

    private fun instance(parentId: Long = 1) = PartInstance(PartInstance.Location(parentId, location++))

    /**
     * By default the weight is 1.2345 and the price is 1000.00 net with the two eco amounts 5.00
     * and 2.50; eco = false drops the two eco amounts.
     */
    private fun pergola(weight: String? = "1.2345", net: String = "1000.00", eco: Boolean = true) = Furniture(
        "Pergola", "Osmose", "P-1",
        weight = weight?.let { BigDecimal(it) },
        amounts = if (eco) PriceAmounts(BigDecimal(net), rate, BigDecimal("5.00"), BigDecimal("2.50")) else amounts(net),
        ecomobilierCode = "EM1",
        externalReference = "EXT-P"
    )

    /**
     * Stores each part under a new instance in shadeParts or accessoryParts, chosen by shades,
     * then registers one target holding all those instances.
     */
    private fun Configuration.target(parts: List<BasePart<*, *>>, shades: Boolean, base: Any? = null, owner: Any? = null, selfOf: Any? = null) {
        val instances = parts.map { part -> instance().also { (if (shades) shadeParts else accessoryParts)[it] = part } }
        targets.list.add(ConfigurableTarget(base, this, instances, shades, owner, selfOf))
    }

    /**
     * The default product is a 1000.00 net pergola with one target of two identical S-1 shades at
     * 50.00 each and one target with a single LED accessory at 100.00.
     */
    private fun configuration(furniture: Furniture = pergola()) = Configuration("Pergola", "P-1", null, null, furniture).apply {
        target(listOf(BasePart<Any, Any>("S-1", "Shade", amounts("50.00")), BasePart<Any, Any>("S-1", "Shade", amounts("50.00"))), true)
        target(listOf(Accessory("LED-1", "LED", amounts("100.00"), externalReference = "EXT-LED")), false)
    }

    /**
     * Returns only the objects of the "products" array; the !! fails the test when that key is
     * absent.
     */
    private fun summary(vararg configurations: Pair<Configuration, Int>, generic: Boolean = false): List<JsonObject> =
        ConfigurationSummary.summaryOf(ConfigurationSummary.SummaryParameters().apply {
            setConfigurationsWithQuantity(configurations.toList())
            isForGenericQuote = generic
        })["products"]!!.jsonArray.map { it.jsonObject }

    private fun JsonObject.number(key: String) = this[key]!!.jsonPrimitive.double

    private fun JsonObject.array(key: String) = this[key]!!.jsonArray.map { it.jsonObject }

    @Test
    fun aProductSumsUpItsPricesShadesAndAccessories() {
        val product = summary(configuration() to 2).single()
        assertEquals(false, product["is_modular"]!!.jsonPrimitive.content.toBoolean())
        assertEquals(2, product["quantity"]!!.jsonPrimitive.int)
        assertEquals("", product["description"]!!.jsonPrimitive.content)
        // 1440 = (1000 + 50 + 50 + 100) × 1.2, which is not multiplied by the quantity of 2.
        assertEquals(1440.0, product.number("total_price_it"), 0.0)
        assertEquals(1200.0, product.number("unit_price_it"), 0.0)
        // 6.0 = 5.00 × 1.2; the 2.50 amount does not count toward this field.
        assertEquals(6.0, product.number("unit_ecotax_it"), 0.0)
        assertEquals("EM1", product["ecomobilier_code"]!!.jsonPrimitive.content)
        // The input weight 1.2345 is expected as 1.234: three decimals, with the final 5 not
        // rounded up.
        assertEquals(1.234, product.number("weight"), 0.0)
        // Both S-1 shades of the one target come out as a single entry with quantity 2.
        assertEquals(listOf(2), product.array("shades").map { it["quantity"]!!.jsonPrimitive.int })
        assertEquals(120.0, product.array("accessories").single().number("unit_price_it"), 0.0)
        // A quote that is not generic carries neither the external reference nor any net price.
        assertFalse(product.containsKey("external_reference") || product.containsKey("unit_price_nt"))
    }

    @Test
    fun aGenericQuoteAddsReferencesAndPriceViews() {
        val product = summary(configuration() to 2, generic = true).single()
        assertEquals("EXT-P", product["external_reference"]!!.jsonPrimitive.content)
        assertEquals(listOf("EXT-P", "EXT-LED"), product["extra_external_references"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals(1000.0, product.number("unit_price_nt"), 0.0)
        // 1209 = 1007.5 × 1.2, taxing the eco amounts together with the price.
        assertEquals(1209.0, product.number("unit_price_with_eco_it"), 0.0)
        // 1007.5 = 1000 + 5.00 + 2.50.
        assertEquals(1007.5, product.number("unit_price_with_eco_nt"), 0.0)
        assertEquals(false, product.array("accessories").single()["overridable"]!!.jsonPrimitive.content.toBoolean())

        // 10.2875 × 1.2 = 12.345, which unit_price_it expects as 12.35 and unit_price_with_eco_it
        // expects as 12.34.
        val rounded = summary(Configuration("Pergola", null, null, null, pergola(net = "10.2875", eco = false)) to 1, generic = true).single()
        assertEquals(12.35, rounded.number("unit_price_it"), 0.0)
        assertEquals(12.34, rounded.number("unit_price_with_eco_it"), 0.0)
    }

    @Test
    fun modularProductsListTheirModules() {
        val structure = Structure("ST-1")
        val moduleAccessory = Accessory("MOD-A", "Corner module", amounts("300.00"), isModular = true)
        val configuration = Configuration("Pergola", "P-1", null, null, pergola()).apply {
            isModular = true
            // The accessory module is given its own single price amount; the structure module
            // below is given none.
            modules.add(ModuleManager(moduleAccessory, moduleAccessory.priceAmounts().single(), null, emptyList(), listOf(moduleAccessory)))
            modules.add(ModuleManager(structure, null, null, emptyList(), listOf(structure)))
        }
        val product = summary(configuration to 1).single()
        val modules = product.array("modules")
        assertEquals(listOf(1, 1), modules.map { it["quantity"]!!.jsonPrimitive.int })
        // The structure's module is expected under the configuration's name "Pergola", since the
        // Structure itself holds only "ST-1".
        assertEquals(listOf("Corner module", "Pergola"), modules.map { it["name"]!!.jsonPrimitive.content })
        // 360 = 300.00 × 1.2.
        assertEquals(360.0, modules[0].number("unit_price_it"), 0.0)
        assertFalse(product.containsKey("shades"))
    }

    @Test
    fun partsGroupByTargetAndSkipHiddenOnes() {
        val part = { visible: Boolean -> BasePart<Any, Any>("S-2", "Shade", amounts("10"), isVisibleInRecap = visible) }
        val configuration = Configuration("Pergola", null, null, null, pergola(weight = null)).apply {
            // Three visible shades plus one hidden shade count as 3.
            target(listOf(part(true), part(true), part(true), part(false)), true)
            // A target whose only part is hidden adds no shade entry at all.
            target(listOf(part(false)), true)
        }
        val product = summary(configuration to 1).single()
        assertEquals(listOf(3), product.array("shades").map { it["quantity"]!!.jsonPrimitive.int })
        // With no weight, the "weight" key is left out rather than written as null.
        assertFalse(product.containsKey("weight"))
    }

    @Test
    fun modulesLeaveOutModularLocationsButKeepSelfReplacementShades() {
        val structure = Structure("ST-1")
        val modular = Accessory("MOD-B", "Side module", amounts("200"), isModular = true)
        val configuration = Configuration("Pergola", null, null, null, pergola()).apply {
            isModular = true
            // The modular accessory sits at location 40, under a target based on
            // AssemblyLocation(40) and owned by the structure; the module must not list it.
            val onLocation = PartInstance(PartInstance.Location(1, 40))
            accessoryParts[onLocation] = modular
            targets.list.add(ConfigurableTarget(AssemblyLocation(40), this, listOf(onLocation), false, structure))
            // A shade target marked as the structure's own (selfOf) stays in that module's shades.
            target(listOf(BasePart<Any, Any>("S-3", "Self shade", amounts("20"))), true, selfOf = structure)
            modules.add(ModuleManager(structure, null, null, emptyList(), listOf(structure)))
        }
        val module = summary(configuration to 1).single().array("modules").single()
        assertTrue(module.array("accessories").isEmpty())
        assertEquals(listOf("Self shade"), module.array("shades").map { it["name"]!!.jsonPrimitive.content })
    }

    @Test
    fun theSummaryWrapsEachConfigurationAndKeepsTheCallersKeys() {
        val calls = ArrayList<String>()
        val parameters = ConfigurationSummary.SummaryParameters().apply {
            setConfigurations(listOf(configuration(), configuration()))
            beforeEach = { calls.add("before") }
            afterEach = { calls.add("after") }
        }
        val json = buildJsonObject {
            put("quote", "Q-1")
            // This overload writes "products" into the caller's builder, so the "quote" key put
            // before it survives.
            ConfigurationSummary.summaryOf(this, parameters)
        }
        // The hooks run once per configuration, each before and after pairing up in order.
        assertEquals(listOf("before", "after", "before", "after"), calls)
        assertEquals("Q-1", json["quote"]!!.jsonPrimitive.content)
        assertEquals(2, json["products"]!!.jsonArray.size)

        try {
            // Mixing a USD configuration with a default one must throw IllegalStateException;
            // fail() raises an AssertionError, which the catch does not take.
            summary(configuration() to 1, configuration().apply { currency = "USD" } to 1)
            fail("two currencies")
        } catch (expected: IllegalStateException) {
        }
    }
}
