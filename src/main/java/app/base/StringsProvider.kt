package app.base

import android.content.Context
import com.talrerel.osmose.core.model.application.ModelApp
import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * A [ModelApp] with no text of its own: every value gives "".
 */
open class StringsProvider(context: Context) : ModelApp {
    override fun text(stringType: Strings): String = ""
}
