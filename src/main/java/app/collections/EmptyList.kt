/*
 * Models a list that never holds elements: size is zero, every read returns null, every write
 * throws, and one shared instance is exposed as EMPTY.
 */
package app.collections

/**
 * An empty list singleton.
 */
class EmptyList : ListBase<Nothing>(null) {
    final override fun size(): Int {
        return 0
    }

    override operator fun set(index: Int, value: Nothing) {
        throw IllegalStateException()
    }

    /**
     * Any index, including a negative one, returns null; there is no bounds check here.
     */
    override operator fun get(index: Int): Nothing? {
        return null
    }

    final override fun iterator(): Iterator<Nothing> {
        return EmptyIterator()
    }

    companion object {
        @JvmField
        val EMPTY: EmptyList = EmptyList()
    }
}
