package quote

/**
 * How a project is sent or quoted.
 */
enum class Version {
    CART,
    EASY_ORDER_QUOTE,
    ECOLIX_QUOTE,
    FURNITURE_LINK,
    MAIL,
    MAIL_WITH_PDF,
    PRINT,
    QUOTE_FORM,
    QUOTE_FORM_WITH_PDF,
    SPI_FORM,
    WEBVIEW_JS_CART,
    WEBVIEW_JS_FORM,
    WEBVIEW_JS_FORM_WITH_PHOTO,
    WEBVIEW_URL_PARAMETERS_FORM,
    WIN_FORM
}
