// Stand-in for the tv.athena util SDK: the same preference store as tv.athena.util.pref.CommonPref.
package tv.athena.util

import tv.athena.util.pref.CommonPref
import tv.athena.util.pref.SharedPref

object PrefProvider {
    @JvmStatic
    fun getPref(): SharedPref = CommonPref.instance()
}
