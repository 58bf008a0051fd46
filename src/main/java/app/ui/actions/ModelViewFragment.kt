package app.ui.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.AppComponents
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import errors.ErrorDisplay
import tasks.Task

/**
 * The 3D view of the configurator. Its renderer, camera and AR platform are stand-ins here, since
 * this host has no GL and no camera: what they are asked to do is only recorded.
 */
class ModelViewFragment : Fragment() {
    @JvmField
    var initialized = false

    @JvmField
    var currentMode = Mode3d.VIEWER

    /**
     * The task the 3D view runs next, if any.
     */
    @JvmField
    var pendingTask: Task? = null

    /**
     * Runs when a mode change leaves the mode as it was.
     */
    @JvmField
    var onModeUnchanged: () -> Unit = { view?.post(TitleFadeRunnable(this)) }

    @JvmField
    var topBar: View? = null

    @JvmField
    var topBarText: TextView? = null

    @JvmField
    var errorDisplay: ErrorDisplay? = null

    /**
     * Whether the AR proxy shows, as last asked.
     */
    var arProxyShown = false
        private set

    /**
     * Whether the scene is paused, as while an overlay covers it.
     */
    var paused = false
        private set

    /**
     * The render modes applied, in order.
     */
    val appliedModes = ArrayList<Int>()
    var isPlatformInitialized = false
        private set
    var platformStarted = false
        private set
    var cameraStopped = false
        private set
    var rendererResets = 0
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_model_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Gdx.graphics == null) Gdx.graphics = MockGraphics()
        topBar = view.findViewById(R.id.model_view_top_bar)
        topBarText = view.findViewById(R.id.model_view_top_bar_text)
        errorDisplay = ErrorDisplay(view.findViewById(R.id.model_view_error))
        initialized = true
        // A 3D session runs while the view exists.
        AppComponents.session().isActive = true
    }

    override fun onDestroyView() {
        AppComponents.session().isActive = false
        super.onDestroyView()
    }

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

    fun applyMode(index: Int) {
        appliedModes.add(index)
    }

    fun initPlatform() {
        isPlatformInitialized = true
    }

    fun startPlatform() {
        platformStarted = true
    }

    fun stopCamera() {
        cameraStopped = true
    }

    fun resetRenderer() {
        rendererResets++
    }
}
