/*
 * Wraps WebView with one LoadingWebViewClient that tracks page loading, fades a loading view in
 * and out and notifies listeners. onPageStarted records the url and marks loading; onPageFinished
 * clears it only for that same url, and the loading listener hears only real changes. Navigation
 * goes through handleUrlCallback: urls registered via loadUrlWithCallbacks run their callback and
 * load in the view, while others are kept from loading as long as allowLoad is true. HTTP, SSL and
 * general load errors are each reported through ErrorBuilder before default handling.
 */
package com.talrerel.osmose.android.util.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import errors.ErrorBuilder
import app.startup.AnimationType
import app.startup.ViewAnimator
import app.startup.ViewHelper

class TalrerelWebView : WebView {
    /**
     * Created before the constructor body, so it is already in place when installed as the client.
     */
    val webClient = LoadingWebViewClient()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        webViewClient = webClient
        webChromeClient = WebChromeClient()
        with(settings) {
            javaScriptEnabled = true
            mediaPlaybackRequiresUserGesture = true
            domStorageEnabled = true
            databaseEnabled = true
        }
    }

    override fun onCheckIsTextEditor(): Boolean = true

    /**
     * With allowLoad false, handleUrlCallback returns false for every url, so the WebView loads
     * all of them itself.
     */
    fun disableLoadOverride() {
        webClient.allowLoad = false
    }

    /**
     * The main url is stored with a null callback so it passes the override check and loads here;
     * putAll runs after, so a callback given for the main url replaces that null.
     */
    fun loadUrlWithCallbacks(
        mainUrl: String,
        callbacks: Map<String, () -> Unit>
    ) {
        with(webClient.callbacks) {
            clear()
            put(mainUrl, null)
            putAll(callbacks)
        }
        loadUrl(mainUrl)
    }

    /**
     * Called at once so the listener can read the current state without waiting for a change.
     */
    fun setLoadingListener(loadingListener: LoadingListener) {
        webClient.loadingListener = loadingListener
        loadingListener.onLoadingChanged()
    }

    fun setLoadingView(loadingView: View) {
        webClient.loadingView = loadingView
        webClient.updateLoadingView()
    }

    fun setPageChangeListener(pageChangeListener: PageChangeListener) {
        webClient.pageChangeListener = pageChangeListener
        pageChangeListener.onPageVisible()
    }

    interface PageChangeListener {
        fun onPageVisible() {}

        fun onPageLoaded() {}
    }

    class LoadingWebViewClient : WebViewClient() {
        var loadingView: View? = null
        var loadingListener: LoadingListener? = null
        var pageChangeListener: PageChangeListener? = null

        /**
         * Keys must match the navigated url exactly; a null value lets the url load with no
         * action.
         */
        val callbacks = mutableMapOf<String, (() -> Unit)?>()
        var allowLoad: Boolean = true
        private var loading: Boolean = false

        /**
         * True once the page has loaded, false while one loads.
         */
        val isReady: Boolean
            get() = !loading
        private var currentUrl: String = ""

        /**
         * loading starts false, so this is a real change, but no listener or view exists yet to
         * hear it.
         */
        init {
            setLoading(true)
        }

        /**
         * The loading view is refreshed on every call, the listener only when the value flips.
         */
        fun setLoading(isLoading: Boolean) {
            val loadingChanged = loading != isLoading
            loading = isLoading
            updateLoadingView()

            if (loadingChanged) {
                loadingListener?.onLoadingChanged()
            }
        }

        fun updateLoadingView() {
            val loadingView = loadingView

            if (loadingView != null) {
                // Any pending animation is cleared first, then the view fades in while loading and
                // out otherwise.
                ViewHelper.clearPendingAnimation(loadingView)

                val animationType =
                    if (loading) {
                        AnimationType.ALPHA_IN
                    } else {
                        AnimationType.ALPHA_OUT
                    }

                ViewAnimator.FACTORY.create(loadingView, animationType).start()
            }
        }

        /**
         * Both overloads share handleUrlCallback; returning true keeps the WebView from loading
         * the url.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean = handleUrlCallback(url)

        @TargetApi(24)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            return handleUrlCallback(url)
        }

        override fun onPageFinished(
            view: WebView,
            url: String
        ) {
            super.onPageFinished(view, url)

            // A finish for any url other than the last started one leaves the loading state as it
            // is.
            if (currentUrl == url) {
                setLoading(false)
                pageChangeListener?.onPageLoaded()
            }
        }

        override fun onPageCommitVisible(
            view: WebView,
            url: String
        ) {
            super.onPageCommitVisible(view, url)
            pageChangeListener?.onPageVisible()
        }

        override fun onPageStarted(
            view: WebView,
            url: String,
            favicon: Bitmap?
        ) {
            super.onPageStarted(view, url, favicon)
            currentUrl = url
            setLoading(true)
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            // The status code is read with a safe call, so a missing response is reported as null.
            ErrorBuilder.factory
                .of(IllegalStateException("TalrerelWebView : An http error was received : ${errorResponse?.statusCode}")).error
                .report
                .send()

            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            ErrorBuilder.factory
                .of(IllegalStateException("TalrerelWebView : An ssl error was received : ${error?.primaryError}")).error
                .report
                .send()

            super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            val errorListMsg =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    error?.description ?: "null"
                } else {
                    error.toString()
                }

            ErrorBuilder.factory
                .of(IllegalStateException("TalrerelWebView : An error was received : $errorListMsg")).error
                .report
                .send()

            super.onReceivedError(view, request, error)
        }

        // Runs the callback registered for the url, if any; such urls are never overridden.
        private fun handleUrlCallback(url: String): Boolean {
            // Example: with allowLoad true, an unregistered url returns true and is not loaded,
            // while a registered one runs its callback and returns false.
            var handled = allowLoad
            if (callbacks.containsKey(url)) {
                handled = false
                callbacks[url]?.invoke()
            }
            return handled
        }
    }

    interface LoadingListener {
        fun onLoadingChanged()
    }
}
