package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

/**
 * An item of the catalog's navigation.
 */
object CatalogItem {
    enum class Action {
        VISUALIZE
    }
}
