package app.startup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import com.talrerel.osmose.android.pergosolar.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import prefs.Preferences
import storage.AppStorage
import java.io.File
import java.io.IOException
import java.math.BigDecimal

object FontUtils {
    /*
     * Cache of all typefaces obtained through getTypeface()
     */
    val typefaceCache = HashMap<String, Typeface>()

    /**
     * Copies the asset again on every call, overwriting any earlier copy. Returns null when the
     * directory cannot be created or the copy throws IOException.
     */
    fun cacheAsset(context: Context, assetName: String): File? {
        val cacheDir = File(AppStorage.baseDir(context), "assets")
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null
        }
        val cachedFile = File(cacheDir, assetName)
        cachedFile.parentFile?.mkdirs()
        return try {
            context.assets.open(assetName).use { input -> cachedFile.outputStream().use { input.copyTo(it) } }
            if (cachedFile.exists()) cachedFile else null
        } catch (err: IOException) {
            null
        }
    }

    @SuppressLint("NewApi")
    @ColorInt
    fun getColorCompat(context: Context, colorRes: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        context.getColor(colorRes)
    } else {
        context.resources.getColor(colorRes)
    }

    /**
     * Return the Typeface found on the parsed attribute from a view.
     * Will return the default typeface if none is found.
     *
     * @param context     application context
     * @param attrs       attributes holding a typeface identifier
     * @param defaultFont identifier for the default typeface
     * @return Typeface
     */
    fun getTypefaceFromAttrs(
        context: Context, attrs: AttributeSet?,
        defaultFont: String?
    ): Typeface? {
        var fontPath = defaultFont
        if (attrs != null) {
            // Load custom attributes
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.View)
            // A missing attribute falls back to defaultFont. The typed array must be recycled
            // after reading.
            fontPath = typedArray.getString(R.styleable.View_customFont) ?: defaultFont
            typedArray.recycle()
        }
        return getTypeface(context, fontPath)
    }

    /**
     * Return the Typeface found in the assets directory.
     * Will use the cached version if already existing.
     *
     * @param context  application context
     * @param fontPath path to the font
     * @return Typeface
     */
    fun getTypeface(context: Context, fontPath: String?): Typeface? {
        // A null or empty path returns null, not a default typeface.
        if (fontPath == null || fontPath.isNullOrEmpty()) {
            return null
        }
        // Each path is loaded from assets once, and later calls return the same Typeface instance.
        val cached = typefaceCache[fontPath]
        if (cached != null) {
            return cached
        }
        val typeface = Typeface.createFromAsset(context.assets, "fonts/" + fontPath)
        typefaceCache[fontPath] = typeface
        return typeface
    }

    val memoryClassScale: Float

    /**
     * The maximum heap is measured in MiB. Example: 16 gives 0.6, 20 gives 0.8, and 256 gives 1.
     */
    init {
        val memory =
            (Runtime.getRuntime().maxMemory() / 1024L / 1024L).toInt()
        memoryClassScale = when {
            memory <= 16 -> 0.6f
            memory <= 24 -> 0.8f
            else -> 1f
        }
    }

    /**
     * Set text view's text from resource id (or empty if id is 0).
     */
    fun setTextFromRawResource(textView: TextView, @RawRes textResId: Int) {
        // The text is cleared at once. The read happens on the calling thread, and the text is
        // applied later through post. An id of 0 leaves the text empty.
        textView.text = ""
        if (textResId != 0) {
            textView.resources.openRawResource(textResId).use {
                val text = it.bufferedReader().readText()
                textView.post { textView.text = text }
            }
        }
    }

    /**
     * A null coefficient removes the key. Values are stored as Float, so BigDecimal precision is
     * lost. commit writes synchronously before listeners are notified.
     */
    fun saveCoefficient(context: Context, catalog: Catalog, coefficient: BigDecimal?) {
        val key = Preferences.catalogKey(catalog, "CATALOG_PRICE_COEFFICIENT")
        val value = coefficient?.toFloat()
        Preferences.prepare(context, key)
        Preferences.preferences.edit().run {
            if (value != null) {
                putFloat(key, value)
            } else {
                remove(key)
            }
            commit()
        }
        Preferences.changes.notifyChanged(key)
    }
}
