// Stand-in for the tv.athena util SDK: emptiness checks for strings, collections, maps and arrays.
package tv.athena.util

object FP {
    @JvmStatic
    fun isEmpty(value: Any?): Boolean = when (value) {
        null -> true
        is CharSequence -> value.isEmpty()
        is Collection<*> -> value.isEmpty()
        is Map<*, *> -> value.isEmpty()
        is Array<*> -> value.isEmpty()
        else -> false
    }

    @JvmStatic
    fun notEmpty(value: Any?): Boolean = !isEmpty(value)
}
