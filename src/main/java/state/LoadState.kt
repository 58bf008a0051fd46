package state

/**
 * Whether a part of the screen has loaded its value; callbacks check loaded before they act.
 */
open class LoadState<T> {
    var loaded: Boolean = false
}
