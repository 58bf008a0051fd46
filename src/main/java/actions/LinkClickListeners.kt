package actions

import android.view.View
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.WebViewClassicActivity
import com.talrerel.osmose.core.model.objects.runtime.Project
import util.AutomatographHelper

/**
 * Opens the automatograph request link, titled with the project's name.
 */
class RequestLinkClickListener(
    private val fragment: Fragment,
    private val project: Project,
    @Suppress("UNUSED_PARAMETER") id: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.requireActivity()
        WebViewClassicActivity.start(activity, AutomatographHelper.requestLink(activity)!!, project.name())
    }
}

/**
 * Opens the automatograph quote link, titled with the project's name.
 */
class QuoteLinkClickListener(
    private val fragment: Fragment,
    private val project: Project,
    @Suppress("UNUSED_PARAMETER") id: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.requireActivity()
        WebViewClassicActivity.start(activity, AutomatographHelper.quoteLink(activity)!!, project.name())
    }
}
