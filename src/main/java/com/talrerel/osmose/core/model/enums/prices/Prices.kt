package com.talrerel.osmose.core.model.enums.prices

/**
 * Whether prices show with or without tax.
 */
enum class TaxMode {
    WITH_TAX,
    WITHOUT_TAX
}

/**
 * Whether an eco contribution is included in the price or shown beside it.
 */
enum class PriceDisplayMode {
    INCLUDED,
    NOT_INCLUDED
}

/**
 * The user's own choice of price display.
 */
enum class UserPriceChoice {
    DISABLED
}
