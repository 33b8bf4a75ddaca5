// Stand-in for the YY simple-UI library (com.yy.simpleui): where the library's log lines go.
package com.yy.simpleui.log

interface SLogCallback {
    fun onSLogWithD(tag: String?, msg: String?)
    fun onSLogWithE(tag: String?, msg: String?, e: Throwable?)
    fun onSLogWithV(tag: String?, msg: String?)
    fun onSLogWithW(tag: String?, msg: String?)
    fun onSLogWithI(tag: String?, msg: String?)
}
