// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the result callback of a request.
package com.yy.mobile.framework.revenuesdk.baseapi

interface IResult<T> {
    fun onSuccess(result: T?, resultInfo: PayCallBackBean?)
    fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?)
}
