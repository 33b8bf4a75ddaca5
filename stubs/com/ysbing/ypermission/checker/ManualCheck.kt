// Stand-in for the YPermission library (com.ysbing.ypermission.checker):
// brands collects the phone brands the caller registers for manual permission checks.
package com.ysbing.ypermission.checker

object ManualCheck {
    class Brands {
        val brands = LinkedHashSet<String>()

        fun add(group: Array<out String>): Boolean = brands.addAll(group.map { it.uppercase() })
    }

    @JvmField
    val brands = Brands()
}
