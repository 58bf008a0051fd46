package render.specular

import render.Quality.QualityLevel

/**
 * One quality level's pair of shader sources.
 */
class ShaderSettings(val level: QualityLevel, val vertexShader: String, val fragmentShader: String)
