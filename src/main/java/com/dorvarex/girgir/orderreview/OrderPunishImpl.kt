/*
 * Implements order-review punishments over the girgirRcs server and the feedback service. Each ban
 * query sends one request and, on success, hands the response fields to the caller's lambda. On
 * failure it only logs, so the lambda is never called and callers must not wait on it. Video
 * punish notices live in a LiveData that observers attach to and that resetVideoPunishNotice
 * clears to null. report logs the case and opens customer service on the top activity.
 */
package com.dorvarex.girgir.orderreview

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.GirgirRcs
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** Shows order-review punish notices; no pending notice is kept on this side, so init only logs. */
class OrderPunishImpl : IOrderPunish {

    override fun init() {
        KLog.i("OrderPunish", "init")
    }

    override fun showNoticeDialog(content: String, activity: Activity) {
        // The dialog has only a confirm button and cannot be cancelled. as? passes null when the
        // activity is not a FragmentActivity.
        CommonDialog.Builder().content(content).onlyConfirm(true).cancelable(false).build()
            .show(activity as? FragmentActivity)
    }

    /** A failed query is only logged: no call starts without an answer. */
    override fun queryAVBannedStatus(callback: (code: Int, content: String, level: Int, endTime: Long) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "girgirRcs"
            functionName = "queryAVBannedStatus"
            reqParam = GirgirRcs.QueryAVBannedStatusReq()
        }, object : ProtocolService.CallBack<GirgirRcs.QueryAVBannedStatusResp> {
            override fun get() = GirgirRcs.QueryAVBannedStatusResp()

            override fun onMessageSuccess(response: MessageResponse<GirgirRcs.QueryAVBannedStatusResp>) {
                // The fields reach the callback in the interface's order: code, content, level,
                // endTime.
                response.message.run { callback(code, content, level, endTime) }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.i("OrderPunish", "queryAVBannedStatus failed ${errorCode.code} ${errorCode.message}")
            }
        })
    }

    /**
     * Holds no value until one is set; resetVideoPunishNotice sets null, so observers see that no
     * notice is pending.
     */
    private val videoPunishNotice = androidx.lifecycle.MutableLiveData<VideoPunishNotice?>()

    /** A failed query is only logged: the room stays as it is. */
    override fun queryAllRoomBannedStatus(callback: (result: Int, data: String, banType: Int, status: Int) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "girgirRcs"
            functionName = "queryAllRoomBannedStatus"
            reqParam = GirgirRcs.QueryAllRoomBannedStatusReq()
        }, object : ProtocolService.CallBack<GirgirRcs.QueryAllRoomBannedStatusResp> {
            override fun get() = GirgirRcs.QueryAllRoomBannedStatusResp()

            override fun onMessageSuccess(response: MessageResponse<GirgirRcs.QueryAllRoomBannedStatusResp>) {
                // The response's code and content arrive as the callback's result and data.
                response.message.run { callback(code, content, banType, status) }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.i("OrderPunish", "queryAllRoomBannedStatus failed ${errorCode.code} ${errorCode.message}")
            }
        })
    }

    override fun observerVideoPunishNotice(owner: androidx.lifecycle.LifecycleOwner, observer: androidx.lifecycle.Observer<VideoPunishNotice?>) {
        // Delivery follows the owner's lifecycle, and a new observer gets the current value once
        // one has been set.
        videoPunishNotice.observe(owner, observer)
    }

    override fun resetVideoPunishNotice() {
        videoPunishNotice.value = null
    }

    override fun report(presenterUid: Long?, type: Int, extra: String?, targetUid: Long?) {
        KLog.i("OrderPunishImpl", "report room $presenterUid, type $type, target $targetUid, extra $extra")
        // With no top activity, the report ends after the log line. The uids, type and extra are
        // only logged, not passed on.
        val activity = AppContextHolder.getTopActivity() ?: return
        Axis.getService(IFeedbackLogService::class.java)?.toKefu(activity)
    }
}
