package com.talrerel.osmose.core.model.interfaces

/**
 * Something that carries tags, stored under its type.
 */
interface Taggable {
    enum class TaggableType {
        PROJECT
    }
}
