package com.talrerel.osmose.core.model.configuration

/**
 * The configurator's feature switches.
 */
object ModelConfiguration {
    var isConfiguratorAlbumEnabled = false
    var isNoPriceWarningEnabled = false
    var isMetricsDisplayEnabled = false
    var isDirectSendWithoutRecapEnabled = false
}
