package overlay

import app.overlay.OverlayStorage
import app.screen.Screen
import app.services.ServiceHub
import app.types.DialogTypes
import java.io.Serializable
import java.util.EnumMap

/**
 * What the overlay of the screen in front shows, kept by key so it shows again after a restart.
 */
class OverlayController {
    private val state = EnumMap<OverlayStorage.Key, Serializable>(OverlayStorage.Key::class.java)
    private var screen: Screen? = null

    fun hold(key: OverlayStorage.Key, value: Serializable) {
        state[key] = value
    }

    fun save(map: MutableMap<OverlayStorage.Key, Serializable>) {
        map.putAll(state)
    }

    /**
     * Takes the saved state; null keeps the state held.
     */
    fun restore(map: Map<OverlayStorage.Key, Serializable>?) {
        if (map != null) {
            state.clear()
            state.putAll(map)
        }
    }

    fun clear() {
        state.clear()
    }

    fun bind() {
        screen = ServiceHub.subscriberOf(ServiceHub.instance!!)
    }

    fun attach() {
        bind()
    }

    fun unbind() {
        screen = null
    }

    /**
     * Shows again what the state holds.
     */
    fun onStart() {
        if (state.containsKey(OverlayStorage.Key.AR_HELP)) {
            screen?.showDialog(DialogTypes.DialogType.LOADING_WITH_AR_HELP, null)
        }
    }

    /**
     * Whether the overlay of the screen shows.
     */
    var visible = true
        private set

    fun applyVisibility(visible: Boolean) {
        this.visible = visible
    }

    fun onPause() {}

    fun onResume() {}
}
