package data.access

/**
 * Runs blocks under one lock.
 */
interface Locking {
    fun runLocked(block: () -> Unit)
}
