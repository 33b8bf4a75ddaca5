// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): the state of one (or several combined)
// permission(s).
package com.tbruyelle.rxpermissions2

data class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false
)
