/*
 * Runs blocks under a reentrant lock within one transaction: the outermost call begins it, commits
 * it after the block returns and always ends it; nested calls on the same thread reuse it.
 */
package data.access

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * [Locking] uniformization.
 */
abstract class LockedTransaction : Locking {

    private val lock = ReentrantLock()

    override fun runLocked(block: () -> Unit) {
        this.lock.withLock {
            try {
                if (this.lock.holdCount == 1) {
                    this.transaction!!.begin()
                    depth = 1
                } else depth++
                block()
                if (this.lock.holdCount == 1) {
                    if (depth == 1) this.transaction!!.commit()
                } else depth--
            } finally {
                // Only the outermost call closes the transaction.
                if (this.lock.holdCount == 1) this.transaction!!.end()
            }
        }
    }

    /**
     * Must be set before runLocked runs, since every call dereferences it with !!.
     */
    var transaction: Transaction? = null

    private var depth: Int = 0

}
