/*
 * Robolectric tests for the custom widgets. The buttons must build their GradientDrawable
 * backgrounds from the buttonType, buttonShape, corner radius and roundedSides attributes, or keep
 * a plain background when no type is given. The text views must replace placeholders and add
 * e-mail spans according to their flags. Compound drawables must keep their sides under
 * right-to-left layout. Each widget is built from an attribute set made with Robolectric against
 * the themed application context.
 */
package com.talrerel.osmose.android.util.views

import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.view.View
import org.robolectric.RuntimeEnvironment
import app.startup.EmailSpan
import com.talrerel.osmose.android.pergosolar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import widget.ButtonView

@RunWith(RobolectricTestRunner::class)
class TalrerelWidgetsTest {
    /**
     * The theme is set on the shared application so the widgets' styled attributes resolve from
     * AppTheme.
     */
    private val context = RuntimeEnvironment.getApplication()
        .also { it.setTheme(R.style.AppTheme) }

    @Test
    fun buttonTypeAndShapeGiveARoundedShapeInTheTypeColours() {
        // Amber and rounded give an amber fill, an amber stroke and the rounded-radius dimension;
        // only the first corner radius is checked.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.buttonType, "amber")
            .addAttribute(R.attr.buttonShape, "rounded")
            .build()
        val button = TalrerelButton(context, attrs)

        val background = button.background as GradientDrawable
        assertEquals(context.getColor(R.color.buttons_background_amber), background.color!!.defaultColor)
        assertEquals(context.getColor(R.color.button_amber_stroke_color), shadowOf(background).strokeColor)
        assertEquals(
            context.resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat(),
            background.cornerRadii!![0],
            0f
        )
    }

    @Test
    fun withoutTypeTheButtonKeepsItsBackground() {
        // Without buttonType, the background attribute is kept as a plain ColorDrawable.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.background, "@color/red_300")
            .build()
        val button = TalrerelButton(context, attrs)

        assertEquals(context.getColor(R.color.red_300), (button.background as ColorDrawable).color)
    }

    @Test
    fun roundedSidesRoundOnlyTheCornersGiven() {
        // cornerRadii holds four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. So topLeft|topRight at 10px gives four 10s followed by four 0s.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.buttonType, "validate")
            .addAttribute(R.attr.buttonCornerRadius, "10px")
            .addAttribute(R.attr.roundedSides, "topLeft|topRight")
            .build()
        val radii = (TalrerelButton(context, attrs).background as GradientDrawable).cornerRadii!!

        assertEquals(listOf(10f, 10f, 10f, 10f, 0f, 0f, 0f, 0f), radii.toList())
    }

    @Test
    fun linkifiedTextGetsEmailLinksAndTheAppName() {
        // Text set after construction goes through both flags. [APPLICATION] becomes app_name, and
        // the address gets a single EmailSpan starting where it begins.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.linkify, "true")
            .addAttribute(R.attr.replacePlaceholders, "appName")
            .build()
        val textView = TalrerelTextView(context, attrs)

        textView.text = "Write to [APPLICATION] at help@example.com"

        val text = textView.text as Spanned
        assertEquals("Write to " + context.getString(R.string.app_name) + " at help@example.com", text.toString())
        val spans = text.getSpans(0, text.length, EmailSpan::class.java)
        assertEquals(listOf("help@example.com"), spans.map { it.email })
        assertEquals(text.indexOf("help@"), text.getSpanStart(spans[0]))
    }

    @Test
    fun placeholdersStayWithoutTheirFlag() {
        // Only the company flag is given, so [COMPANY] is replaced and [APPLICATION] stays.
        // Without linkify, no movement method is set.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.replacePlaceholders, "company")
            .build()
        val textView = TalrerelTextView(context, attrs)

        textView.text = "[APPLICATION] by [COMPANY]"

        assertEquals("[APPLICATION] by " + context.getString(R.string.terms_of_use_company_name), textView.text.toString())
        assertTrue(textView.movementMethod == null)
    }

    @Test
    fun sideDrawablesStayOnTheirSides() {
        // Turns on RTL support in the shared application info so the RTL layout direction set
        // below applies.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
        val views = listOf(
            TalrerelButton(context),
            TalrerelCheckBox(context, Robolectric.buildAttributeSet().build()),
            TalrerelTextView(context),
            TalrerelEditText(context)
        )
        for (view in views) {
            view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            // The left drawable is 10px wide and the right one 20px wide. After the tint is set,
            // index 0 must still be 10 wide and index 2 still 20 wide.
            view.setCompoundDrawablesWithIntrinsicBounds(sized(10), null, sized(20), null)

            (view as ButtonView).drawableTint = ColorStateList.valueOf(Color.RED)

            // The widget's class name is the assertion message, so a failure names the widget.
            assertEquals(view.javaClass.simpleName, 10, view.compoundDrawables[0]!!.intrinsicWidth)
            assertEquals(view.javaClass.simpleName, 20, view.compoundDrawables[2]!!.intrinsicWidth)
        }

        val icons = TalrerelTextView(context)
        // With 0 as the first argument and two resource ids, the test expects drawables in index 1
        // (top) and index 3 (bottom).
        icons.setIconDrawables(0, R.drawable.ic_menu, R.drawable.ic_delete)
        assertNotNull(icons.compoundDrawables[1])
        assertNotNull(icons.compoundDrawables[3])
    }

    /**
     * The width and height equal px, so the intrinsic width shows which drawable ended up in which
     * slot.
     */
    private fun sized(px: Int) = GradientDrawable().apply { setSize(px, px) }
}
