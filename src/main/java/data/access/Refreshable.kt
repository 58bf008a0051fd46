package data.access

/**
 * Anything that can be refreshed.
 */
interface Refreshable {
    /** Force a refresh on element. */
    fun refresh()
}
