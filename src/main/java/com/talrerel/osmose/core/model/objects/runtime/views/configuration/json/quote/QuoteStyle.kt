package com.talrerel.osmose.core.model.objects.runtime.views.configuration.json.quote

/**
 * Which customer fields a quote asks for.
 */
enum class QuoteStyle {
    QUOTE_STYLE_LIGHT,
    QUOTE_STYLE_NORMAL,
    QUOTE_STYLE_REDUCED
}
