/*
 * Runs the wrapped callback only if the load state reports loaded when invoked, otherwise does
 * nothing.
 */
package app.startup

import state.LoadState

class ConditionalCallback(
    private val loadState: LoadState<*>,
    private val onLoaded: Function0<Unit>
) :
    Function0<Unit> {
    override fun invoke() {
        if (loadState.loaded) {
            onLoaded.invoke()
        }
    }
}
