/*
 * Exposes the load state's loaded flag as a function, read again on each call.
 */
package app.startup

import state.LoadState

class LoadedFlagGetter(private val loadState: LoadState<*>) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return loadState.loaded
    }
}
