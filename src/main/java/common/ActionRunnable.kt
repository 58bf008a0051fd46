package common

/**
 * Runs action when posted. origin tells which caller posted it.
 */
class ActionRunnable(private val action: () -> Unit, val origin: Int) : Runnable {
    override fun run() {
        action()
    }
}
