/*
 * Sends a protobuf request through ProtocolSender and can show a loading dialog while it is in
 * flight. The caller's callback is wrapped, so the dialog is closed before the caller sees either
 * result. An IllegalArgumentException thrown while showing the dialog or sending is turned into a
 * failure callback plus a toast, so the caller always gets a result.
 */
package com.dorvarex.girgir.service.request

import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtils
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper as LoadingDialog
import com.google.protobuf.nano.MessageNano
import tv.athena.klog.api.KLog
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.IMessageCusRetryCallback
import tv.athena.service.api.ServiceFailResult

/**
 * 统一的协议请求发送管理类
 */
object ProtocolService {

    /**
     * Adds no members, so any IMessageCallback implementation works the same way with sendRequest.
     */
    interface CallBack<T : MessageNano> : IMessageCallback<T>

    abstract class AbstractRetryCallback<T : MessageNano> : IMessageCusRetryCallback<T>

    /**
     * 发送proto请求
     * @param req 请求体
     * @param callBack 回调
     * @param showLoading 是否显示加载提示
     */
    fun <T : MessageNano> sendRequest(req: ProtocolRequest, callBack: IMessageCallback<T>, showLoading: Boolean = false) {
        /**
         * An invalid request is only logged, and sending continues.
         */
        if (!req.isValid()) {
            KLog.e("ProtocolService", "paramerror $req")
        }

        /**
         * The try covers both the dialog show and the send, so an IllegalArgumentException from
         * either one ends up in the catch.
         */
        try {
            if (showLoading) {
                LoadingDialog.show(AppContextHolder.appContext())
            }

            // The wrapper dismisses the loading dialog before forwarding success or failure to
            // callBack.
            ProtocolSender.send(req, object : IMessageCallback<T> {
                // The wrapper returns whatever instance callBack supplies.
                override fun get(): T {
                    return callBack.get()
                }

                override fun onMessageSuccess(response: tv.athena.service.api.MessageResponse<T>) {
                    if (showLoading) {
                        LoadingDialog.dismiss(AppContextHolder.appContext())
                    }
                    callBack.onMessageSuccess(response)
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    if (showLoading) {
                        LoadingDialog.dismiss(AppContextHolder.appContext())
                    }
                    callBack.onMessageFail(errorCode, ex)

                }
            })
        } catch (e: IllegalArgumentException) {
            if (showLoading) {
                LoadingDialog.dismiss(AppContextHolder.appContext())
            }
            // Nothing was sent, yet callBack still gets onMessageFail, with every code field set
            // to 777 and the caught exception.
            callBack.onMessageFail(ServiceFailResult(777, 777, 777, "提交失败！不支持使用特殊字符，请修改后重试~", 777), e)
            // This toast appears regardless of how callBack handles the failure.
            ToastUtils.show("提交失败！不支持使用特殊字符，请修改后重试~")
        }
    }
}
