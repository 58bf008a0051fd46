/*
 * Produces GLSL source strings only. The template tests flags with #ifdef but never defines one,
 * so the flags are set wherever these strings are compiled. Both public fragment builders feed one
 * private template and differ only in one extra varying line and in the snippet that sets
 * lightColor. In the simple variant light is (N.y + 2.5) * 0.25, because the dot with (0, 1, 0)
 * picks N.y: a normal facing up gives 0.875, one facing down 0.375, and one facing sideways 0.625.
 * Default precision is mediump; the camera position, shininess and specular color are declared
 * highp.
 */
package gfx.shader

/**
 * Builds the shader pairs of the materials: the basic vertex source with the simple fragment
 * (LOW), the specular vertex source with the full fragment (MEDIUM, HIGH). A provider's helpers go
 * before main(), its body inside it, where these are in scope: roughness, linRou, specular, N, V,
 * NdH, NdV, NdL, VdH, alpha, specularTerm (from 0), u_specularCoeff under specularCoeffFlag and
 * getReflection(V, N).
 */
object ShaderBuilder {
    /**
     * Pairs with buildSimpleFragmentShader, whose fragment declares no v_lightColor and reads only
     * the shared varyings plus the flag-gated UVs.
     */
    @JvmStatic
    fun buildBasicVertexShader(): String = BasicVertexShader.source

    /**
     * The matching fragment declares and reads v_lightColor, so this vertex source must declare
     * and write that varying for the pair to link.
     */
    @JvmStatic
    fun buildVertexShader(): String = SpecularVertexShader.source

    /**
     * The fragment of the basic vertex source, lit from v_normal.
     */
    @JvmStatic
    fun buildSimpleFragmentShader(helpers: String, body: String) =
        fragmentShader(
            "",
            helpers,
            body,
            "    float light = (dot(N, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;\n" +
                "    vec3 lightColor = vec3(light);\n"
        )

    /**
     * The fragment of the specular vertex source, lit from v_lightColor.
     */
    @JvmStatic
    fun buildFragmentShader(helpers: String, body: String) =
        fragmentShader(
            "varying vec4 v_lightColor;\n",
            helpers,
            body,
            "    vec3 lightColor = v_lightColor.rgb;\n"
        )

    /**
     * The order inside the string matters. body runs after N, V, H and the clamped dot products
     * exist, with specularTerm already zero. light runs after body and must declare lightColor
     * before the final line reads it. When flagged, a specular texture replaces u_specularColor
     * rather than tinting it, while the diffuse texture multiplies the diffuse color. Without
     * shininessFlag, roughness is 0.5, so linRou is 0.25. L always points straight up.
     * getReflection maps reflect(-V, N).xy from -1..1 to 0..1, so -1 becomes 0.0 and 1 becomes
     * 1.0. Output alpha comes from diffuse and the mask only, never from lighting.
     */
    private fun fragmentShader(varyings: String, helpers: String, body: String, light: String) =
        "#ifdef GL_ES\n" +
            "    precision mediump float;\n" +
            "#endif\n" +
            "uniform highp vec4 u_cameraPosition;\n" +
            "#ifdef shininessFlag\n" +
            "    uniform highp float u_shininess;\n" +
            "#endif\n" +
            "#ifdef specularColorFlag\n" +
            "    uniform highp vec4 u_specularColor;\n" +
            "#endif\n" +
            "#ifdef specularCoeffFlag\n" +
            "    uniform float u_specularCoeff;\n" +
            "#endif\n" +
            "#ifdef diffuseColorFlag\n" +
            "    uniform vec4 u_diffuseColor;\n" +
            "#endif\n" +
            "#ifdef diffuseTextureFlag\n" +
            "    uniform sampler2D u_diffuseTexture;\n" +
            "    varying vec2 v_diffuseUV;\n" +
            "#endif\n" +
            "#ifdef specularTextureFlag\n" +
            "    uniform sampler2D u_specularTexture;\n" +
            "    varying vec2 v_specularUV;\n" +
            "#endif\n" +
            "#ifdef ambientTextureFlag\n" +
            "    uniform sampler2D u_ambientTexture;\n" +
            "    varying vec2 v_ambientUV;\n" +
            "#endif\n" +
            "#ifdef alphaMaskFlag\n" +
            "    uniform sampler2D u_alphaMaskTexture;\n" +
            "    varying vec2 v_alphaMaskUV;\n" +
            "#endif\n" +
            "#ifdef reflectionTextureFlag\n" +
            "    uniform sampler2D u_reflectionTexture;\n" +
            "#endif\n" +
            "varying vec3 v_position;\n" +
            "varying vec3 v_normal;\n" +
            varyings +
            "vec4 getReflection(vec3 V, vec3 N) {\n" +
            "    #ifdef reflectionTextureFlag\n" +
            "        return texture2D(u_reflectionTexture, reflect(-V, N).xy * 0.5 + 0.5);\n" +
            "    #else\n" +
            "        return vec4(0.0);\n" +
            "    #endif\n" +
            "}\n" +
            helpers +
            "void main() {\n" +
            "    vec4 diffuse = vec4(1.0);\n" +
            "    #ifdef diffuseColorFlag\n" +
            "        diffuse = u_diffuseColor;\n" +
            "    #endif\n" +
            "    #ifdef diffuseTextureFlag\n" +
            "        diffuse *= texture2D(u_diffuseTexture, v_diffuseUV);\n" +
            "    #endif\n" +
            "    #ifdef ambientTextureFlag\n" +
            "        diffuse.rgb *= texture2D(u_ambientTexture, v_ambientUV).rgb;\n" +
            "    #endif\n" +
            "    float alpha = diffuse.a;\n" +
            "    #ifdef alphaMaskFlag\n" +
            "        alpha *= texture2D(u_alphaMaskTexture, v_alphaMaskUV).a;\n" +
            "    #endif\n" +
            "    #ifdef shininessFlag\n" +
            "        float roughness = u_shininess;\n" +
            "    #else\n" +
            "        float roughness = 0.5;\n" +
            "    #endif\n" +
            "    float linRou = roughness * roughness;\n" +
            "    vec4 specular = vec4(0.0);\n" +
            "    #ifdef specularColorFlag\n" +
            "        specular = u_specularColor;\n" +
            "    #endif\n" +
            "    #ifdef specularTextureFlag\n" +
            "        specular = texture2D(u_specularTexture, v_specularUV);\n" +
            "    #endif\n" +
            "    vec3 N = normalize(v_normal);\n" +
            "    vec3 V = normalize(u_cameraPosition.xyz - v_position);\n" +
            "    vec3 L = vec3(0.0, 1.0, 0.0);\n" +
            "    vec3 H = normalize(L + V);\n" +
            "    float NdH = max(dot(N, H), 0.0);\n" +
            "    float NdV = max(dot(N, V), 0.0);\n" +
            "    float NdL = max(dot(N, L), 0.0);\n" +
            "    float VdH = max(dot(V, H), 0.0);\n" +
            "    vec4 specularTerm = vec4(0.0);\n" +
            body +
            light +
            "    gl_FragColor = vec4(diffuse.rgb * lightColor + specularTerm.rgb, alpha);\n" +
            "}\n"
}
