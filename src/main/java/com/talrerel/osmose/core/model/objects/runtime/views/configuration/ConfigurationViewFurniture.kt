package com.talrerel.osmose.core.model.objects.runtime.views.configuration

/**
 * A furniture of the configurator's view, in its chosen variant.
 */
class ConfigurationViewFurniture(var variant: String? = null)
