package com.talrerel.osmose.core.model.interfaces.parts

import java.io.Serializable
/**
 * A part placed in a configuration, at its location.
 */
class PartInstance(private val location: Location) : Serializable {
    /**
     * Where a part is placed: on its parent, at the location id.
     */
    class Location(val parentId: Long, val id: Long) : Serializable

    fun location() = location
}
