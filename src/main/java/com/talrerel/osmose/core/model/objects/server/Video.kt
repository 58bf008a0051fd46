package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * A video of a furniture.
 */
class Video(val url: String, val title: String?) : Serializable
