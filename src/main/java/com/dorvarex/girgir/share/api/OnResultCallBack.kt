/*
 * Listener with a typed success result, a failure code with an optional message, and onShare.
 */
package com.dorvarex.girgir.share.api

interface OnResultCallBack<T> {
    fun onSuccess(result: T)
    fun onFail(code: Int, msg: String?)
    fun onShare()
}
