/*
 * Dispatches one server unicast to the open chat screen. The event's serverName and funcName pick
 * a branch, which parses the payload from event.message and acts only when the notice concerns
 * this chat's target uid. A branch then pushes the parsed data into the view model's LiveData and
 * may send local system or text messages through IMDataRepository. The flipped-chat, mission,
 * intimacy and couples branches run only when the FLIPPED_CHAT_OPEN config equals 1, while the
 * guard-status branch always runs. Because LiveData values are set directly, invoke must run on
 * the main thread.
 */
package com.dorvarex.girgir.im.ui.chat

import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.revenue.api.gift.IMGiftSvgaInfo
import com.yy.spf.proto.nano.SpfMission
import tv.athena.auth.api.AuthHelper
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Unicast

internal class OpenFlippedChatNoticeLambda(
    private val model: ChatBusinessViewModel,
    private val event: Unicast,
) : () -> Unit {
    override fun invoke() {
        // Only the exact value 1 enables the four branches below. Any other value skips them, but
        // the guard branch further down still runs.
        val flippedChatOpen = AppConfigV2.getInt(AppConfigKey.FLIPPED_CHAT_OPEN)
        if (flippedChatOpen == 1) {
            if (event.serverName == "findYouPrivilege" &&
                event.funcName == "openFlippedChatNotice") {
                KLog.i("ChatBusinessViewModel", "openFlippedChatNotice")
                val rsp = FindYouPrivilege.OpenFlippedChatNotice.parseFrom(event.message)
                if (rsp != null) {
                    KLog.i("ChatBusinessViewModel", "openFlippedChatNotice $rsp")

                    // The notice is accepted if its target matches either the view model's uid or
                    // the loaded user info's uid.
                    if (rsp.flippedChat?.targetUid == model.uid() || rsp.flippedChat?.targetUid == model.userInfo()?.uid) {
                        model.flippedChatLiveData().value = rsp.flippedChat
                        // The LiveData is updated before the static setter runs, so observers
                        // already see the new flipped-chat data when it is called.
                        ChatBusinessViewModel.setFlippedChat(model, rsp.flippedChat)

                        // 展示礼物特效
                        Sly.send(
                            IMGiftSvgaInfo(
                            isFullScreen = true,
                            svgaUrl = rsp.svgaUrl
                            )
                        )

                        // 用户性别为1时，发送一条奖励系统消息
                        if (model.userLiveData().value?.gender == 1) {
                            // The reward amount from the notice is substituted into the string
                            // resource, and the message is attributed to the chat target.
                            val rewardMsg = Msg(model.uid()).apply {
                                systemMsgInfo = SystemMsgInfo(
                                    ResourceValues.getResources().getString(R.string.im_be_flipped_chat_reward, rsp.beOpenCoinReward))
                            }
                            IMDataRepository.sendMsg(rewardMsg)
                            ChatBusinessViewModel.sendCoinRewardMsg(model)
                        }

                        // This refresh runs after the optional reward message and before the
                        // optional greeting.
                        model.updateMessageState()

                        // 自动让TA打招呼
                        if (rsp.flippedChat?.openType == 0) {
                            val sayHiMsg = Msg(model.uid()).apply {
                                textInfo = TextInfo(rsp.openContent)
                            }
                            // The greeting is sent with the extra flag true and a follow-up lambda
                            // that receives both the notice and this handler.
                            IMDataRepository.sendMsg(sayHiMsg, true, FlippedChatLetLambda(rsp,this))
                        }

                    }
                }
            } else if (event.serverName == "spfMission" &&
                event.funcName == "flippedMissionProcessUpdateNotice") {
                KLog.i("ChatBusinessViewModel", "flippedMissionProcessUpdateNotice")
                val rsp = SpfMission.FlippedMissionProcessUpdateNotice.parseFrom(event.message)
                if (rsp != null) {
                    KLog.i("ChatBusinessViewModel", "flippedMissionProcessUpdateNotice $rsp")

                    if (rsp.secondTargetId != model.uid()) {
                        KLog.i("ChatBusinessViewModel", "flippedMissionProcessUpdateNotice 其它人的进度")
                        // Returning here ends invoke. That does not skip the guard branch, because
                        // it matches a different server name.
                        return
                    }

                    // The LiveData is set before the completion check, because the reward text
                    // reads rewardNum back from missionLiveData rather than from rsp.
                    model.missionLiveData().value = rsp.progressMsg
                    // 完成，发消息
                    if (rsp.progressMsg?.missionDetailProgressMsgList !=null
                        && rsp.progressMsg?.missionDetailProgressMsgList?.size !=0 &&
                        rsp.progressMsg?.missionDetailProgressMsgList?.get(0) != null &&
                        rsp.progressMsg?.missionDetailProgressMsgList?.get(0)?.missionScore ==
                        rsp.progressMsg?.missionDetailProgressMsgList?.get(0)?.missionTargetScore) {
                        val rewardMsg = Msg(model.uid()).apply {
                            systemMsgInfo = SystemMsgInfo(
                                ResourceValues.getResources().getString(R.string.im_complete_flippedchat_reward,model.missionLiveData().value?.missionRewardMsg?.rewardNum))
                        }
                        IMDataRepository.sendMsg(rewardMsg)

                    }
                }
            } else if (event.serverName == "girgirNotice" &&
                event.funcName == "updateUserIntimacyUnicast") {
                val rsp = GirgirNotice.UpdateUserIntimacyUnicast.parseFrom(event.message)
                // A notice is applied only when its intimacy target is this chat's uid. Otherwise
                // it is ignored without logging.
                if (rsp != null && rsp.userIntimacy.targetUid == model.uid()) {

                    // 单播
                    KLog.i("ChatBusinessViewModel", "updateUserIntimacyUnicast, rsp:${rsp}")
                    model.intimacyLiveData().value = rsp.userIntimacy
                }
            } else if (event.serverName == "girgirNotice"
                && event.funcName == "unLockCouplesPUniCast") {
                val rsp = GirgirNotice.UnLockCouplesPUniCast.parseFrom(event.message)
                if (rsp != null) {
                    KLog.i("ChatBusinessViewModel", "unLockCouplesPUniCast $rsp currentTargetUid:${model.uid()}")
                    if (rsp.targetUid == model.uid()) {
                        model.unlockLiveData().value = rsp
                        // The unlocked data is published before the view model reacts to the
                        // unlock.
                        model.onCouplesUnlocked()
                    }
                }
            }
        }

        // This branch sits outside the config check, so guard updates apply even when flipped chat
        // is off.
        if (event.serverName == "findYouRelation" &&
            event.funcName == "guardStatusUpdateUnicast") {
            // 单播
            val guardUpdate = Guard.GuardStatusUpdate.parseFrom(event.message)
            if (guardUpdate != null) {
                KLog.i("ChatBusinessViewModel", "guardStatusUpdateUnicast $guardUpdate")
                // The update is kept if either party of the guard relation is this chat's target.
                if (guardUpdate.targetUid != model.uid() && guardUpdate.uid != model.uid()) {
                    return
                }
                val guardStatusInfo = model.guardLiveData().value
                if (guardStatusInfo == null) {
                    // With no cached status there is nothing to patch, so the status is cleared
                    // instead.
                    ChatBusinessViewModel.clearGuardStatus(model)
                } else {
                    // An update about the logged-in user changes selfStatus; any other uid changes
                    // targetStatus.
                    if (guardUpdate.uid == AuthHelper.getUid()) {
                        guardStatusInfo.selfStatus = guardUpdate.status
                    } else {
                        guardStatusInfo.targetStatus = guardUpdate.status
                    }
                    model.guardLiveData().value = guardStatusInfo
                    // The chat counts as guarded if either side is nonzero. For example, self 0
                    // and target 2 gives true.
                    val isGuard = guardStatusInfo.selfStatus != 0L ||
                            guardStatusInfo.targetStatus != 0L
                    // The recomputed flag is persisted only for this conversation's uid.
                    IMDataRepository.upDataGuardStatus(listOf(model.uid()), isGuard)
                }
            }
        }
    }
}
