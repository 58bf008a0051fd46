package app.appcontext

import android.content.Context

/**
 * The application context, registered when the services start.
 */
object AppContextRegistry {
    var registration: Registration? = null

    class Registration(val context: Context)
}
