package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * The collection a configured furniture belongs to.
 */
class FCollection(private val reference: String, private val name: String) : Serializable {
    fun reference() = reference

    fun name() = name
}
