/*
 * Offers a static check over a list of configurations, callable without an instance.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.project

import com.talrerel.osmose.core.model.objects.runtime.Configuration

class ProjectRecapView {
    /**
     * An empty list passes, because all is true when there is nothing to check.
     */
    companion object {
        /**
         * Whether every configuration has a price.
         */
        fun checkConfigurationsPriceAvailability(configurations: List<Configuration>) = configurations.all { it.price != null }
    }
}
