/*
 * Supplies the GLSL text of a vertex shader that moves each vertex into world space and clip
 * space. It passes the world-space position, the normal and, when tangentFlag is defined, the
 * tangent on to the fragment stage. The text is joined once, when the class is initialized, from
 * literal lines with the shared ShaderChunks pieces spliced in just after main() opens. The #ifdef
 * blocks decide which texture uniforms and varyings exist, so one string serves every combination
 * of flags defined ahead of it at compile time.
 */
package gfx.shader;

import glsl.ShaderChunks;

/**
 * The ShaderChunks pieces sit between the declarations and the world-space code, so they run as
 * statements inside main() and can use any attribute, uniform or varying declared above; placed
 * before the declarations, those names would not yet exist. A fragment shader that reads one of
 * the flagged varyings, such as v_diffuseUV, links only if the same flag is defined for this text
 * too, because the declaration drops out otherwise. The normal matrix is applied without
 * normalizing, so a scaled model gives longer normals in v_normal. The clip position is
 * u_projViewTrans times the same worldPos written to v_position.
 */
public final class BasicVertexShader
{
    /**-------------------------------------------------------------------------
     -
     - Basic vertex shader for diffused textures
     -
     -------------------------------------------------------------------------**/

    public static final String source =
    "#ifdef GL_ES                                                                       \n" +
    "    precision highp float;                                                         \n" +
    "#endif                                                                             \n" +
    "attribute vec3 a_position;                                                         \n" +
    "attribute vec3 a_normal;                                                           \n" +
    "attribute vec3 a_tangent;                                                          \n" +
    "attribute vec2 a_texCoord0;                                                        \n" +
    "attribute vec2 a_texCoord1;                                                        \n" +
    "attribute vec2 a_texCoord2;                                                        \n" +
    "attribute vec2 a_texCoord3;                                                        \n" +
    "attribute vec2 a_texCoord4;                                                        \n" +
    "attribute vec2 a_texCoord5;                                                        \n" +
    "attribute vec2 a_texCoord6;                                                        \n" +
    "attribute vec2 a_texCoord7;                                                        \n" +
    "attribute vec2 a_texCoord8;                                                        \n" +
    "attribute vec2 a_texCoord9;                                                        \n" +
    "uniform mat4 u_worldTrans;                                                         \n" +
    "uniform mat4 u_projViewTrans;                                                      \n" +
    "uniform mat4 u_viewTrans;                                                          \n" +
    "uniform mat4 u_viewWorldTrans;                                                     \n" +
    "uniform mat3 u_normalMatrix;                                                       \n" +
    "#ifdef textureRotationFlag                                                         \n" +
    "   uniform mat3 u_textureRotation;                                         \n" +
    "   uniform float u_tangentRotation;                                        \n" +
    "#endif                                                                     \n" +
    "#ifdef diffuseTextureFlag                                                          \n" +
    "    uniform vec4 u_diffuseUVTransform;                                             \n" +
    "#endif                                                                             \n" +
    "#ifdef specularTextureFlag                                                         \n" +
    "    uniform vec4 u_specularUVTransform;                                            \n" +
    "#endif                                                                             \n" +
    "#ifdef normalTextureFlag                                                           \n" +
    "    uniform vec4 u_normalUVTransform;                                              \n" +
    "#endif                                                                             \n" +
    "#ifdef bumpTextureFlag                                                     \n" +
    "    uniform vec4 u_secondNormalUVTransform;                                \n" +
    "#endif                                                                     \n" +
    "#ifdef alphaMaskFlag                                                               \n" +
    "    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
    "#endif                                                                             \n" +
    "varying vec3 v_position;                      \n" +
    "varying vec3 v_normal;                          \n" +
    "#ifdef tangentFlag                                                                 \n" +
    "    varying vec3 v_tangent;                                                        \n" +
    "#endif                                                                             \n" +
    "#ifdef diffuseTextureFlag                                                          \n" +
    "    varying vec2 v_diffuseUV;                                                      \n" +
    "#endif                                                                             \n" +
    "#ifdef specularTextureFlag                                                         \n" +
    "    varying vec2 v_specularUV;                                                     \n" +
    "#endif                                                                             \n" +
    "#ifdef normalTextureFlag                                                           \n" +
    "    varying vec2 v_normalUV;                                                       \n" +
    "#endif                                                                             \n" +
    "#ifdef bumpTextureFlag                                                     \n" +
    "    varying vec2 v_secondNormalUV;                                                 \n" +
    "#endif                                                                             \n" +
    "#ifdef ambientTextureFlag                                                          \n" +
    "    varying vec2 v_ambientUV;                                                      \n" +
    "#endif                                                                             \n" +
    "#ifdef alphaMaskFlag                                                               \n" +
    "    varying vec2 v_alphaMaskUV;                                                    \n" +
    "#endif                                                                             \n" +
    "void main() {                                                          \n" +

        // shared per-texture code inside main()
        ShaderChunks.DIFFUSE_UV +
        ShaderChunks.SPECULAR_UV +
        ShaderChunks.AMBIENT_UV +
        ShaderChunks.NORMAL_UV +
        ShaderChunks.BUMP_UV +
        ShaderChunks.ALPHA_MASK_UV +
        ShaderChunks.TEXTURE_ROTATION +

    "                                                                       \n" +
    "    // world space position                                            \n" +
    "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);              \n" +
    "    v_position = worldPos.xyz;                                         \n" +
    "                                                                       \n" +
    "    // world space normals                                             \n" +
    "    v_normal = u_normalMatrix * a_normal;                              \n" +
    "    #if defined(tangentFlag)                                           \n" +
    "        v_tangent = u_normalMatrix * a_tangent;                        \n" +
    "    #endif                                                             \n" +
    "                                                                       \n" +
    "    // finish                                                          \n" +
    "    gl_Position = u_projViewTrans * worldPos;                          \n" +
    "    }";
}
