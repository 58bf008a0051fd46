/*
 * Tests cover small helpers: the ordering of CatalogAccess, the EmptyList singleton, a callback
 * gated by a LoadState, two error forwarders, and ErrorSink, which shows an error in a snackbar.
 * Only the ErrorSink test builds an activity; the rest call the helpers directly and record what
 * their lambdas receive.
 */
package app.startup

import android.os.Looper
import android.widget.TextView
import app.collections.EmptyList
import catalog.CatalogAccess
import com.talrerel.osmose.android.activities.BookmarksActivity
import com.talrerel.osmose.android.pergosolar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.LoadState

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    @Test
    fun catalogAccessesSortByNameThenUser() {
        // Sorting orders by name and then by user id; the photo plays no part, since the two "A"
        // entries are ordered by user alone.
        val sorted = listOf(
            CatalogAccess("B", null, "u1"),
            CatalogAccess("A", "photo", "u2"),
            CatalogAccess("A", null, "u1")
        ).sorted()
        assertEquals(listOf("A" to "u1", "A" to "u2", "B" to "u1"), sorted.map { it.name to it.userId })
    }

    @Test
    fun theEmptyListHoldsNothing() {
        // Every index, including a negative one, gives null rather than throwing.
        val empty = EmptyList.EMPTY
        assertEquals(0, empty.size())
        assertNull(empty[3])
        assertNull(empty[-1])
        assertFalse(empty.iterator().hasNext())
    }

    @Test
    fun callbacksRunOrForwardAsTheySay() {
        val state = LoadState<Unit>()
        var runs = 0
        // The callback is called once before loaded is set and once after, and the block must run
        // for exactly one of those calls.
        val callback = ConditionalCallback(state) { runs++ }
        callback()
        state.loaded = true
        callback()
        assertEquals(1, runs)

        val error = IllegalStateException("lost")
        val received = ArrayList<Throwable>()
        // Both forwarders must pass on the very same throwable instance, not a copy or a wrapper.
        ErrorNotifier { received.add(it) }(error)
        ErrorReporter { received.add(it) }(error)
        assertEquals(2, received.size)
        received.forEach { assertSame(error, it) }
    }

    @Test
    fun errorSinkShowsTheMessageOrTheGenericText() {
        val activity = Robolectric.buildActivity(BookmarksActivity::class.java).setup().get()
        // Idles so the posted snackbar is attached before its text is read.
        fun shown(error: Throwable): String {
            ErrorSink(activity)(error)
            shadowOf(Looper.getMainLooper()).idle()
            return activity.findViewById<TextView>(R.id.snackbar_text).text.toString()
        }
        assertEquals("Tags unavailable", shown(IllegalStateException("Tags unavailable")))
        // An exception with no message falls back to the error_generic string.
        assertEquals(activity.getString(R.string.error_generic), shown(IllegalStateException()))
    }
}
