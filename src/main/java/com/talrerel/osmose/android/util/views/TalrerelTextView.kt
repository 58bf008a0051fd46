/*
 * Extends AppCompatTextView with text processing driven by layout attributes: readAttributes reads
 * a linkify flag, a pixel-size flag and a bit mask of placeholder replacements, then sets the text
 * again so the overridden setText applies them. setText first swaps enabled placeholders for
 * resource strings, then, with linkify on, parses the text as HTML, adds email links and turns
 * mailto links into EmailSpan. Compound drawables and the background are tinted on every set with
 * drawableTint and backgroundTint, and changing drawableTint re-applies the current drawables.
 * Fonts come from attributes, a name or a file, the last cached by absolute path.
 */
package com.talrerel.osmose.android.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.util.LinkifyCompat
import com.talrerel.osmose.android.pergosolar.R
import widget.ButtonView
import java.io.File
import app.startup.EmailSpan
import app.startup.FontUtils
import app.startup.HtmlHelper
import app.startup.ViewHelper

class TalrerelTextView : AppCompatTextView, ButtonView {
    /**
     * When true, setText runs the text through HTML parsing and link spans.
     */
    private var linkify: Boolean = false
    /**
     * When true, setTextSize(Float) reads its argument as pixels instead of the framework default
     * unit.
     */
    private var sizeInPixels: Boolean = false

    /**
     * These four flags are decoded from one bit mask in readAttributes, and each gates one
     * placeholder in setText.
     */
    private var replaceAppName: Boolean = false
    private var replaceCompany: Boolean = false
    private var replaceSiteEndpoint: Boolean = false
    private var replaceWebsiteLink: Boolean = false

    /**
     * Without attributes every flag ends up false and the mask is 0.
     */
    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs)
    }

    @SuppressLint("CustomViewStyleable")
    fun readAttributes(attrs: AttributeSet?) {
        ViewHelper.applySideDrawables(this, attrs)
        ViewHelper.applyStyle(this, attrs)

        val replaceFlags: Int

        if (attrs != null) {
            val styled =
                context.obtainStyledAttributes(
                    attrs,
                    R.styleable.TalrerelTextView
                )

            linkify = styled.getBoolean(
                R.styleable.TalrerelTextView_linkify,
                false
            )

            sizeInPixels = styled.getBoolean(
                R.styleable.TalrerelTextView_sizeInPixels,
                false
            )

            replaceFlags = styled.getInt(R.styleable.TalrerelTextView_replacePlaceholders, 0)

            // Recycled right after the last read, so the flags and mask are copied out first.
            styled.recycle()
        } else {
            linkify = false
            sizeInPixels = false
            replaceFlags = 0
        }

        // Example: a mask of 0x0A has bits 0x08 and 0x02, so only the app name and site endpoint
        // placeholders are replaced.
        replaceAppName = (replaceFlags and 0x08) == 0x08
        replaceCompany = (replaceFlags and 0x01) == 0x01
        replaceSiteEndpoint = (replaceFlags and 0x02) == 0x02
        replaceWebsiteLink = (replaceFlags and 0x04) == 0x04

        // Font loading is skipped in the layout editor; font_general is passed as the fallback
        // name, and a null result leaves the typeface unchanged.
        if (!isInEditMode) {
            FontUtils.getTypefaceFromAttrs(context, attrs, resources.getString(R.string.font_general))?.also {
                typeface = it
            }
        }

        // Re-runs the overridden setText now that the flags are known.
        text = text
    }

    /**
     * Resolves each id through ViewHelper.getDrawableOrNull;
     * setCompoundDrawablesWithIntrinsicBounds ends in setCompoundDrawables, so the results are
     * tinted.
     */
    fun setIconDrawables(
        @DrawableRes leftDrawable: Int,
        @DrawableRes topDrawable: Int,
        @DrawableRes bottomDrawable: Int
    ) {
        val left = ViewHelper.getDrawableOrNull(context, leftDrawable)
        val top = ViewHelper.getDrawableOrNull(context, topDrawable)
        val right = ViewHelper.getDrawableOrNull(context, 0)
        val bottom = ViewHelper.getDrawableOrNull(context, bottomDrawable)
        setCompoundDrawablesWithIntrinsicBounds(
            left,
            top,
            right,
            bottom
        )
    }

    override var backgroundTint: ColorStateList? = null
        set(tint) {
            field = tint

            // Only a non-null tint re-applies the background; setting null leaves the current
            // background as it is.
            if (tint != null) {
                ViewHelper.setBackgroundKeepPadding(this, background)
            }
        }

    /**
     * Tints, sets the absolute slots, then also sets the relative ones: in right-to-left layout
     * the right drawable goes to the start slot and the left to the end.
     */
    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        // Tint all the drawables.
        val tintedLeft = ViewHelper.tintDrawable(left, drawableTint, true)
        val tintedTop = ViewHelper.tintDrawable(top, drawableTint, true)
        val tintedRight = ViewHelper.tintDrawable(right, drawableTint, true)
        val tintedBottom = ViewHelper.tintDrawable(bottom, drawableTint, true)

        // Set the tinted drawables as the compound drawables.
        super.setCompoundDrawables(tintedLeft, tintedTop, tintedRight, tintedBottom)

        try {
            when (layoutDirection) {
                View.LAYOUT_DIRECTION_RTL -> setCompoundDrawablesRelative(
                    tintedRight,
                    tintedTop,
                    tintedLeft,
                    tintedBottom
                )
                else -> setCompoundDrawablesRelative(
                    tintedLeft,
                    tintedTop,
                    tintedRight,
                    tintedBottom
                )
            }
        } catch (e: NoSuchMethodError) {
            // Retries in plain left-to-right order; a second NoSuchMethodError is swallowed,
            // leaving only the absolute drawables set.
            try {
                setCompoundDrawablesRelative(tintedLeft, tintedTop, tintedRight, tintedBottom)
            } catch (e: NoSuchMethodError) {
                // Ignore.
            }
        }
    }

    override var drawableTint: ColorStateList? = null
        set(tint) {
            field = tint

            // Slots 0 to 3 are left, top, right and bottom. Passing them back through
            // setCompoundDrawables re-tints them with the new tint.
            compoundDrawables.also {
                setCompoundDrawables(it[0], it[1], it[2], it[3])
            }

            // Lets the re-tinted drawables pick up the view's current state.
            refreshDrawableState()
        }

    /**
     * An unknown name resets to Typeface.DEFAULT, unlike setFont(File), which leaves the typeface
     * unchanged.
     */
    fun setFont(fontName: String) {
        val font = FontUtils.getTypeface(context, fontName)
        if (font == null) {
            typeface = Typeface.DEFAULT
        } else {
            typeface = font
        }
    }

    /**
     * Placeholders are replaced first, then the result is linkified if enabled.
     */
    override fun setText(sequence: CharSequence?, type: TextView.BufferType) {
        val withPlaceholders =
            if (sequence == null || isInEditMode) {
                sequence
            } else {
                // toString drops spans, so changed decides whether the plain string or the
                // untouched original is used; with no placeholder found the spanned original
                // survives.
                var textString = sequence.toString()
                var changed = false
                if (replaceAppName && textString.contains("[APPLICATION]")) {
                    // Example: "Welcome to [APPLICATION]" becomes the app_name string in place of
                    // the bracketed token.
                    textString = textString.replace("[APPLICATION]", resources.getString(R.string.app_name))
                    changed = true
                }

                if (replaceCompany && textString.contains("[COMPANY]")) {
                    textString = textString.replace("[COMPANY]", resources.getString(R.string.terms_of_use_company_name))
                    changed = true
                }

                if (replaceSiteEndpoint && textString.contains("SITE_ENDPOINT")) {
                    // Unlike the other placeholders this one is replaced with a fixed string, not
                    // a resource.
                    textString = textString.replace("SITE_ENDPOINT", "https://gestion.example")
                    changed = true
                }

                if (replaceWebsiteLink && textString.contains("WEBSITE_LINK")) {
                    textString = textString.replace("WEBSITE_LINK", context.getString(R.string.about_website_link))
                    changed = true
                }

                if (changed) {
                    textString
                } else {
                    sequence
                }
            }

        if (linkify && withPlaceholders != null) {
            val newText: CharSequence = withPlaceholders
            // Text already carrying a URLSpan is used as is, with links false so the movement
            // method is not set again.
            val isAlreadySpanned = (newText as? Spannable)?.getSpans(
                0,
                newText.length,
                URLSpan::class.java
            ).orEmpty().any()
            val (spanned: CharSequence, links: Boolean) = if (isAlreadySpanned) {
                newText to false
            } else {
                // Otherwise the text is formatted and parsed as HTML by HtmlHelper, then copied
                // into a mutable SpannableString.
                val html = HtmlHelper.fromHtml(
                    HtmlHelper.formatHtml(newText.toString())
                )

                val linkifiedText = SpannableString(html)
                val urlSpans = html.getSpans(
                    0,
                    html.length,
                    URLSpan::class.java
                )

                // Linkify.addLinks drops URLSpans already on the text, which is why the HTML links
                // are set again below; links counts as added if emails were found or the HTML had
                // any link.
                val addedLinks = LinkifyCompat.addLinks(linkifiedText, Linkify.EMAIL_ADDRESSES) || urlSpans.isNotEmpty()

                urlSpans.forEach {
                    linkifiedText.setSpan(
                        it,
                        html.getSpanStart(it),
                        html.getSpanEnd(it),
                        0
                    )
                }

                // Each link whose url holds mailto: becomes an EmailSpan over the same range,
                // carrying the address with the prefix removed.
                linkifiedText.getSpans(
                    0,
                    linkifiedText.length,
                    URLSpan::class.java
                ).forEach {
                    val url = it.url
                    if (url.contains("mailto:")) {
                        val withoutPrefix = url.removePrefix("mailto:")
                        linkifiedText.setSpan(
                            EmailSpan(withoutPrefix),
                            linkifiedText.getSpanStart(it),
                            linkifiedText.getSpanEnd(it),
                            0
                        )
                        linkifiedText.removeSpan(it)
                    }
                }

                linkifiedText to addedLinks
            }

            // Linkification is turned off while the movement method is set, as that may set the text again.
            linkify = false
            if (links) {
                isSaveEnabled = false
                movementMethod = LinkMovementMethod.getInstance()
            }
            // Restored so later setText calls are linkified again.
            linkify = true

            super.setText(spanned, type)
        } else {
            super.setText(withPlaceholders, type)
        }
    }

    /**
     * Only this single-argument overload honours sizeInPixels; calls that pass a unit go straight
     * to the superclass.
     */
    override fun setTextSize(size: Float) {
        if (sizeInPixels) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        } else {
            super.setTextSize(size)
        }
    }

    /**
     * A missing or null file leaves the typeface unchanged; a file read once is reused from
     * FontUtils.typefaceCache by absolute path.
     */
    fun setFont(font: File?) {
        val fontFace =
            if (font != null && font.exists()) {
                val absolutePath = font.absolutePath
                FontUtils.typefaceCache[absolutePath] ?: Typeface.createFromFile(font).also {
                    FontUtils.typefaceCache[absolutePath] = it
                }
            } else {
                null
            }

        if (fontFace != null) {
            typeface = fontFace
        }
    }

    /**
     * Top colour is allowed only when ViewHelper.isCustomTextColor says so.
     */
    override fun isTopColorAllowed(): Boolean = ViewHelper.isCustomTextColor(this)

    override fun setTopColor(list: ColorStateList?) {
        // A null list leaves the text colour unchanged.
        if (list != null) {
            setTextColor(list)
        }
    }

    /**
     * Backgrounds are tinted with false as the last argument, compound drawables with true.
     */
    override fun setBackground(drawable: Drawable?) {
        super.setBackground(ViewHelper.tintDrawable(drawable, backgroundTint, false))
    }
}
