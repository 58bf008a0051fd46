/*
 * A mutable pair of two values, with data-class equality and copy.
 */
package app.util

data class ValuePair<A, B>(var first: A, var second: B)
