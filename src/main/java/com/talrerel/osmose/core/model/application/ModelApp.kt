package com.talrerel.osmose.core.model.application

import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * The platform's side of the model: the texts it gives for each [Strings] value.
 */
interface ModelApp {
    fun text(stringType: Strings): String
}
