package app.collections

/**
 * A list read and written by index.
 */
abstract class ListBase<T>(items: List<T>?) : Iterable<T> {
    abstract fun size(): Int

    abstract operator fun get(index: Int): T?

    abstract operator fun set(index: Int, value: T)
}

/**
 * An iterator over nothing.
 */
class EmptyIterator : Iterator<Nothing> {
    override fun hasNext() = false

    override fun next(): Nothing = throw NoSuchElementException()
}
