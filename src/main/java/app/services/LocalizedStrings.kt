/*
 * Turns each Strings value the core model asks for into text, mostly by looking up an Android
 * string resource through the private string helper. A few values are built in other ways: two
 * return file paths for bundled assets, one is taken from the application class, and the cart
 * contact text is rewritten for HTML mail. Any value not listed falls back to the StringsProvider
 * base's text. Every lookup uses the Context given at construction. Several values share one
 * resource id, so editing that resource changes every one of them.
 */
package app.services

import android.content.Context
import app.base.StringsProvider
import app.startup.FontUtils
import app.startup.StringResources
import app.text.capitalize
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * Android [ModelApp]
 * which obtains its strings from the Android resources.
 */
internal class LocalizedStrings(private val context: Context) :
    StringsProvider(context) {
    /**
     * The when is an expression, so each branch's value is what text returns for that enum value.
     * The else branch sends every value not named here to the base class, which means adding a
     * branch here overrides that base behaviour for that value.
     */
    override fun text(stringType: Strings) =
        when (stringType) {
            Strings.BAD_VERSION -> string(R.string.error_bad_version)
            Strings.ERROR_WHITE_PAGE_DETECTION -> string(R.string.error_white_page_detection)
            Strings.ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS -> string(R.string.error_white_page_ambiguous)
            Strings.ERROR_NO_MODEL -> string(R.string.error_on_model)
            Strings.ERROR_ON_MODEL -> string(R.string.error_on_model)
            Strings.ERROR_ON_MODEL_DOWNLOAD -> string(R.string.error_on_model_download)
            // Not-enough-space errors for models and for elements both resolve to
            // error_not_enough_space, while the two no-room errors use separate resources.
            Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE -> string(R.string.error_not_enough_space)
            Strings.ERROR_ON_MODEL_NO_ROOM -> string(R.string.error_on_model_no_space)
            Strings.ERROR_ON_ELEMENT -> string(R.string.error_on_element)
            Strings.ERROR_ON_ELEMENT_DOWNLOAD -> string(R.string.error_on_element_download)
            Strings.ERROR_ON_MODEL_REMOVE -> string(R.string.error_on_model_remove)
            Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE -> string(R.string.error_not_enough_space)
            Strings.ERROR_ON_ACCESSORY -> string(R.string.error_on_accessory)
            Strings.ERROR_ON_ACCESSORY_NO_ROOM -> string(R.string.error_on_accessory_no_space)
            // These two entries return a file path, not display text. Each calls resolveAssetPath,
            // so asking for either one also runs the extra shadow-asset call in that method.
            Strings.SCREENSHOTATOR_EMPTY_I3DB -> resolveAssetPath("emptyModel/empty.i3db")
            Strings.SCREENSHOTATOR_EMPTY_G3DJ -> resolveAssetPath("emptyModel/empty.g3dj")
            Strings.ERROR_NO_MARKER -> string(R.string.error_no_marker)
            Strings.RECAP_REFERENCE -> string(R.string.reference)
            Strings.RECAP_SHORT_REFERENCE -> string(R.string.reference_short)
            Strings.RECAP_ON -> string(R.string.on)
            Strings.RECAP_OPAQUE -> string(R.string.doubled)
            Strings.RECAP_BASE_PRICE -> string(R.string.price)
            // The shade and theme headers both read R.string.shades, and the assembly-theme and
            // accessory headers both read R.string.accessories. The part chooser titles further
            // down use the same two resources.
            Strings.RECAP_SHADE_HEADER -> string(R.string.shades)
            Strings.RECAP_ASSEMBLY_THEME_HEADER -> string(R.string.accessories)
            Strings.RECAP_THEME_HEADER -> string(R.string.shades)
            Strings.RECAP_ACCESSORY_HEADER -> string(R.string.accessories)
            Strings.RECAP_ROTATED -> string(R.string.rotated)
            // This value comes from TalrerelApplication, not from the string resources.
            Strings.APPLICATION_ID -> TalrerelApplication.applicationId()
            Strings.SEARCH_ITEM_ALL -> string(R.string.all)
            Strings.SEARCH_STRING_LABEL -> string(R.string.sentence_search_input)
            Strings.ERROR_PROJECT_INVALID -> string(R.string.error_project_invalid)
            Strings.ERROR_PROJECT_DELETED -> string(R.string.error_project_deleted)
            Strings.ERROR_PROJECT_VERSION_UNREADABLE -> string(R.string.error_project_version_unreadable)
            Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE -> string(R.string.error_project_version_update_app)
            Strings.ERROR_SCREENSHOT_CREATION -> string(R.string.error_screenshot_creation)
            Strings.ERROR_WEB_LINK_MISSING -> string(R.string.error_web_link_missing)
            Strings.ERROR_MASK_CREATION -> string(R.string.error_mask_creation)
            Strings.ERROR_CAPTURE_CREATION -> string(R.string.error_capture_creation)
            Strings.ERROR_GENERIC -> string(R.string.error_generic)
            // Both POI values give the same no-information sentence, whether a description or a
            // title is missing.
            Strings.NO_POI_DESCRIPTION, Strings.NO_POI_TTLE -> string(
                R.string.sentence_no_information,
            )

            Strings.CURRENCY_DEFAULT -> string(R.string.inn_money_symbol)
            Strings.CART_EMAIL_SUBJECT -> string(R.string.cart_mail_subject)
            Strings.CART_EMAIL_QUANTITY -> string(R.string.quantity)
            Strings.CART_EMAIL_PRICE_TOTAL -> string(R.string.total_price)
            Strings.CART_EMAIL_PRICE_INDICATIVE -> string(R.string.indicated_price)
            Strings.CART_EMAIL_COURTESY -> string(R.string.mail_end)
            Strings.CART_EMAIL_CONTACT -> string(R.string.mail_header).let { helper ->
                // Line breaks, written out as "\n" or real ones, become HTML breaks
                when {
                    // Only one kind of break is replaced. The regex matches a backslash followed
                    // by n. For example, "Call us\nToday" written with a literal backslash becomes
                    // "Call us<br/>Today", and any real newline in that same text stays as it is.
                    helper.contains("\\n") -> Regex("""\\n""").replace(helper, "<br/>")
                    // This branch is reached only when no literal backslash-n is present. Here
                    // every real newline becomes "<br/>".
                    helper.contains("\n") -> Regex("\n").replace(
                        helper,
                        "<br/>",
                    )
                    else -> helper
                }
            }

            Strings.CART_EMAIL_CONFIG_HEADER -> string(R.string.article)
            Strings.CART_EMAIL_INTRODUCTION -> string(R.string.mail_intro)
            Strings.CART_EMAIL_INTRODUCTION_BIS -> string(R.string.mail_intro_bis)
            Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES -> string(R.string.sentence_mail_price_detail)
            Strings.CART_EMAIL_PARAMETRIC_TITLE -> string(R.string.dimensions)
            Strings.CART_EMAIL_PARAMETRIC_HEIGHT -> string(R.string.height)
            Strings.CART_EMAIL_PARAMETRIC_WIDTH -> string(R.string.width)
            Strings.CART_EMAIL_PARAMETRIC_DEPTH -> string(R.string.depth)
            Strings.CART_EMAIL_PARAMETRIC_UNITS -> string(R.string.mm)
            Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT -> string(R.string.doors_count)
            Strings.CART_EMAIL_GENERIC_TEXT -> string(R.string.mail_generic_text)
            Strings.PRICE_ECOTAX -> string(R.string.ecotax)
            Strings.PRICE_TOTAL -> string(R.string.total)
            Strings.PRICE_SENTENCE_ECOTAX_INCLUDED -> string(R.string.sentence_ecotax)
            Strings.PRICE_TOTAL_WITH_TAXES -> string(R.string.total_with_taxes)
            Strings.PRICE_TOTAL_WITH_TAXES_AND_ECOTAX -> string(R.string.total_with_taxes_and_ecotax)
            Strings.COLON -> string(R.string.colon)
            Strings.EXTERNAL_ANALYTICS_ORIGIN -> string(R.string.external_analytics_origin)
            Strings.PROJECT_DEFAULT_NAME -> string(R.string.my_project)
            Strings.SCREENSHOT_OVERLAY -> string(R.string.sentence_screenshot_overlay)
            Strings.SCREENSHOT_PROJECT_CUSTOMER -> string(R.string.customer)
            Strings.SCREENSHOT_PROJECT_LOGIN -> string(R.string.seller)
            // The quote and photo-upload service keys both read core_service_key, while the
            // analytics key further down reads its own resource.
            Strings.QUOTE_SERVICE_KEY -> string(R.string.core_service_key)
            Strings.PART_CHOOSER_ACCESSORY_TITLE -> string(R.string.accessories)
            Strings.PART_CHOOSER_DEFAULT_CATEGORY -> string(R.string.others)
            Strings.PART_CHOOSER_THEME_TITLE -> string(R.string.shades)
            Strings.ROOM_SURFACE_INFORMATION -> string(R.string.room_surface_information)
            Strings.FURNITURE_MAX_LOAD_TITLE_KG -> string(R.string.kilo_max)
            Strings.FURNITURE_MAX_LOAD_TITLE_LB -> string(R.string.lbs_max)
            Strings.FURNITURE_WEIGHT_UNIT_KG -> string(R.string.kg)
            Strings.FURNITURE_WEIGHT_UNIT_LB -> string(R.string.lbs)
            Strings.LANGUAGE_CODE -> string(R.string.language_code)
            // The default catalog axes map X to length, Y to depth and Z to height. Depth and
            // height reuse the same resources as the cart mail's parametric depth and height.
            Strings.CATALOG_DEFAULT_DIMENSION_X -> string(R.string.length)
            Strings.CATALOG_DEFAULT_DIMENSION_Y -> string(R.string.depth)
            Strings.CATALOG_DEFAULT_DIMENSION_Z -> string(R.string.height)
            // The three banner titles go through the capitalize extension imported from app.text.
            // Together with the cart contact text, these are the only resource strings changed
            // after lookup.
            Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE -> string(R.string.material).capitalize()
            Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE -> string(R.string.banner_accessory_chooser).capitalize()
            Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE -> string(R.string.module).capitalize()
            Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER -> string(R.string.configurator_banner_chooser_categories)
            Strings.CREDENTIALS_AUTOLOG -> string(R.string.default_login)
            Strings.PHOTO_UPLOAD_SERVICE_KEY -> string(R.string.core_service_key)
            Strings.CONFIGURATOR_SELECTION_MULTIPLE -> string(R.string.furniture_selections)
            Strings.CONFIGURATOR_N_PRODUCTS -> string(R.string.products_n)
            Strings.ANALYTICS_SERVICE_KEY -> string(R.string.analytics_service_key)
            else -> super.text(stringType)
        }

    /**
     * Every resource-backed branch goes through this helper, so StringResources.getString with the
     * held context is the single place where resource ids are turned into text.
     */
    private fun string(id: Int) = StringResources.getString(context, id)

    fun resolveAssetPath(path: String): String {
        // The shadow texture is copied out of the assets as well; its file is not needed here
        FontUtils.cacheAsset(context, "emptyModel/shadow.jpg")
        // When cacheAsset returns null, orEmpty makes the result an empty string rather than null,
        // so a SCREENSHOTATOR request gets "" instead of failing.
        return FontUtils.cacheAsset(context, path)?.absolutePath.orEmpty()
    }
}
