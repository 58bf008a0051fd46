package com.talrerel.osmose.core.model.objects.server

/**
 * A slide of the home screen: its title and the URL of its photo.
 */
class HomeSlide(val title: String, val photo: String?)
