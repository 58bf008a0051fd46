package app.util

data class ValuePair<A, B>(val first: A, val second: B)
