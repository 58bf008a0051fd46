package com.talrerel.osmose.core.model.interfaces

import java.math.BigDecimal

/**
 * Something offered in options; the one selected carries its external reference.
 */
interface Optionable {
    fun optionManager(): OptionManager
}

class OptionManager(private val selected: Option) {
    class Option(val externalReference: String?)

    fun selected() = selected
}

/**
 * Something with a weight, in kg.
 */
interface Weightable {
    fun weight(): BigDecimal?
}
