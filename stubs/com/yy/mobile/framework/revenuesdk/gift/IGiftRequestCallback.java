// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the result callback of a gift request.
package com.yy.mobile.framework.revenuesdk.gift;

public interface IGiftRequestCallback<T> {
    void onSuccess(T result);

    void onFail(int failCode, String failReason);
}
