package common

/**
 * Holds one instance, made by create on first use.
 */
open class SingletonHolder<T>(private val create: () -> T) {
    val instance: T by lazy { create() }
}
