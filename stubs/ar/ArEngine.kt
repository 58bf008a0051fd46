// Stand-in for the AR engine, which needs a camera and an AR device service this host lacks: it
// completes each action at once, and never tells ArGuidance.listener anything.
package ar

object ArEngine {
    fun perform(callback: ArActionCallback) {
        callback.onComplete()
    }
}
