package o9

import e9.Quality.QualityLevel

/**
 * One quality level's pair of shader sources.
 */
class ShaderSettings(val level: QualityLevel, val vertexShader: String, val fragmentShader: String)
