package render.specular

import e9.Quality.QualityLevel
import o9.ShaderSettings

/**
 * Gives a material's shaders for each quality level.
 */
interface SpecularProvider {
    fun settingsFor(type: QualityLevel?): ShaderSettings
}
