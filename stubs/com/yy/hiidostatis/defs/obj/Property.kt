// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis): the key/value extras of one event.
package com.yy.hiidostatis.defs.obj

class Property {
    val params = LinkedHashMap<String, String?>()

    fun putString(key: String, value: String?) {
        params[key] = value
    }

    override fun toString(): String = params.toString()
}
