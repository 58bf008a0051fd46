/*
 * Shows a web form in its own layout and drives its buttons from a three-value state. loadContent
 * resets the state to IDLE, then loads the main url plus the form's suffix, with success and
 * failure urls whose callbacks move to SUCCESS or FAILURE through updateState. updateState sets
 * the main button's label and enabled flag, shows or hides the secondary button, and fades both in
 * or out. Each loading change of the web view reapplies the current state, so the enabled flags
 * follow the client's readiness.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.startup.AnimationType
import app.startup.ViewAnimator
import app.startup.lockOrientation
import app.startup.s
import app.ui.views.BaseViewHolder
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController.WebFormParameters

class WebViewFormActivity : AppCompatActivity(), TalrerelWebView.LoadingListener {

    /**
     * Each view is looked up on first access and then kept.
     */
    internal class FormViewHolder(view: View) : BaseViewHolder(view) {
        val webView by lazy { findView(R.id.webview) as TalrerelWebView }
        val titleView by lazy { findView(R.id.webviewform_title) as TalrerelTextView }
        val mainButton by lazy { findView(R.id.webviewform_button_main_button) as TalrerelButton }
        val secondaryButton by lazy { findView(R.id.webviewform_button_secondary_button) as TalrerelButton }
        val loadingView by lazy { findView<View>(R.id.webview_loading) }
    }

    private enum class State {
        FAILURE,
        IDLE,
        SUCCESS
    }

    private var formViews: FormViewHolder? = null
    private var formParameters: WebFormParameters? = null

    private var state = State.IDLE

    private fun updateState(newState: State) {
        // After onDestroy the views are gone, so a late callback returns here without touching
        // views or changing the state.
        val views = formViews ?: return
        state = newState
        views.mainButton.run {
            // FAILURE shows retry on the main button and cancel on the secondary one; IDLE shows
            // cancel and hides the secondary button; SUCCESS shows close and hides it too.
            val secondary: String? = when (newState) {
                State.FAILURE -> {
                    text = views.s(R.string.retry)
                    // After a failure or success the main button is enabled only while the web
                    // client reports it is ready; in IDLE it is always enabled.
                    isEnabled = views.webView.webClient.isReady
                    views.s(android.R.string.cancel)
                }
                State.IDLE -> {
                    text = views.s(android.R.string.cancel)
                    isEnabled = true
                    null
                }
                State.SUCCESS -> {
                    text = views.s(R.string.close)
                    isEnabled = views.webView.webClient.isReady
                    null
                }
                else -> throw IllegalArgumentException("Unsupported state : $state")
            }

            ViewAnimator.FACTORY.create(views.mainButton, AnimationType.ALPHA_IN).start()
            views.secondaryButton.run {
                setText(secondary)
                // The secondary button is enabled only when it has a label, and fades out
                // otherwise.
                isEnabled = secondary != null
                ViewAnimator.FACTORY.create(
                    this,
                    if (secondary != null) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
                ).start()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after super, so leaving by back fades out instead of using the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Locks orientation before super.onCreate.
        lockOrientation(true)

        super.onCreate(savedInstanceState)

        // Cast to a non-null type, so a missing extra throws here.
        formParameters = intent.getSerializableExtra(WEB_FORM_PARAMS) as WebFormParameters
        setContentView(R.layout.webview_form_activity)
        val root = findViewById<View>(R.id.webview_background)
        val viewHolder = FormViewHolder(root).apply {
            // The main button retries after a failure and closes the form otherwise
            mainButton.setOnClickListener { if (state == State.FAILURE) loadContent() else finish() }
            secondaryButton.setOnClickListener { finish() }
            webView.setLoadingView(loadingView)
            webView.setLoadingListener(this@WebViewFormActivity)
            // Title and subtitle are joined with " - "; for example, "Quote" and "Roof" give
            // "Quote - Roof".
            titleView.text = formParameters!!.title + " - " + formParameters!!.subtitle
        }
        // Assigned only once the holder is wired; until then updateState returns early.
        formViews = viewHolder
        (root.parent as View).setOnClickListener { finish() }
        loadContent()
    }

    override fun onDestroy() {
        // Dropping the holder makes later callbacks into updateState do nothing.
        formViews = null
        super.onDestroy()
    }

    private fun loadContent() {
        // Only the field is reset; the buttons keep their previous look until the next loading
        // change or url callback reapplies the state.
        state = State.IDLE
        val urlCallbacks = mutableMapOf<String, () -> Unit>()
        // The success and failure urls come from string resources, and reaching either one runs
        // its callback.
        urlCallbacks[s(R.string.sender_webview_success_url)] = { handleSuccess() }
        urlCallbacks[s(R.string.sender_webview_failure_url)] = { handleFailure() }
        // Loads only while the views exist, so calling this after onDestroy does nothing.
        formViews?.let { view ->
            view.webView.loadUrlWithCallbacks(
                view.s(R.string.sender_webview_main_url) + formParameters!!.urlSuffix,
                urlCallbacks
            )
        }
    }

    private fun handleSuccess() {
        updateState(State.SUCCESS)
    }

    private fun handleFailure() {
        updateState(State.FAILURE)
    }

    override fun onLoadingChanged() {
        // Reapplies the current state without changing it, to refresh the enabled flags.
        updateState(state)
    }

    companion object {
        /**
         * Required.
         *
         * @see WebFormParameters
         */
        const val WEB_FORM_PARAMS = "WebFormParametersKey"
    }
}
