// Stand-in for the YY image picker library (com.yy.imagepicker): where the picker's log lines go.
package com.yy.imagepicker.image.log

interface ILogCallback {
    fun onILogWithD(tag: String?, msg: String?)
    fun onILogWithE(tag: String?, msg: String?)
    fun onILogWithI(tag: String?, msg: String?)
    fun onILogWithV(tag: String?, msg: String?)
    fun onILogWithW(tag: String?, msg: String?)
}
