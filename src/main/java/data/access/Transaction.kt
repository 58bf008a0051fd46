package data.access

/**
 * A unit of work on the data: begun, committed when it succeeds, always ended.
 */
interface Transaction {
    fun begin()

    fun commit()

    fun end()
}
