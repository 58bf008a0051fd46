package com.talrerel.osmose.core.model.interfaces

import java.io.Serializable
import com.talrerel.osmose.core.model.enums.prices.PriceDisplayMode
import com.talrerel.osmose.core.model.enums.prices.TaxMode
import com.talrerel.osmose.core.model.enums.prices.UserPriceChoice
import java.math.BigDecimal

/**
 * The net amounts of a priced item, at its tax rate (0.2 for 20 %).
 */
class PriceAmounts(
    val net: BigDecimal,
    val taxRate: BigDecimal = BigDecimal.ZERO,
    val ecotax: BigDecimal = BigDecimal.ZERO,
    val ecomobilier: BigDecimal = BigDecimal.ZERO
) : Serializable

/**
 * Something with a price: the sum of its amounts, seen net unless in a display mode.
 */
interface Priceable {
    fun priceAmounts(): List<PriceAmounts>

    fun ecomobilierCode(): String? = null

    fun price(): BigDecimal = priceAmounts().fold(BigDecimal.ZERO) { sum, it -> sum + it.net }

    fun ecotax(): BigDecimal = priceAmounts().fold(BigDecimal.ZERO) { sum, it -> sum + it.ecotax }

    fun ecomobilier(): BigDecimal = priceAmounts().fold(BigDecimal.ZERO) { sum, it -> sum + it.ecomobilier }

    /**
     * Runs block on this priceable seen in the mode: with tax, every amount is taxed at its rate,
     * and an INCLUDED eco contribution is added to the price.
     */
    fun withPriceDisplayMode(
        taxMode: TaxMode,
        ecotaxMode: PriceDisplayMode,
        ecomobilierMode: PriceDisplayMode,
        choice: UserPriceChoice,
        override: Any?,
        block: (Priceable) -> Unit
    ) {
        val source = this
        block(object : Priceable {
            private fun taxed(amount: BigDecimal, it: PriceAmounts) =
                if (taxMode == TaxMode.WITH_TAX) amount * (BigDecimal.ONE + it.taxRate) else amount

            override fun priceAmounts() = source.priceAmounts()

            override fun ecomobilierCode() = source.ecomobilierCode()

            override fun price() = priceAmounts().fold(BigDecimal.ZERO) { sum, it ->
                var amount = it.net
                if (ecotaxMode == PriceDisplayMode.INCLUDED) amount += it.ecotax
                if (ecomobilierMode == PriceDisplayMode.INCLUDED) amount += it.ecomobilier
                sum + taxed(amount, it)
            }

            override fun ecotax() = priceAmounts().fold(BigDecimal.ZERO) { sum, it -> sum + taxed(it.ecotax, it) }

            override fun ecomobilier() = priceAmounts().fold(BigDecimal.ZERO) { sum, it -> sum + taxed(it.ecomobilier, it) }
        })
    }
}
