/*
 * Supplies GLSL text for a vertex shader that combines both of its siblings' jobs. It passes the
 * world-space position, the normal and, with tangentFlag, the tangent to the fragment stage, and
 * it also computes a per-vertex light color. The fresnel weight rides in the alpha channel of
 * v_lightColor instead of a separate varying, so it is read from .a. The text is joined at class
 * initialization from literal lines with all ShaderChunks UV pieces, normal and bump included,
 * spliced in at the start of main(). The #ifdef blocks pick which uniforms and varyings exist.
 */
package gfx.shader;

import glsl.ShaderChunks;

/**
 * The light and fresnel terms use v_normal exactly as the normal matrix leaves it, with no
 * normalize, so they track the lit shader's values only when that matrix keeps lengths. A uniform
 * scale of 2 turns an upward face's 0.875 into (2 + 2.5) * 0.25 = 1.125. The normal assignment
 * comes first because the light line reads v_normal. Alpha is set to 0.0 before the reflection
 * block, so without reflectionTextureFlag the fresnel slot holds zero. With that flag it holds the
 * clamped cosine toward the camera, scaled by 1 - u_shininess when both HBMModelFlag and
 * shininessFlag are defined.
 */
public final class SpecularVertexShader
{
    /**-------------------------------------------------------------------------
     -
     - Vertex shader with per-vertex lighting and a fresnel term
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
    "#ifdef emissiveColorFlag                                                           \n" +
    "    uniform vec4 u_emissiveColor;                                                  \n" +
    "#endif                                                                             \n" +
    "#ifdef specularColorFlag                                                           \n" +
    "    uniform vec4 u_specularColor;                                                  \n" +
    "#endif                                                                             \n" +
    "#ifdef shininessFlag                                                               \n" +
    "    uniform float u_shininess;                                                     \n" +
    "#endif                                                                             \n" +
    "uniform vec4 u_cameraPosition;          \n" +
    "uniform vec3 u_cameraDirection;        \n" +
    "uniform vec3 u_cameraUp;                      \n" +
    "uniform vec3 u_cameraRight;                \n" +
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
    "varying vec4 v_lightColor;                                                 \n" +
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
    "void main(){                                                               \n" +

        // shared per-texture code inside main()
        ShaderChunks.DIFFUSE_UV +
        ShaderChunks.SPECULAR_UV +
        ShaderChunks.AMBIENT_UV +
        ShaderChunks.NORMAL_UV +
        ShaderChunks.BUMP_UV +
        ShaderChunks.ALPHA_MASK_UV +
        ShaderChunks.TEXTURE_ROTATION +

    "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n" + // World
    "    v_position = worldPos.xyz;                                             \n" +
    "    v_normal = u_normalMatrix * a_normal;                                  \n" + // Norm
    "    #if defined(tangentFlag)                                               \n" +
    "        v_tangent = u_normalMatrix * a_tangent;                            \n" + // Tang
    "    #endif                                                                 \n" +
    "    float light = (dot(v_normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;       \n" + // Light
    "    vec3 lightColor = vec3(light, light, light);                           \n" + // RGB
    "    #ifdef emissiveColorFlag                                               \n" + // Flag
    "        lightColor += u_emissiveColor.xyz;                                 \n" + // Emiss
    "    #endif                                                                 \n" + // Flag
    "    v_lightColor.rgb = max(lightColor, 0.0);                               \n" + // L_out
    "    v_lightColor.a = 0.0;                                                  \n" + // L_out
    "    #ifdef reflectionTextureFlag                                           \n" + // Map
    "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n" + // Cam
    "        float fresnel = max(0.0, dot(camDir, v_normal));                   \n" + // Fres
    "        #if defined(HBMModelFlag) && defined(shininessFlag)                \n" + // Flag
    "            fresnel *= (1.0 - u_shininess);                                \n" +
    "        #endif                                                             \n" + // Flag
    "        v_lightColor.a = fresnel;                                          \n" + // Fres
    "    #endif                                                                 \n" + // Map
    "    gl_Position = u_projViewTrans * worldPos;                              \n" + // Finish
    "}                                                                          \n";
}
