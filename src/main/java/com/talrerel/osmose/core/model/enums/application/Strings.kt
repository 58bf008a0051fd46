package com.talrerel.osmose.core.model.enums.application

/**
 * The texts the model holds for the app.
 */
enum class Strings {
    CREDENTIALS_CURRENT_MAIL
}
