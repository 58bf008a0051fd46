/*
 * Shows one web page inside the base shell, with its own title, previous and next buttons, and a
 * loading view. start packs the url, title and form flag into the intent, and the lazy properties
 * read them back, throwing if the title or url is missing. onCreate inflates the web layout into
 * content_frame, loads the url, and registers a page listener that enables the buttons from the
 * web view's history. The back key steps back through that history before the screen is left.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.startup.lockOrientation
import app.tracking.TrackedScreen
import app.tracking.TrackedScreen.Screen
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewClassicActivity : BaseActivity() {
    private var webView: TalrerelWebView? = null

    /**
     * Read lazily, on first use in onCreate; a missing extra throws IllegalArgumentException
     * there, which ends the launch.
     */
    private val webViewTitle: String by lazy {
        intent.getStringExtra(WEBVIEW_TITLE)
            ?: throw IllegalArgumentException("Cannot display a webview activity without a title")
    }

    private val webViewUrl: String by lazy {
        intent.getStringExtra(WEBVIEW_URL)
            ?: throw IllegalArgumentException("Cannot display a webview activity without an url")
    }

    private val isForm: Boolean by lazy {
        intent.getBooleanExtra(IS_FORM, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Locks orientation before super.onCreate builds the shell.
        lockOrientation()

        super.onCreate(savedInstanceState)

        // Empties the toolbar title; the page's title goes into webview_title instead.
        title = ""
        // Inflates with attach set to true, so the layout is added into the shell's content_frame,
        // which exists once super.onCreate has set activity_base.
        layoutInflater.inflate(
            R.layout.webview_classic_activity,
            findViewById<ViewGroup>(R.id.content_frame),
            true
        )

        findViewById<TalrerelTextView>(R.id.webview_title)?.text = webViewTitle
        webView = findViewById(R.id.webview)

        val previous = findViewById<TalrerelImageButton>(R.id.webview_previous).apply {
            setOnClickListener(PreviousPageListener())
        }

        val next = findViewById<TalrerelImageButton>(R.id.webview_next).apply {
            setOnClickListener(NextPageListener())
        }

        val loadingView: View = findViewById(R.id.webview_loading)
        //Disable URL overriding
        webView!!.let { webView ->
            webView.loadUrlWithCallbacks(webViewUrl, mutableMapOf<String, () -> Unit>())
            webView.disableLoadOverride()
            webView.setLoadingView(loadingView)
            // On each visible page the listener re-reads the history, so previous is disabled on
            // the first page and next when nothing lies ahead.
            webView.setPageChangeListener(PageChangeListener(previous, next))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only while the page has history; otherwise the default handling runs,
        // which reaches BaseActivity's onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        // The flag from the intent chooses the tracked screen; BaseActivity's feedback action is
        // the one that sets it to true.
        trackScreen(TrackedScreen.of(if (isForm) Screen.YOUR_FEEDBACK else Screen.WEB_LINK))
        super.onStart()
    }

    private inner class NextPageListener : View.OnClickListener {
        override fun onClick(button: View) {
            webView?.goForward()
        }
    }

    private inner class PreviousPageListener : View.OnClickListener {
        override fun onClick(button: View) {
            webView?.goBack()
        }
    }

    private inner class PageChangeListener(
        private val previous: TalrerelImageButton,
        private val next: TalrerelImageButton
    ) : TalrerelWebView.PageChangeListener {
        override fun onPageVisible() {
            previous.isEnabled = webView!!.canGoBack()
            next.isEnabled = webView!!.canGoForward()
        }

        override fun onPageLoaded() {}
    }

    companion object {
        private const val WEBVIEW_TITLE = "WebViewTitle"
        private const val WEBVIEW_URL = "WebViewUrl"
        private const val IS_FORM = "IsForm"

        /**
         * isForm defaults to false, so plain links are tracked as WEB_LINK.
         */
        fun start(parent: Activity, url: String, title: String, isForm: Boolean = false) {
            parent.startActivity(
                Intent(parent, WebViewClassicActivity::class.java).apply {
                    putExtra(WEBVIEW_TITLE, title)
                    putExtra(WEBVIEW_URL, url)
                    putExtra(IS_FORM, isForm)
                }
            )
        }
    }
}
