/*
 * Robolectric tests of the two web view screens. Pages are real HTML files in a JUnit
 * TemporaryFolder, loaded by their file URI. The viewer test starts WebViewClassicActivity through
 * its start helper from a home activity, then launches it from the captured intent. It feeds
 * Robolectric's shadow web view the history entries by hand. The form test builds
 * WebViewFormActivity with WebFormParameters and drives its web client callbacks through reach,
 * moving between the main, failure and success addresses and checking the button labels each state
 * sets.
 */
package com.talrerel.osmose.android.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.events.Tracking
import app.tracking.TrackedScreen
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelWebView
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController.WebFormParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewScreensTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each page is a small file whose body is its own name. Its file URI string is what the web
     * views are expected to load.
     */
    private fun page(name: String): String =
        folder.newFile(name).apply { writeText("<html><body>$name</body></html>") }.toURI().toString()

    @Test
    fun theViewerShowsItsPageAndStepsThroughHistory() {
        val first = page("first.html")
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java).setup().get()
        // start only records an intent on home, so the intent is captured and the viewer is built
        // from it by hand.
        WebViewClassicActivity.start(home, first, "Terms")
        val intent = shadowOf(home).nextStartedActivity
        val viewer = Robolectric.buildActivity(WebViewClassicActivity::class.java, intent).setup().get()
        val webView = viewer.findViewById<TalrerelWebView>(R.id.webview)
        val previous = viewer.findViewById<View>(R.id.webview_previous)

        assertEquals("Terms", viewer.findViewById<TextView>(R.id.webview_title).text.toString())
        assertEquals(first, shadowOf(webView).lastLoadedUrl)
        // With no history yet, the previous button starts disabled.
        assertFalse(previous.isEnabled)
        assertEquals(TrackedScreen.of(TrackedScreen.Screen.WEB_LINK), Tracking.get().screens.last())

        // Robolectric's WebView keeps the history the test gives it.
        val second = page("second.html")
        // The shadow knows only the history entries pushed to it. Once two entries exist,
        // onPageCommitVisible makes the viewer check again whether it can go back, and that
        // enables previous.
        shadowOf(webView).pushEntryToHistory(first)
        webView.loadUrl(second)
        shadowOf(webView).pushEntryToHistory(second)
        webView.webClient.onPageCommitVisible(webView, second)
        assertTrue(previous.isEnabled)

        previous.performClick()
        // A click on previous calls goBack on the web view exactly once.
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test(expected = IllegalArgumentException::class)
    fun theViewerNeedsATitle() {
        val intent = Intent(context, WebViewClassicActivity::class.java).putExtra("WebViewUrl", page("page.html"))
        // Without a WebViewTitle extra, setting up the viewer throws IllegalArgumentException.
        Robolectric.buildActivity(WebViewClassicActivity::class.java, intent).setup()
    }

    private fun form(): WebViewFormActivity {
        val intent = Intent(context, WebViewFormActivity::class.java)
            .putExtra(WebViewFormActivity.WEB_FORM_PARAMS, WebFormParameters("Quote", "Pergola", "42"))
        return Robolectric.buildActivity(WebViewFormActivity::class.java, intent).setup().get()
    }

    /**
     * The page the form's web view shows goes to url and finishes loading.
     */
    private fun reach(webView: TalrerelWebView, url: String) {
        // The client callbacks run in the order a real navigation fires them: override check, page
        // start, then page finish. idle then runs whatever they post.
        webView.webClient.shouldOverrideUrlLoading(webView, url)
        webView.webClient.onPageStarted(webView, url, null)
        webView.webClient.onPageFinished(webView, url)
        idle()
    }

    @Test
    fun theFormEndsInSuccessOrFailureAndRetries() {
        val activity = form()
        val webView = activity.findViewById<TalrerelWebView>(R.id.webview)
        val main = activity.findViewById<TalrerelButton>(R.id.webviewform_button_main_button)
        val secondary = activity.findViewById<TalrerelButton>(R.id.webviewform_button_secondary_button)
        val mainUrl = activity.getString(R.string.sender_webview_main_url) + "42"
        assertEquals(mainUrl, shadowOf(webView).lastLoadedUrl)
        assertEquals("Quote - Pergola", activity.findViewById<TextView>(R.id.webviewform_title).text.toString())

        // On the failure address the main button becomes Retry and the secondary becomes Cancel,
        // and both are enabled.
        reach(webView, activity.getString(R.string.sender_webview_failure_url))
        assertEquals(activity.getString(R.string.retry), main.text.toString())
        assertTrue(main.isEnabled)
        assertEquals(activity.getString(android.R.string.cancel), secondary.text.toString())
        assertTrue(secondary.isEnabled)

        // Retry loads the form again.
        webView.loadUrl("about:blank")
        main.performClick()
        assertEquals(mainUrl, shadowOf(webView).lastLoadedUrl)
        assertFalse(activity.isFinishing)
        reach(webView, mainUrl)
        // Back on the main address, the main button reads Cancel.
        assertEquals(activity.getString(android.R.string.cancel), main.text.toString())

        // On the success address the main button reads Close and the secondary is disabled.
        // Clicking main then finishes the activity.
        reach(webView, activity.getString(R.string.sender_webview_success_url))
        assertEquals(activity.getString(R.string.close), main.text.toString())
        assertFalse(secondary.isEnabled)
        main.performClick()
        assertTrue(activity.isFinishing)
    }
}
