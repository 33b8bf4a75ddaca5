/*
 * Helpers for the video chat. One unpacks pay-phone data nested in an invite's extend JSON. The
 * others send analytics events through IHiido, built from the current user's gender and the link
 * data source's call type or link status.
 */
package com.duowan.voice.videochat.util

import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.event.PayPhoneExtend
import com.duowan.voice.videochat.event.VCInviteExtendData
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.link.LinkStatus
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import org.json.JSONObject
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

object VideoChatUtil {

    /**
     * Parses in three layers: the extend string into VCInviteExtendData, its bzServerExtend string
     * into a JSONObject, and that object's payPhoneExtend string into PayPhoneExtend. Any
     * exception is logged and yields a PayPhoneExtend with zeros and a default CostStandard. For
     * example, a missing payPhoneExtend key makes getString throw and leads to that default.
     */
    fun parsePayPhoneExtend2(extend: String): PayPhoneExtend {
        return try {
            val inviteExtendData =
                JsonUtils.parseJsonObject(extend, VCInviteExtendData::class.java)
            val bzServerExtend = JSONObject(inviteExtendData.bzServerExtend)
            val data = JsonUtils.parseJsonObject(
                bzServerExtend.getString("payPhoneExtend"),
                PayPhoneExtend::class.java
            )
            data
        } catch (e: Exception) {
            KLog.e("VideoChatUtil", "parsePayPhoneExtend() error: " + e.message)
            PayPhoneExtend(0, 0, LpfExtbzPayphone.CostStandard())
        }
    }

    fun reportChatTypeEvent() {
        val userService = Axis.getService(IUserService::class.java)
        // Gender falls back to 0 when the user service or the current user info is missing.
        val isMale = userService?.currentUserInfo?.gender ?: 0
        val chatType = DataSourceManager.getDataSource(ILinkDS::class.java)?.currentChatType
        // Only AUDIO maps to 1. Any other type, including null when ILinkDS is absent, maps to 2.
        val realCallType:Int = if (chatType == ChatType.AUDIO) 1 else  2
        Axis.getService(IHiido::class.java)?.sendEvent("30601","0002",isMale.toString(),"$realCallType")
    }


    /**
     * 上报事件 0003：性别、通话类型、busy 以及当前是否处于连线中
     */
    fun reportLinkStatusEvent(busy:Int) {
        val userService = Axis.getService(IUserService::class.java)
        val isMale = userService?.currentUserInfo?.gender ?: 0
        val chatType = DataSourceManager.getDataSource(ILinkDS::class.java)?.currentChatType
        val callType:Int = if (chatType == ChatType.AUDIO) 1 else  2
        // This value reflects link status rather than call type: 2 while LIVING, and 1 for any
        // other or missing status.
        val realCallType:Int = if (LinkStatus.LIVING == DataSourceManager.getDataSource(ILinkDS::class.java)?.linkStatusLiveData?.value) 2 else  1
        Axis.getService(IHiido::class.java)?.sendEvent("30601","0003",isMale.toString(), "$callType","$busy","$realCallType")
    }

    fun reportExitEvent(exitType:Int) {
        val userService = Axis.getService(IUserService::class.java)
        val isMale = userService?.currentUserInfo?.gender ?: 0
        val realCallType:Int = if (LinkStatus.LIVING == DataSourceManager.getDataSource(ILinkDS::class.java)?.linkStatusLiveData?.value) 2 else  1
        Axis.getService(IHiido::class.java)?.sendEvent("30601","0005",isMale.toString(), "$exitType","$realCallType")
    }
}
