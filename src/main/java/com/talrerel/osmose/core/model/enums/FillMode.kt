package com.talrerel.osmose.core.model.enums

/**
 * How much of an entity's relations a fill loads.
 */
enum class FillMode {
    ALL
}
