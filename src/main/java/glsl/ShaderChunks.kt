/*
 * Each chunk is a complete #ifdef block, so a vertex main() can concatenate them as needed; the
 * shader that includes them must declare the varyings, uniforms and attributes they name. The UV
 * chunks compute offset plus coordinate times scale from a vec4 transform, with xy as the offset
 * and zw as the scale: with (0.5, 0.0, 2.0, 2.0), an a_texCoord0 of (0.25, 0.25) becomes (1.0,
 * 0.5). TEXTURE_ROTATION rewrites varyings that the UV chunks set, so it must come after them.
 */
package glsl

/**
 * Statements of the vertex shaders' main(), each under its own flag.
 */
object ShaderChunks {
    @JvmField
    val DIFFUSE_UV =
        "#ifdef diffuseTextureFlag\n" +
            "    v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;\n" +
            "#endif\n"

    @JvmField
    val SPECULAR_UV =
        "#ifdef specularTextureFlag\n" +
            "    v_specularUV = u_specularUVTransform.xy + a_texCoord0 * u_specularUVTransform.zw;\n" +
            "#endif\n"

    @JvmField
    val NORMAL_UV =
        "#ifdef normalTextureFlag\n" +
            "    v_normalUV = u_normalUVTransform.xy + a_texCoord0 * u_normalUVTransform.zw;\n" +
            "#endif\n"

    @JvmField
    val ALPHA_MASK_UV =
        "#ifdef alphaMaskFlag\n" +
            "    v_alphaMaskUV = u_alphaMaskUVTransform.xy + a_texCoord0 * u_alphaMaskUVTransform.zw;\n" +
            "#endif\n"

    /**
     * Unlike the other transformed UVs, it reads the second coordinate set, a_texCoord1.
     */
    @JvmField
    val BUMP_UV =
        "#ifdef bumpTextureFlag\n" +
            "    v_secondNormalUV = u_secondNormalUVTransform.xy + a_texCoord1 * u_secondNormalUVTransform.zw;\n" +
            "#endif\n"

    /**
     * Ambient UVs copy a_texCoord1 with no transform, so no uniform is needed for them;
     * TEXTURE_ROTATION can still rotate them afterwards.
     */
    @JvmField
    val AMBIENT_UV =
        "#ifdef ambientTextureFlag\n" +
            "    v_ambientUV = a_texCoord1;\n" +
            "#endif\n"

    /**
     * Rotates the diffuse, specular, ambient and alpha-mask UVs; the normal UVs stay, as Lit has
     * none.
     */
    @JvmField
    val TEXTURE_ROTATION =
        "#ifdef textureRotationFlag\n" +
            "    #ifdef diffuseTextureFlag\n" +
            "        v_diffuseUV = (u_textureRotation * vec3(v_diffuseUV, 1.0)).xy;\n" +
            "    #endif\n" +
            "    #ifdef specularTextureFlag\n" +
            "        v_specularUV = (u_textureRotation * vec3(v_specularUV, 1.0)).xy;\n" +
            "    #endif\n" +
            "    #ifdef ambientTextureFlag\n" +
            "        v_ambientUV = (u_textureRotation * vec3(v_ambientUV, 1.0)).xy;\n" +
            "    #endif\n" +
            "    #ifdef alphaMaskFlag\n" +
            "        v_alphaMaskUV = (u_textureRotation * vec3(v_alphaMaskUV, 1.0)).xy;\n" +
            "    #endif\n" +
            "#endif\n"
}
