package com.talrerel.osmose.core.model.objects.server

/**
 * A point of the scene that shows information.
 */
class PointOfInformation(val title: String, val text: String?)
