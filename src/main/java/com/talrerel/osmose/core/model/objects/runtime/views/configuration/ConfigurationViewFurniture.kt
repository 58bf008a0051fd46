package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import java.io.Serializable

/**
 * A furniture of the configurator's view, in its chosen variant.
 */
class ConfigurationViewFurniture(var variant: String? = null) : Serializable
