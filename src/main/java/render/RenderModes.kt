package render

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * The renderer's index of each 3D mode.
 */
object RenderModes {
    @JvmStatic
    fun of(mode: Mode3d) = when (mode) {
        Mode3d.VIEWER -> 0
        Mode3d.AR -> 1
    }
}
