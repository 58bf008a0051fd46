/*
 * Replaces bracketed tokens in a form URL with the current login email and, when a furniture is
 * given, its manufacturer, name and reference. Each token is replaced wherever it occurs, and
 * tokens that do not appear leave the URL unchanged.
 */
package app.startup

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.server.Furniture

object UrlPlaceholders {
    fun fillPlaceholders(
        formUrl: String,
        furniture: Furniture? = null
    ): String {
        var formUrl: String = formUrl
        if (formUrl.contains("[LOGIN]")) {
            val email = Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL)
            // A missing email becomes an empty string, so a?u=[LOGIN] yields a?u= rather than
            // keeping the token.
            formUrl = formUrl.replace("[LOGIN]", email ?: "")
        }
        if (furniture != null) {
            if (formUrl.contains("[MANUFACTURER]")) {
                val providerName = furniture.providerName()
                formUrl = formUrl.replace("[MANUFACTURER]", providerName ?: "")
            }
            if (formUrl.contains("[PRODUCT]")) {
                formUrl = formUrl.replace("[PRODUCT]", furniture.name())
            }
            if (formUrl.contains("[PRODUCT_REF]")) {
                formUrl = formUrl.replace(
                    "[PRODUCT_REF]", furniture.reference(false, true, false)
                )
            }
        }
        return formUrl
    }
}
