// Stand-in for the tv.athena util SDK (obfuscated name kept: no clear twin in the code): the device language.
package tv.athena.util

import java.util.Locale

object u3518_2 {
    @JvmStatic
    fun 㲏(): String = Locale.getDefault().language
}
