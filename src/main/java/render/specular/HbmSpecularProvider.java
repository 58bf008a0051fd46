/*
 * Supplies per-quality ShaderSettings whose fragment stage carries a GLSL specular body: shininess
 * derived from roughness, a clamped environment reflection and a highlight raised to a power of
 * NdH. The constructor fills the EnumMap once and settingsFor only reads it afterwards, returning
 * the stored instance rather than a new one. LOW goes through the basic vertex and simple fragment
 * builders, MEDIUM and HIGH through the full builders. All three levels receive the same GLSL text
 * with an empty first argument.
 */
package render.specular;

import render.Quality.QualityLevel;
import gfx.shader.ShaderBuilder;

import java.util.EnumMap;

public final class HbmSpecularProvider implements SpecularProvider {

	/**
	 * Filled only in the constructor; since the field is public, entries replaced or removed
	 * through it change what later settingsFor calls return.
	 */
	public final EnumMap<QualityLevel, ShaderSettings> settingsByQuality;

	/**
	 * Builds the ShaderBuilder output for all three levels eagerly, so constructing a provider
	 * runs six builder calls up front.
	 */
	public HbmSpecularProvider() {
		settingsByQuality = new EnumMap<>(QualityLevel.class);
		// The GLSL body reads roughness, specular, V, N, NdH and u_specularCoeff and writes
		// specularTerm and alpha, so it compiles only where those names are in scope. Without
		// HBMModelFlag, roughness 0.2 gives shininess 0.8, linShin 0.64 and a reflection weight of
		// 0.64 * 0.64 = 0.4096. The highlight exponent is (1 - 0.8) * 255 = 51; with the flag,
		// shininess is 0.2 and the exponent becomes 204. The reflection is clamped between zero
		// and specular, then halved.
		settingsByQuality.put(QualityLevel.LOW, new ShaderSettings(QualityLevel.LOW, ShaderBuilder.buildBasicVertexShader(), ShaderBuilder.buildSimpleFragmentShader(
				"",
				//@formatter:off
		"    #ifdef HBMModelFlag                                                    \n" + 
		"        float shininess = roughness;                                       \n" + 
		"    #else                                                                  \n" + 
		"        float shininess = 1.0 - roughness;                                 \n" + 
		"    #endif                                                                 \n" + 
		"    float linShin = shininess * shininess;                                 \n" + 
		"    vec4 reflection = 0.5 * clamp(" + 
		"       getReflection(V, N) * (linShin * linShin)," + 
		"       vec4(0.)," + 
		"       specular);                                                          \n" + 
		"    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n" + 
		"        #ifdef specularCoeffFlag                                           \n" + 
		"            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n" + 
		"        #else                                                              \n" + 
		"            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n" + 
		"        #endif                                                             \n" + 
		"        #ifndef alphaMaskFlag                                              \n" + 
		"            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n" + 
		"        #endif                                                             \n" + 
		"    #endif                                                                 \n" + 
		"    specularTerm.rgb += reflection.rgb;                                    \n"
		//@formatter:on
		)));
		// Alpha is lowered to 0.33 times the sum of the highlight's rgb unless alphaMaskFlag is
		// set; an rgb of 0.3 on each channel gives 0.297, so alpha ends at most 0.297. The
		// reflection is added outside the specular-flag block, so specularTerm must already hold a
		// value when neither specularTextureFlag nor specularColorFlag is defined.
		settingsByQuality.put(QualityLevel.MEDIUM, new ShaderSettings(QualityLevel.MEDIUM, ShaderBuilder.buildVertexShader(), ShaderBuilder.buildFragmentShader(
				"",
				//@formatter:off

		"    #ifdef HBMModelFlag                                                    \n" + 
		"        float shininess = roughness;                                       \n" + 
		"    #else                                                                  \n" + 
		"        float shininess = 1.0 - roughness;                                 \n" + 
		"    #endif                                                                 \n" + 
		"    float linShin = shininess * shininess;                                 \n" + 
		"    vec4 reflection = 0.5 * clamp(" + 
		"       getReflection(V, N) * (linShin * linShin)," + 
		"       vec4(0.)," + 
		"       specular);                                                          \n" + 
		"    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n" + 
		"        #ifdef specularCoeffFlag                                           \n" + 
		"            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n" + 
		"        #else                                                              \n" + 
		"            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n" + 
		"        #endif                                                             \n" + 
		"        #ifndef alphaMaskFlag                                              \n" + 
		"            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n" + 
		"        #endif                                                             \n" + 
		"    #endif                                                                 \n" + 
		"    specularTerm.rgb += reflection.rgb;                                    \n"
		//@formatter:on
		)));
		// Same builders and same GLSL text as MEDIUM; the two entries differ here only in the
		// QualityLevel handed to ShaderSettings.
		settingsByQuality.put(QualityLevel.HIGH, new ShaderSettings(QualityLevel.HIGH, ShaderBuilder.buildVertexShader(), ShaderBuilder.buildFragmentShader(
				"",
				//@formatter:off

		"    #ifdef HBMModelFlag                                                    \n" + 
		"        float shininess = roughness;                                       \n" + 
		"    #else                                                                  \n" + 
		"        float shininess = 1.0 - roughness;                                 \n" + 
		"    #endif                                                                 \n" + 
		"    float linShin = shininess * shininess;                                 \n" + 
		"    vec4 reflection = 0.5 * clamp(" + 
		"       getReflection(V, N) * (linShin * linShin)," + 
		"       vec4(0.)," + 
		"       specular);                                                          \n" + 
		"    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n" + 
		"        #ifdef specularCoeffFlag                                           \n" + 
		"            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n" + 
		"        #else                                                              \n" + 
		"            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n" + 
		"        #endif                                                             \n" + 
		"        #ifndef alphaMaskFlag                                              \n" + 
		"            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n" + 
		"        #endif                                                             \n" + 
		"    #endif                                                                 \n" + 
		"    specularTerm.rgb += reflection.rgb;                                    \n"
		//@formatter:on

		)));
	}

	@Override
	public final ShaderSettings settingsFor(final QualityLevel type) {
		// Null and any level missing from the map both fail the containsKey test, so callers get
		// IllegalArgumentException instead of a null ShaderSettings.
		if(!settingsByQuality.containsKey(type))
			throw new IllegalArgumentException("Unsuported resolution type : " + type);
		return settingsByQuality.get(type);
	}

}
