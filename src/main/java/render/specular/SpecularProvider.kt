package render.specular

import render.Quality.QualityLevel

/**
 * Gives a material's shaders for each quality level.
 */
interface SpecularProvider {
    fun settingsFor(type: QualityLevel?): ShaderSettings
}
