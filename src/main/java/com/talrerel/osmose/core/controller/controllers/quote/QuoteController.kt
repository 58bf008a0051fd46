package com.talrerel.osmose.core.controller.controllers.quote

import java.io.Serializable

object QuoteController {
    /**
     * What WebViewFormActivity shows: its title and subtitle, and the suffix of the form's url
     * after sender_webview_main_url.
     */
    class WebFormParameters(val title: String, val subtitle: String, val urlSuffix: String) : Serializable
}
