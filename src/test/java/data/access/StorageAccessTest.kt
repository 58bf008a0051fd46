/*
 * Checks, under Robolectric, that the started app exposes its storages as shared single instances,
 * and how LockedTransaction.runLocked drives the underlying Transaction. RecordingTransaction
 * swaps in a Transaction that logs begin, commit and end. The tests then check nesting and
 * failures through that log.
 */
package data.access

import database.storage.BookmarkStorage
import database.store.CacheStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageAccessTest {
    /**
     * Replaces the transaction field of LockedTransaction at construction, so every runLocked call
     * leaves its begin, commit and end steps in calls.
     */
    private class RecordingTransaction : LockedTransaction() {
        val calls = ArrayList<String>()

        init {
            transaction = object : Transaction {
                override fun begin() {
                    calls.add("begin")
                }

                override fun commit() {
                    calls.add("commit")
                }

                override fun end() {
                    calls.add("end")
                }
            }
        }
    }

    @Test
    fun theStartedAppHoldsItsStorages() {
        assertTrue(StorageHolder.bookmarks is BookmarkStorage)
        assertSame(StorageHolder.bookmarks, StorageHolder.bookmarks)
        // The companies storage must be the very object the cache service returns for the
        // COMPANIES type.
        assertSame(AppServices.cache.getCache(CacheStore.CacheType.COMPANIES), StorageHolder.companies)
        assertSame(AppServices.cache, StorageHolder.cache)
    }

    @Test
    fun nestedCallsJoinTheOutermostTransaction() {
        val locked = RecordingTransaction()
        // Only the outermost call begins, commits and ends; the two inner calls add nothing.
        locked.runLocked { locked.runLocked { locked.runLocked {} } }
        assertEquals(listOf("begin", "commit", "end"), locked.calls)
    }

    @Test
    fun aFailureEndsWithoutCommit() {
        val locked = RecordingTransaction()
        val failure = IllegalStateException("write failed")
        try {
            // runLocked rethrows the same exception object after ending the transaction.
            locked.runLocked { throw failure }
        } catch (e: IllegalStateException) {
            assertSame(failure, e)
        }
        assertEquals(listOf("begin", "end"), locked.calls)

        val nested = RecordingTransaction()
        nested.runLocked {
            try {
                // An inner failure stops the outer call from committing, even though the outer
                // block catches the exception and returns normally.
                nested.runLocked { throw failure }
            } catch (e: IllegalStateException) {
            }
        }
        assertEquals(listOf("begin", "end"), nested.calls)
    }
}
