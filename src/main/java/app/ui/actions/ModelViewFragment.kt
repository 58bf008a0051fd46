package app.ui.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * The 3D view of the configurator. Its renderer is a stand-in here, since this host has no GL:
 * what it is asked to show is only recorded.
 */
class ModelViewFragment : Fragment() {
    @JvmField
    var initialized = false

    /**
     * Whether the AR proxy shows, as last asked.
     */
    var arProxyShown = false
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialized = true
    }

    /**
     * Whether the scene is paused, as while an overlay covers it.
     */
    var paused = false
        private set

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    fun updateArProxy(shown: Boolean) {
        arProxyShown = shown
    }
}
