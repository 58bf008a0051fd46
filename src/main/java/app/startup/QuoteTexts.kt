/*
 * Chooses quote-related texts and checks whether a quote action can run. getQuoteTextRes maps a
 * quote Version and a QuoteTextKey to a string resource, and getQuoteText resolves that resource
 * through StringResources. isQuoteActionAvailable reads the current quote version and settings
 * from AppComponents.
 */
package app.startup

import android.content.Context
import androidx.annotation.StringRes
import app.AppComponents
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.json.quote.QuoteStyle
import quote.Version
import quote.Version.*
import quoteconfig.QuoteConfig

/**
 * Holds common texts for quotes.
 */
internal object QuoteTexts {

    enum class QuoteTextKey {
        BUTTON, NO_NETOWRK_TITLE, SEND
    }

    /**
     * Tells a text resource according to a quote [Version] and a key.
     */
    @StringRes
    fun getQuoteTextRes(quoteVersion: Version, quoteTextKey: QuoteTextKey) = when (quoteTextKey) {
        // WIN_FORM and SPI_FORM get the quote failure sentence; every other version gets the
        // connection-required text.
        QuoteTextKey.NO_NETOWRK_TITLE -> when (quoteVersion) {
            WIN_FORM, SPI_FORM -> R.string.sentence_quote_fail
            else -> R.string.connection_required
        }
        QuoteTextKey.BUTTON -> when {
            // Versions are matched by their position in the enum here
            ModelConfiguration.isDirectSendWithoutRecapEnabled -> when (quoteVersion.ordinal) {
                10 -> R.string.buy
                0 -> R.string.cart
                3 -> R.string.website
                4, 5, 8 -> R.string.email
                6 -> R.string.print
                else -> R.string.quote
            }
            else -> when (quoteVersion) {
                WIN_FORM -> R.string.quote
                WEBVIEW_JS_CART -> R.string.buy
                PRINT -> R.string.print
                else -> R.string.gamepad_send
            }
        }
        // For example, PRINT gives the print text and MAIL_WITH_PDF gives send_by_mail. Versions
        // not listed fall back to generate_quote.
        QuoteTextKey.SEND -> when (quoteVersion) {
            CART -> R.string.add_to_cart
            FURNITURE_LINK -> R.string.see_on_website
            PRINT -> R.string.print
            WEBVIEW_JS_CART -> R.string.buy
            WEBVIEW_URL_PARAMETERS_FORM,
            WEBVIEW_JS_FORM_WITH_PHOTO,
            WEBVIEW_JS_FORM,
            SPI_FORM -> R.string.request_quote
            MAIL,
            QUOTE_FORM,
            MAIL_WITH_PDF,
            QUOTE_FORM_WITH_PDF -> R.string.send_by_mail
            else -> R.string.generate_quote
        }
    }

    /**
     * Tells whether a quote action can happen or not.
     */
    fun isQuoteActionAvailable(context: Context) = AppComponents.run {
        when (quoteVersion()) {
            // For these three versions, the quote style chooses which isComplete check applies.
            // With no style set, the action is always available.
            EASY_ORDER_QUOTE, ECOLIX_QUOTE, WIN_FORM -> (quoteSettings() as QuoteConfig).run {
                when (quoteStyle()) {
                    QuoteStyle.QUOTE_STYLE_LIGHT -> isComplete(true, true, withAddress = true)
                    QuoteStyle.QUOTE_STYLE_NORMAL -> isComplete(withEmail = true, withAddress = true)
                    QuoteStyle.QUOTE_STYLE_REDUCED -> isComplete(true, true, true, true)
                    null -> true
                }
            }
            // The JS cart needs a configured link before the action is offered.
            WEBVIEW_JS_CART -> (quoteSettings() as QuoteConfig)
                .jsCartLink() != null
            // Available only when the web_form_js_link string resource is not blank.
            WEBVIEW_JS_FORM,
            WEBVIEW_JS_FORM_WITH_PHOTO -> StringResources.getString(
                context,
                R.string.web_form_js_link
            ).isNotBlank()
            else -> true
        }
    }

    /**
     * For example, PRINT with SEND resolves R.string.print and returns its text.
     */
    fun getQuoteText(
        context: Context,
        quotingProcess: Version,
        quoteTextKey: QuoteTextKey
    ): String = StringResources.getString(context, getQuoteTextRes(quotingProcess, quoteTextKey))
}
