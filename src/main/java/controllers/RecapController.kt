/*
 * The type given at construction fixes send's path. RECAP_CART appends the project's basic
 * configurations to the shared cart storage; any other type opens the web form with the project's
 * name, an empty second field and its id as text. init only raises the flag that isInitialized
 * reports, and the ToolboxLoader made with the controller records whether the recap fragment was
 * placed.
 */
package controllers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.startup.EmailShareSender
import com.talrerel.osmose.android.activities.WebViewFormActivity
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import contracts.ProjectSendView
import data.access.StorageHolder
import state.ProjectState
import java.io.File

/**
 * Sends the project from the recap: to the cart, or to the quote form for the other targets.
 */
class RecapController(private val activity: Activity, private val type: Controllers.Type) {
    private var initialized = false
    private val loader = ToolboxLoader()

    fun isInitialized() = initialized

    fun init() {
        initialized = true
    }

    fun toolboxLoader() = loader

    fun send(state: ProjectState) {
        if (type == Controllers.Type.RECAP_CART) {
            StorageHolder.cart.add(state.project.basicConfigurations())
        } else {
            // A project with no id passes an empty string as its id, never the text null.
            activity.startActivity(
                Intent(activity, WebViewFormActivity::class.java).putExtra(
                    WebViewFormActivity.WEB_FORM_PARAMS,
                    QuoteController.WebFormParameters(state.project.name(), "", state.project.id?.toString().orEmpty())
                )
            )
        }
    }

    fun sendFile(file: File?, source: ProjectSendView.Source) {
        // A null file gives an empty attachment list.
        EmailShareSender.sendEmail(activity, subject = source.name, files = listOfNotNull(file))
    }

    /**
     * Loads the recap once into its container.
     */
    class ToolboxLoader {
        private var loaded = false

        fun isLoaded() = loaded

        fun load(fragment: Fragment, containerId: Int) {
            // replace drops any fragment already in the container, and load never reads loaded, so
            // each call swaps in a fresh ToolRecap. Because commit is asynchronous, loaded is true
            // before the fragment is attached.
            fragment.childFragmentManager.beginTransaction().replace(containerId, ToolRecap()).commit()
            loaded = true
        }
    }
}
