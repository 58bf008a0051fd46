package app.services

import android.content.Context

internal class ServicesFactory private constructor() :
    (Context) -> DefaultServices {
    /**
     * invoke builds a new DefaultServices on every call.
     */
    override fun invoke(context: Context) = DefaultServices(context)

    companion object {
        val FACTORY = ServicesFactory()
    }
}
