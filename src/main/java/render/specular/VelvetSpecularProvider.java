/*
 * Supplies per-quality ShaderSettings for a velvet-style specular model, passing GLSL helper
 * functions and a specular body to ShaderBuilder. The helpers compute a fifth-power Fresnel blend,
 * a distribution term that rises as NdH falls, and a geometry term. The body combines them with a
 * clamped, roughness-weighted reflection. The constructor fills the EnumMap once, and settingsFor
 * only looks entries up. LOW uses the basic vertex and simple fragment builders, MEDIUM and HIGH
 * the full builders, and all three get identical GLSL text. Unlike the other providers shown, this
 * body never writes alpha.
 */
package render.specular;

import render.Quality.QualityLevel;
import gfx.shader.ShaderBuilder;

import java.util.EnumMap;

public final class VelvetSpecularProvider implements SpecularProvider {

	/**
	 * Written only in the constructor; being public, it can be altered from outside, and
	 * settingsFor reflects any such change.
	 */
	public final EnumMap<QualityLevel, ShaderSettings> settingsByQuality;

	/**
	 * Each level gets its own copy of the helper source and the specular body, so an edit to the
	 * GLSL has to be made in all three put calls to keep the levels matching.
	 */
	public VelvetSpecularProvider() {
		settingsByQuality = new EnumMap<>(QualityLevel.class);
		// Fresnel_Schlick squares (1 - u), then multiplies by itself and (1 - u) again, giving (1
		// - u) to the fifth. For u = 0.5 that is 0.03125, so f0 = 0.04 with f90 = 1.0 yields 0.04
		// + 0.96 * 0.03125 = 0.07. DistributionTerm_Charlie divides by roughness, so roughness
		// must be nonzero. With roughness 0.5 and ndoth 1, invR is 2, sin2h is 0.09, and the
		// result is 4 * 0.09 / 3.14, about 0.115.
		settingsByQuality.put(QualityLevel.LOW, new ShaderSettings(QualityLevel.LOW, ShaderBuilder.buildBasicVertexShader(), ShaderBuilder.buildSimpleFragmentShader(
				//GLSL helper functions
				//@formatter:off
	"vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" + 
	"    float p = (1. - u) * (1. - u);                                                 \n" + 
	"    p *= p * (1. - u);                                                             \n" + 
	"    return f0 + ( f90 - f0 ) * p;                                                  \n" + 
	"}                                                                                  \n" + 
	"float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" + 
	"    float invR = 1. / roughness;                                                   \n" + 
	"    float cos2h = ndoth * ndoth;                                                   \n" + 
	"    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" + 
	"    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" + 
	"}                                                                                  \n" + 
	"float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" + 
	"    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" + 
	"}                                                                                  \n"
		,
				//@formatter:on
				//GLSL specular computation
				//@formatter:off
	
	"  //Maybe we can use the 0.5 as a parameters one day                               \n"+
	"    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n"+
	"    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n"+
	"    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n"+
	"        float D         = DistributionTerm_Charlie(roughness, NdH);                \n"+
	"        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n"+
	"        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n"+
	"        #ifdef specularCoeffFlag                                                   \n"+
	"            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n"+
	"        #else                                                                      \n"+
	"            specularTerm.rgb   = F * D * G * 3.14;                                 \n"+
	"        #endif                                                                     \n"+
	"    #endif                                                                         \n"+
	"    specularTerm.rgb += reflection.rgb;                                            \n"
	)));
	// GeometryTerm_Ashikhmin uses ndotl + ndotv - ndotl * ndotv, which equals 1 - (1 - ndotl)(1 -
	// ndotv) and so stays between 0 and 1 for inputs in that range. The added 0.05 keeps the
	// divisor at least 0.05, so both inputs at 0 give 20 and both at 1 give 1 / 4.05, about 0.247.
	// In the body, velvSpecular is sqrt(0.25 * specular^2.2): specular 1 gives 0.5, and specular
	// 0.5 gives sqrt(0.25 * 0.2176), about 0.233.
	settingsByQuality.put(QualityLevel.MEDIUM, new ShaderSettings(QualityLevel.MEDIUM, ShaderBuilder.buildVertexShader(), ShaderBuilder.buildFragmentShader(
			//GLSL helper functions
			//@formatter:off
"vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" + 
"    float p = (1. - u) * (1. - u);                                                 \n" + 
"    p *= p * (1. - u);                                                             \n" + 
"    return f0 + ( f90 - f0 ) * p;                                                  \n" + 
"}                                                                                  \n" + 
"float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" + 
"    float invR = 1. / roughness;                                                   \n" + 
"    float cos2h = ndoth * ndoth;                                                   \n" + 
"    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" + 
"    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" + 
"}                                                                                  \n" + 
"float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" + 
"    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" + 
"}                                                                                  \n"
,
			//@formatter:on
			//GLSL specular computation
			//@formatter:off

"  //Maybe we can use the 0.5 as a parameters one day                               \n"+
"    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n"+
"    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n"+
"    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n"+
"        float D         = DistributionTerm_Charlie(roughness, NdH);                \n"+
"        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n"+
"        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n"+
"        #ifdef specularCoeffFlag                                                   \n"+
"            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n"+
"        #else                                                                      \n"+
"            specularTerm.rgb   = F * D * G * 3.14;                                 \n"+
"        #endif                                                                     \n"+
"    #endif                                                                         \n"+
"    specularTerm.rgb += reflection.rgb;                                            \n"
)));
	// The reflection scales getReflection by 1 - linRou squared, clamps it to between zero and
	// velvSpecular, and halves it. It is added after the flag block, so without
	// specularTextureFlag or specularColorFlag only the reflection is added to the existing
	// specularTerm. MEDIUM and HIGH differ here only in the QualityLevel given to ShaderSettings.
	settingsByQuality.put(QualityLevel.HIGH, new ShaderSettings(QualityLevel.HIGH, ShaderBuilder.buildVertexShader(), ShaderBuilder.buildFragmentShader(
			//GLSL helper functions
			//@formatter:off
"vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" + 
"    float p = (1. - u) * (1. - u);                                                 \n" + 
"    p *= p * (1. - u);                                                             \n" + 
"    return f0 + ( f90 - f0 ) * p;                                                  \n" + 
"}                                                                                  \n" + 
"float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" + 
"    float invR = 1. / roughness;                                                   \n" + 
"    float cos2h = ndoth * ndoth;                                                   \n" + 
"    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" + 
"    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" + 
"}                                                                                  \n" + 
"float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" + 
"    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" + 
"}                                                                                  \n"
,
			//@formatter:on
			//GLSL specular computation
			//@formatter:off
"  //Maybe we can use the 0.5 as a parameters one day                               \n"+
"    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n"+
"    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n"+
"    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n"+
"        float D         = DistributionTerm_Charlie(roughness, NdH);                \n"+
"        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n"+
"        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n"+
"        #ifdef specularCoeffFlag                                                   \n"+
"            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n"+
"        #else                                                                      \n"+
"            specularTerm.rgb   = F * D * G * 3.14;                                 \n"+
"        #endif                                                                     \n"+
"    #endif                                                                         \n"+
"    specularTerm.rgb += reflection.rgb;                                            \n"
)));
	}

	/**
	 * Returns the ShaderSettings instance the constructor stored for the level, not a copy, so
	 * every caller asking for the same level shares one object.
	 */
	@Override
	public final ShaderSettings settingsFor(final QualityLevel type) {
		// A null level makes EnumMap.containsKey return false, so null and unmapped levels both
		// raise IllegalArgumentException here.
		if(!settingsByQuality.containsKey(type))
			throw new IllegalArgumentException("Unsuported resolution type : " + type);
		return settingsByQuality.get(type);
	}

}
