package com.dorvarex.girgir.service.request

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.klog.api.KLog

/**
 * Resumes a suspended request with its result: the value on success, null on failure.
 */
class RequestCallback<T>(private val cont: CancellableContinuation<T?>) {

    fun onSuccess(result: T?) {
        if (cont.isActive) cont.resume(result)
    }

    fun onFail(code: Int, reason: String?) {
        KLog.i("RequestCallback", "request fail code=$code reason=$reason")
        if (cont.isActive) cont.resume(null)
    }
}
