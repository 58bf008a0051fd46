package tasks

/**
 * A job of the 3D view; a failure goes to its error listener.
 */
class Task(private val work: () -> Unit) {
    interface ErrorListener {
        fun onError(exception: Exception)
    }

    var errorListener: ErrorListener? = null

    fun run() {
        try {
            work()
        } catch (e: Exception) {
            errorListener?.onError(e)
        }
    }
}
