// Stand-in for the YY simple-UI library's float-window helpers (com.yy.simpleui.floatwindow): overlay permission result.
package com.yy.simpleui.floatwindow

interface PermissionListener {
    fun onSuccess()
    fun onFail()
}
