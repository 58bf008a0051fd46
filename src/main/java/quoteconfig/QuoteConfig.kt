/*
 * Holds the customer's editable contact fields beside a fixed quote style and JS cart link.
 * isComplete checks only the fields whose flag is true, and a blank value counts as missing: with
 * phone true and a phone of only spaces, it returns false whatever the other fields hold.
 */
package quoteconfig

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.json.quote.QuoteStyle

/**
 * The customer's quote settings.
 */
class QuoteConfig(
    private val quoteStyle: QuoteStyle? = null,
    var name: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var address: String? = null,
    private val jsCartLink: String? = null
) {
    fun quoteStyle() = quoteStyle

    fun jsCartLink() = jsCartLink

    /**
     * Whether every field asked for is filled.
     */
    fun isComplete(name: Boolean = false, phone: Boolean = false, withEmail: Boolean = false, withAddress: Boolean = false) =
        (!name || !this.name.isNullOrBlank()) && (!phone || !this.phone.isNullOrBlank()) &&
            (!withEmail || !email.isNullOrBlank()) && (!withAddress || !address.isNullOrBlank())
}
