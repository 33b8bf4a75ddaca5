// Stand-in for the tv.athena util SDK: MD5 hex signature of a string.
package tv.athena.util.hash

import java.security.MessageDigest

object HashUtil {
    @JvmStatic
    fun sign(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
