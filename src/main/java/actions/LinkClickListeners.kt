/*
 * Click listeners that open a project's web page in WebViewClassicActivity, titled with the
 * project name. The subclasses only choose which AutomatographHelper function gives the address,
 * and they ignore their id.
 */
package actions

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.WebViewClassicActivity
import com.talrerel.osmose.core.model.objects.runtime.Project
import util.AutomatographHelper

/**
 * Opens an automatograph link, titled with the project's name.
 */
open class LinkClickListener(
    private val fragment: Fragment,
    private val project: Project,
    private val link: (Context) -> String?
) : View.OnClickListener {
    /**
     * requireActivity throws if the fragment is detached, and the !! throws if the link function
     * returns null.
     */
    override fun onClick(v: View?) {
        val activity = fragment.requireActivity()
        WebViewClassicActivity.start(activity, link(activity)!!, project.name())
    }
}

/**
 * Opens the automatograph request link.
 */
class RequestLinkClickListener(fragment: Fragment, project: Project, @Suppress("UNUSED_PARAMETER") id: Int) :
    LinkClickListener(fragment, project, AutomatographHelper::requestLink)

/**
 * Opens the automatograph quote link.
 */
class QuoteLinkClickListener(fragment: Fragment, project: Project, @Suppress("UNUSED_PARAMETER") id: Int) :
    LinkClickListener(fragment, project, AutomatographHelper::quoteLink)
