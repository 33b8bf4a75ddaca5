// Stand-in for the duowan "kinds" AB-test SDK (com.duowan.mobile.main.kinds): where the wrappers read the value the AB test
// assigned to a feature key (null when the user is in no group).
package com.duowan.mobile.main.kinds

fun interface KindStorage {
    fun getValue(key: String): String?
}
