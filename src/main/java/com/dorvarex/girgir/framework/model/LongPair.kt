package com.dorvarex.girgir.framework.model

/** Two numbers that travel together, e.g. a position and a duration. */
data class LongPair<A : Number, B : Number>(val first: A, val second: B)
