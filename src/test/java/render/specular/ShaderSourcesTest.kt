/*
 * Writes the GLSL vertex and fragment sources to a temp directory and runs the external
 * glslangValidator on them. Each file gets a "#version 100" header plus either no #define lines or
 * all the flags. The tests check that each vertex source compiles alone and that each provider's
 * pair for every QualityLevel links. They also check which shared vertex source the default
 * provider picks per level, and that VelvetSpecularProvider rejects a null or missing level with
 * IllegalArgumentException.
 */
package render.specular

import render.Quality.QualityLevel
import gfx.shader.BasicVertexShader
import gfx.shader.LitVertexShader
import gfx.shader.SpecularVertexShader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import java.io.File
import java.nio.file.Files

/**
 * The GLSL sources, checked with Debian's glslangValidator: alone they compile, and each
 * provider's pair links, with no flag and with every flag the sources test.
 */
class ShaderSourcesTest {
    /**
     * These names are written as #define lines, so the shaders' conditional blocks are compiled as
     * well.
     */
    private val flags = listOf(
        "diffuseTextureFlag", "diffuseColorFlag", "specularTextureFlag", "specularColorFlag", "normalTextureFlag",
        "bumpTextureFlag", "ambientTextureFlag", "alphaMaskFlag", "textureRotationFlag", "tangentFlag",
        "emissiveColorFlag", "shininessFlag", "HBMModelFlag", "reflectionTextureFlag", "specularCoeffFlag"
    )
    /**
     * Every test writes into this one directory, and later files with the same name overwrite
     * earlier ones.
     */
    private val dir = Files.createTempDirectory("glsl").toFile()

    private fun file(name: String, source: String, defined: List<String>) = File(dir, name).apply {
        // The #version line must come first in GLSL, so the defines follow it and the source comes
        // last.
        writeText("#version 100\n" + defined.joinToString("") { "#define $it\n" } + source)
    }

    private fun validate(vararg args: String) {
        // Merging stderr into stdout lets one read capture the validator's errors for the failure
        // message.
        val process = ProcessBuilder(listOf("glslangValidator") + args).redirectErrorStream(true).start()
        // The output is read to the end before waitFor, so a full pipe cannot block the process.
        val output = process.inputStream.bufferedReader().readText()
        if (process.waitFor() != 0) fail(output)
    }

    /**
     * Runs the check twice: once with no flags defined and once with all of them.
     */
    private fun eachFlagSet(check: (List<String>) -> Unit) = listOf(emptyList(), flags).forEach(check)

    @Test
    fun theVertexSourcesCompile() {
        eachFlagSet { defined ->
            for ((name, source) in listOf("basic" to BasicVertexShader.source, "lit" to LitVertexShader.source, "specular" to SpecularVertexShader.source)) {
                validate(file("$name.vert", source, defined).path)
            }
        }
    }

    @Test
    fun eachProvidersPairsLink() {
        val default = DefaultSpecularProvider()
        assertSame(BasicVertexShader.source, default.settingsFor(QualityLevel.LOW).vertexShader)
        // assertSame requires the MEDIUM and HIGH levels to hand out the same string object as
        // SpecularVertexShader, not just equal text.
        assertSame(SpecularVertexShader.source, default.settingsFor(QualityLevel.MEDIUM).vertexShader)
        assertSame(SpecularVertexShader.source, default.settingsFor(QualityLevel.HIGH).vertexShader)
        val hbm = HbmSpecularProvider()
        assertEquals(hbm.settingsFor(QualityLevel.HIGH).fragmentShader, hbm.settingsFor(QualityLevel.MEDIUM).fragmentShader)
        assertEquals(hbm.settingsFor(QualityLevel.HIGH).vertexShader, hbm.settingsFor(QualityLevel.MEDIUM).vertexShader)

        eachFlagSet { defined ->
            for (provider in listOf<SpecularProvider>(default, hbm, VelvetSpecularProvider())) {
                for (level in QualityLevel.values()) {
                    val settings = provider.settingsFor(level)
                    // The -l option makes glslangValidator link the two stages into one program,
                    // so mismatched varyings between the vertex and fragment shaders fail here.
                    validate("-l", file("$level.vert", settings.vertexShader, defined).path, file("$level.frag", settings.fragmentShader, defined).path)
                }
            }
        }
    }

    @Test
    fun aMissingLevelIsRefused() {
        val provider = VelvetSpecularProvider()
        // The second case removes HIGH from this provider's map, so asking for a known level with
        // no entry must fail just like null does.
        for (ask in listOf<() -> Unit>({ provider.settingsFor(null) }, { provider.settingsByQuality.remove(QualityLevel.HIGH); provider.settingsFor(QualityLevel.HIGH) })) {
            try {
                ask()
                fail("refused")
            } catch (e: IllegalArgumentException) {
                // Both cases must give a message starting with this exact text, spelling included.
                assertEquals(true, e.message!!.startsWith("Unsuported resolution type : "))
            }
        }
    }
}
