package com.talrerel.osmose.core.model.objects.runtime.views.configuration

/**
 * A category chooser of the configurator: its title and items.
 */
class ConfigurationViewCategoryChooser(val title: String, val items: List<String>)
