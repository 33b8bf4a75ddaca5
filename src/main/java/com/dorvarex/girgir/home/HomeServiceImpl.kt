/*
 * Implements the home module's IHomeService. It maps home tab names to bottom-bar positions from
 * config flags, opens MainActivity at a resolved tab, shows several home dialogs, and checks the
 * account balance before video matching can start. The constructor registers the instance with
 * Sly, which is the dispatcher for the @MessageBinding handlers below. Each handler filters a
 * Unicast push by function and server name, parses a protobuf payload, and then either posts to
 * freeVipLiveData or shows a dialog on the top activity. In the freeze notice, the dialog's cancel
 * button sends an unfreeze request through ProtocolService.
 */
package com.dorvarex.girgir.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.ResUtil as ResourceValues
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.accost.OneKeyAccostDialog
import com.dorvarex.girgir.home.api.HomeTabNames
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.batchhello.BatchHelloDialog
import com.dorvarex.girgir.home.bean.ConfigInfo
import com.dorvarex.girgir.home.bean.FreeVipInfo
import com.dorvarex.girgir.home.data.config.HomeConfigBean
import com.dorvarex.girgir.home.data.source.BalanceSource
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.home.page.home.ConfessionGiftManager
import com.dorvarex.girgir.home.im.IMPageStatus
import com.dorvarex.girgir.home.videomatch.VideoMatchActivity
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.jxenternet.honeylove.R
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.event.Unicast
import kotlin.TypeCastException

@ServiceRegister(serviceInterface = IHomeService::class)
class HomeServiceImpl : IHomeService {

    /**
     * Maps a tab name to its position in the bottom bar. The map is filled only once, in init, so
     * config changes made after construction do not change it. Tabs that are switched off have no
     * entry at all.
     */
    private val tabIndexMap = mutableMapOf<String, Int>()

    /**
     * These names are used twice: freezeAccountNotice matches incoming pushes against them, and
     * unfreezeAccount addresses its request with them.
     */
    private val revenueServiceName = "girgirRevenue"
    private val unfreezeMethodName = "userUnfreezeAccount"
    private val freezeNoticeMethodName =  "freezeAccountNotice"

    /**
     * The tab map is built before the Sly subscription, so it is already filled when any pushed
     * handler runs.
     */
    init {
        initTabIndexMap()
        tv.athena.core.sly.Sly.subscribe(this)
    }

    /**
     * Home is always at 0, and the optional live and dynamic tabs push message and mine to the
     * right. For example, with live on and dynamic off the order is home 0, live 1, message 2,
     * mine 3, and the dynamic key is left out.
     */
    private fun initTabIndexMap() {
        val showLiveTabEnable = showLiveTab()
        val showDynamicEnable = showDynamicFunc()
        tabIndexMap[HomeTabNames.home()] = 0

        when {
            //有直播、有动态
            showLiveTabEnable && showDynamicEnable -> {
                tabIndexMap[HomeTabNames.live()] = 1
                tabIndexMap[HomeTabNames.dynamic()] = 2
                tabIndexMap[HomeTabNames.message()] = 3
                tabIndexMap[HomeTabNames.mine()] = 4
            }
            //有直播，无动态
            showLiveTabEnable -> {
                tabIndexMap[HomeTabNames.live()] = 1
                tabIndexMap[HomeTabNames.message()] = 2
                tabIndexMap[HomeTabNames.mine()] = 3
            }
            //无直播，有动态
            showDynamicEnable -> {
                tabIndexMap[HomeTabNames.dynamic()] = 1
                tabIndexMap[HomeTabNames.message()] = 2
                tabIndexMap[HomeTabNames.mine()] = 3
            }
            //无直播，无动态
            else -> {
                tabIndexMap[HomeTabNames.message()] = 1
                tabIndexMap[HomeTabNames.mine()] = 2
            }
        }
    }

    /**
     * Hands the call straight to HomeConfigManager, so forceUpdate and caching are handled there.
     */
    override fun getGetConfigInfos(dataCallback: ((ConfigInfo?) -> Unit)?, forceUpdate: Boolean) {
        HomeConfigManager.loadConfig(dataCallback, forceUpdate)
    }

    @DebugLog
    override fun toHome(act: Activity, fromRegister: Boolean?, toTabName: String?, subTab: Int?, inviteEvent: VCInviteDialogEvent?) {
        KLog.i(
            "HomeServiceImpl",
            "toHome act: $act, fromRegister: $fromRegister, toPageIndex: $toTabName"
        )
        // A null or unknown tab name gives -1.
        val target = tabIndexMap[toTabName] ?: -1
        // a negative tab index falls back to the configured start tab
        val index = if (target < 0) getStartIndex() else target
        // KEY_TARGET holds the resolved index, while KEY_TARGET_TAB_NAME passes the raw name
        // unchanged, which may be null or unknown.
        act.run {
            startActivity(Intent(this, MainActivity::class.java).apply {
                putExtra("KEY_TARGET", index)
                putExtra("KEY_FROMREGISTER", fromRegister)
                putExtra("KEY_TARGET_TAB_NAME", toTabName)
                putExtra("KEY_TARGET_SUB_TAB", subTab)
                putExtra("KEY_1V1_ANSWER_EVENT", inviteEvent)
            })
        }
        // The trace mark is recorded after startActivity returns, not when MainActivity is shown.
        PerfTrace.mark("prepare toHome")
    }

    /**
     * Returns 0 (the home tab) when there is no HOME config. startIndex is used as it stands,
     * without checking it against the number of tabs.
     */
    private fun getStartIndex(): Int {
        val config = AppConfigV2.get(AppConfigKey.HOME, HomeConfigBean::class.java) ?: return 0
        return config.startIndex
    }

    /**
     * The cast throws if the activity is not MainActivity; the same holds for showTabBar.
     */
    override fun hideTabBar(act: Activity) {
        (act as MainActivity).hideTabContainer()
    }

    override fun showTabBar(act: Activity) {
        (act as MainActivity).showTabContainer()
    }

    override fun showStrikeUpDialog(context: Context, from: String) {
        // No dialog is shown while the video chat service reports that a 1v1 session is running.
        val isIn1v1Activity = AccountStateHelper.isTrue(Axis.getService(IVideoChatService::class.java)?.isIn1v1Function())
        if (isIn1v1Activity) {
            KLog.i("HomeServiceImpl", "showStrikeUpDialog() isIn1v1Activity true")
            return
        }
        OneKeyAccostDialog().apply {
            arguments = Bundle().apply {
                    putString("from", from)
            }
        }.show(context)
    }

    /**
     * Written only by onRegisterAwardVipEvent, through setValue. Observers therefore get the
     * latest FreeVipInfo only, not a queue of every event.
     */
    private val freeVipLiveData: MutableLiveData<FreeVipInfo> = MutableLiveData()

    override fun getFreeVipLiveData() = freeVipLiveData

    override fun showBatchHelloDialog(context: Context) {
        BatchHelloDialog().show(context)
    }

    override fun showDynamicFunc(): Boolean {
        val config = AppConfigV2.get(AppConfigKey.HOME, HomeConfigBean::class.java) ?: return false
        // The threshold is >= 0, so a value of 0 turns the feed on. Only negative values or a
        // missing HOME config hide it.
        return config.showDynamicFunc >= 0
    }

    override fun getIMTabIndex(): Int {
        return MainActivity.getImTabPos()
    }

    /**
     * The loading dialog is tied to the activity captured at call time, and it is dismissed in the
     * balance callback for both the null and the non-null response.
     */
    override fun tryEnterVideoMatch() {
        val topActivity = AppContextHolder.getTopActivity() ?: return
        DialogHelper.showLoading(topActivity)
        BalanceSource.checkBalance { resp, timeBalance ->
            DialogHelper.dismissLoading(topActivity)
            if (resp == null) {
                ToastUtil.show(R.string.home_network_error_tip)
            } else {
                // Integer division means a duration below 1000 counts as none. For example, 999 /
                // 1000 = 0, so the check is false.
                val isLongTimeDiamondValid = resp.duration / 1000 > 0
                val isFirstChargeDiamondValid = resp.firstChargeDuration / 1000 > 0

                // The charge dialog opens only when both durations are zero and the balance is
                // below the price. With no timeBalance the price is 0, so any balance of 0 or more
                // goes straight to matching.
                if (!isLongTimeDiamondValid && !isFirstChargeDiamondValid && resp.accountBalance < (timeBalance?.price ?: 0)) {
                    Axis.getService(IPayUIService::class.java)?.showChargeDialog(topActivity, payType = IPaySource.VIDEOSPEEDDATING)
                } else {
                    Axis.getService(IHiido::class.java)?.sendEvent("30601", "0007")
                    VideoMatchActivity.start(topActivity)
                }
            }
        }
    }

    override fun markIMPageStatus(isShowing: Boolean) {
        IMPageStatus.setShowing(isShowing)
    }

    override fun checkUserBalance(callback: (resp: GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?) -> Unit) {
        // Drops the price info and passes the response through unchanged, including null.
        BalanceSource.checkBalance { resp, _ -> callback(resp) }
    }

    /**
     * 接收开通免费包月活动事件
     */
    @MessageBinding
    fun onRegisterAwardVipEvent (event: Unicast) {
        // Every Unicast reaches every @MessageBinding method, so each handler first checks that
        // both the function name and the server name match.
        if ("registerAwardVipUnicast" != event.funcName) {
            return
        }
        if ("girgirVip" != event.serverName) {
            return
        }
        KLog.i("HomeServiceImpl", "onRegisterAwardVipEvent: $event")
        // A null parse result ends the handler quietly.
        val eventResponse = GirgirVip.RegisterAwardVipUnicast.parseFrom(event.message) ?: return

        // Uses setValue rather than postValue, so this must run on the main thread.
        freeVipLiveData.value = FreeVipInfo(eventResponse.text, eventResponse.imageUrl)
    }

    /**
     * 亲密度过低告警
     */
    @MessageBinding
    fun onUserIntimacyRiskNoticeUnicast (event: Unicast) {
        if ("userIntimacyRiskNoticeUnicast" != event.funcName) {
            return
        }
        if ("girgirNotice" != event.serverName) {
            return
        }
        KLog.i("HomeServiceImpl", "onUserIntimacyRiskNoticeUnicast: $event")
        val eventResponse = GirgirNotice.UserIntimacyRiskNoticeUnicast.parseFrom(event.message) ?: return

        KLog.i("HomeServiceImpl", "userIntimacyRiskNoticeUnicast = ${eventResponse.targetUid}")

        // With no top activity the notice is dropped after logging; it is not kept for later.
        val act = AppContextHolder.getTopActivity() ?: return
        // The dialog needs both non-empty text and a non-zero target uid. If either is missing the
        // notice is only logged.
        if (!TextUtils.isEmpty(eventResponse.text) && eventResponse.targetUid != 0L) {
            val commonDialog = CommonDialog.Builder()
                .setMessage(eventResponse.text)
                .setConfirmText(ResUtil.getString(R.string.home_got_it))
                .setCloseVisible(true)
                .setOutsideCancelable(false)
                .build()
            commonDialog.show(act)
        } else {
            KLog.i("HomeServiceImpl", "userIntimacyRiskNoticeUnicast data invalid. text = ${eventResponse.text}, uid = ${eventResponse.targetUid}")
        }
    }

    /**
     * 被释放充值解冻通知
     */
    @MessageBinding
    fun freezeAccountNotice(event: Unicast) {
        // Matched against the names shared with unfreezeAccount, not against inline strings.
        if(freezeNoticeMethodName != event.funcName) {
            return
        }
        if (revenueServiceName != event.serverName) {
            return
        }
        KLog.i("HomeServiceImpl", "freezeAccountNotice Event ${event.serverName}")
        val eventResponse = GirgirRevenue.FreezeAccountNotice.parseFrom(event.message) ?: return
        var freezeContent = eventResponse.freezeContent
        val freezeId = eventResponse.freezeId
        KLog.i("HomeServiceImpl", "freezeAccountNotice freezeId: $freezeId, freezeContent: $freezeContent")
        // A zero freezeId could not be used for unfreezing, so the handler stops before sending
        // the stat event or showing the dialog.
        if (freezeId == 0L) {
            KLog.e("HomeServiceImpl", "freezeAccountNotice freezeId == 0 return")
            return
        }
        if(TextUtils.isEmpty(freezeContent)){
            // An empty server text is replaced by a local default message.
            freezeContent = ResourceValues.getString(R.string.home_recharge_freeze)
        }
        // This stat is sent before the top-activity check, so it is counted even when no dialog
        // can be shown.
        Axis.getService(IHiido::class.java)?.sendEvent(
            "51001",
            "0002"
        )

        val act = AppContextHolder.getTopActivity() ?: return
        KLog.i("HomeServiceImpl", "freezeAccountNotice showDialog")
        // Confirm opens customer service. The cancel button, labelled as unfreeze, sends the
        // unfreeze request with the captured freezeId. The close icon and outside taps are turned
        // off.
        CommonDialog.Builder()
            .setMessage(freezeContent)
            .setConfirmText(ResourceValues.getString(R.string.home_kefu))
            .setCancelText(ResourceValues.getString(R.string.home_unfreeze_account))
            .setCancelable(true)
            .setOutsideCancelable(false)
            .setCloseVisible(false)
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    KLog.i("HomeServiceImpl", "freezeAccountNotice, confirmListener")
                    openCustomerService(act)
                }
            })
            .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    KLog.i("HomeServiceImpl", "freezeAccountNotice, OnCancelListener")
                    unfreezeAccount(freezeId)
                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "51002",
                        "0002",
                        "0"
                    )
                }
            })
            .setCanceledOnTouchOutside(false)
            .build().run {
                // A BaseActivity queues the dialog with its other dialogs; any other activity
                // shows it at once.
                if (act is BaseActivity) {
                    act.showDialogInQueue(this)
                }else {
                    show(act)
                }
            }
    }

    private fun openCustomerService(activity: Activity) {
        // The last argument "1" marks the customer-service choice, while the unfreeze choice sends
        // "0" with the same event ids.
        Axis.getService(IHiido::class.java)?.sendEvent(
            "51002",
            "0002",
            "1"
        )
        Axis.getService(IFeedbackLogService::class.java)?.toKefu(activity)
    }

    /**
     * Sends UserUnfreezeAccountReq to the same revenue server that pushed the notice. The outcome
     * is reported only through a toast and the log.
     */
    private fun unfreezeAccount(freezeId: Long) {
        KLog.i("HomeServiceImpl","freezeAccountNotice unfreezeAccount $freezeId")
        val request = GirgirRevenue.UserUnfreezeAccountReq().apply {
            this.freezeId = freezeId
        }
        val callBack = object : ProtocolService.CallBack<GirgirRevenue.UserUnfreezeAccountResp> {
            // Gives the request machinery an empty response object for each call.
            override fun get(): GirgirRevenue.UserUnfreezeAccountResp {
                return GirgirRevenue.UserUnfreezeAccountResp()
            }
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e("HomeServiceImpl", "freezeAccountNotice unfreezeAccount error,errorCode = $errorCode,ex = $ex")
                // Transport failures show the same error toast as a non-zero server code.
                ToastUtil2.show(R.string.home_unfreeze_error)
            }
            override fun onMessageSuccess(response: MessageResponse<GirgirRevenue.UserUnfreezeAccountResp>) {
                response.run {
                    val payload = message
                    // Only code 0 counts as success; any other code shows the error toast and logs
                    // the code.
                    if (payload.code == 0) {
                        ToastUtil2.show(R.string.home_unfreeze_success)
                        KLog.d("HomeServiceImpl","freezeAccountNotice unfreezeAccount success,result = $payload")
                    }else {
                        ToastUtil2.show(R.string.home_unfreeze_error)
                        KLog.e("HomeServiceImpl", "freezeAccountNotice unfreezeAccount error,errorCode = ${payload.code}")
                    }
                }
            }
        }
        ProtocolService.sendRequest(
            ProtocolRequest().apply {
                setServerName(revenueServiceName)
                setFunctionName(unfreezeMethodName)
                setReqParam(request)
            },
            callBack,
        )
    }

    /**
     * An instance check only, so subclasses of MainActivity also return true.
     */
    override fun isMainActivityClass(context: Context): Boolean {
        return context is MainActivity
    }

    override fun showLiveTab(): Boolean {
        val config = AppConfigV2.get(AppConfigKey.HOME, HomeConfigBean::class.java) ?: return false
        // Both the SHOW_LIVE_TAB switch and showLiveTab > 0 are needed. Here 0 hides the tab,
        // unlike showDynamicFunc, where 0 shows it.
        return AppConfigV2.getBoolean(AppConfigKey.SHOW_LIVE_TAB) && config.showLiveTab > 0
    }

    override fun isScreenProtectionEnable(): Boolean {
        val bean = AppConfigV2.get(AppConfigKey.HOME, HomeConfigBean::class.java) ?: return false
        // Only the exact value 1 turns protection on; a missing config or any other value turns it
        // off.
        return bean.screenProtection == 1
    }

    override fun addNoticeBarObserver(attachedOwner: LifecycleOwner, observer: Observer<Boolean>) {
        // Observation follows attachedOwner's lifecycle inside ConfessionGiftManager.
        ConfessionGiftManager.observe(attachedOwner, observer)
    }

    override fun setConfessionGiftDataSource(targetView: View) {
        // Any view other than ConfessionGiftScrollBar makes this throw, so callers must pass that
        // widget.
        if (targetView is ConfessionGiftScrollBar) {
            targetView.setDataSupplier(ConfessionGiftManager)
        } else {
            throw TypeCastException("setConfessionGiftDataSource target view must be HomeNoticeScrollBar!!")
        }
    }

    companion object
}
