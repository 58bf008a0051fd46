package com.talrerel.osmose.core.model.objects.server

/**
 * A catalog of the server; settings stored per catalog are keyed by its id.
 */
class Catalog(val id: String)
