/*
 * Shows one titled content at a time in the side panel. show stores the listener and the content,
 * sets the title, fades the root in and reports the content as shown. hide clears the content,
 * fades the root out and reports the content that was shown.
 */
package panels

import android.view.View
import android.widget.TextView
import app.startup.AnimationMode
import app.startup.AnimationType
import app.startup.ViewAnimator
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/**
 * The side panel of the 3D view: it shows one titled content at a time.
 */
class SidePanel(private val root: View, private val titleView: TextView) {
    interface Listener {
        fun onContentShown(content: Content)
        fun onContentHidden(content: Content)
    }

    open class Content(val title: String)

    class PointOfInformationContent(val point: PointOfInformation) : Content(point.title)

    private var listener: Listener? = null
    var content: Content? = null
        private set

    fun show(listener: Listener, content: Content, mode: AnimationMode) {
        this.listener = listener
        this.content = content
        titleView.text = content.title
        ViewAnimator.FACTORY.create(root, AnimationType.ALPHA_IN).setMode(mode).start()
        listener.onContentShown(content)
    }

    fun hide(mode: AnimationMode) {
        // With nothing shown, hide returns at once, so calling it twice in a row reports the hide
        // only once.
        val shown = content ?: return
        content = null
        ViewAnimator.FACTORY.create(root, AnimationType.ALPHA_OUT).setMode(mode).apply { hideOnEnd = true }.start()
        listener?.onContentHidden(shown)
    }
}
