// Stand-in for the YPermission library (com.ysbing.ypermission.checker), under the obfuscated names the code uses:
// 㲏 collects the phone brands the caller registers for manual permission checks.
package com.ysbing.ypermission.checker

object u16d4 {
    class Brands {
        val brands = LinkedHashSet<String>()

        fun add(group: Array<out String>): Boolean = brands.addAll(group.map { it.uppercase() })
    }

    @JvmField
    val 㲏 = Brands()
}
