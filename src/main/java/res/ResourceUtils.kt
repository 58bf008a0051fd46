/*
 * Reads a fraction resource with its base and parent base both 1.
 */
package res

import android.content.Context
import androidx.annotation.FractionRes

object ResourceUtils {
    @JvmStatic
    fun getFraction(context: Context, @FractionRes id: Int) = context.resources.getFraction(id, 1, 1)
}
