/*
 * Builds one ShaderSettings per quality level in the constructor and returns them by level through
 * settingsFor. LOW uses the basic vertex and simple fragment builders, MEDIUM and HIGH the full
 * builders, each fragment call taking two empty strings.
 */
package render.specular;

import render.Quality.QualityLevel;
import gfx.shader.ShaderBuilder;

import java.util.EnumMap;

public final class DefaultSpecularProvider implements SpecularProvider {

	public final EnumMap<QualityLevel, ShaderSettings> settingsByQuality;

	public DefaultSpecularProvider() {
		settingsByQuality = new EnumMap<>(QualityLevel.class);
		settingsByQuality.put(QualityLevel.LOW, new ShaderSettings(QualityLevel.LOW, ShaderBuilder.buildBasicVertexShader(), ShaderBuilder.buildSimpleFragmentShader(
				"",
	""
	)));
	settingsByQuality.put(QualityLevel.MEDIUM, new ShaderSettings(QualityLevel.MEDIUM, ShaderBuilder.buildVertexShader(), ShaderBuilder.buildFragmentShader(
				"",
	""
	)));
	settingsByQuality.put(QualityLevel.HIGH, new ShaderSettings(QualityLevel.HIGH, ShaderBuilder.buildVertexShader(), ShaderBuilder.buildFragmentShader(
			"",
	""
	)));
	}

	@Override
	public final ShaderSettings settingsFor(final QualityLevel type) {
		// EnumMap.containsKey is false for null, so a null level, or any level the constructor did
		// not put, ends in IllegalArgumentException rather than a null result.
		if(!settingsByQuality.containsKey(type))
			throw new IllegalArgumentException("Unsuported resolution type : " + type);
		return settingsByQuality.get(type);
	}
}
