// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the result callback of a request.
package com.yy.mobile.framework.revenuesdk.baseapi;

public interface IResult<T> {
    void onSuccess(T result, PayCallBackBean resultInfo);

    void onFail(int code, String failReason, PayCallBackBean resultInfo);
}
