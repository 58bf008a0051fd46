package com.talrerel.osmose.core.model.application

import com.talrerel.osmose.core.model.enums.application.Strings
import java.util.EnumMap

/**
 * The app's model: the texts it holds, such as the current user's mail once signed in, over the
 * texts of its [ModelApp].
 */
class Model private constructor() {
    private val texts = EnumMap<Strings, String>(Strings::class.java)

    var modelApp: ModelApp? = null

    var fileApp: FileApp? = null

    fun text(type: Strings): String = texts[type] ?: modelApp?.text(type).orEmpty()

    fun setText(type: Strings, value: String?) {
        if (value == null) texts.remove(type) else texts[type] = value
    }

    companion object {
        private val instance = Model()

        @JvmStatic
        fun instance(): Model = instance

        @JvmStatic
        fun files(): FileApp = instance.fileApp!!
    }
}
