/*
 * Declares what other modules ask of the home screen, looked up through Axis. This covers opening
 * MainActivity on a tab, hiding or showing its tab bar, showing home dialogs, flags for the
 * optional tabs and for screen protection, the video-match entry, and the balance check.
 */
package com.dorvarex.girgir.home.api

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.home.bean.ConfigInfo
import com.dorvarex.girgir.home.bean.FreeVipInfo
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.girgir.proto.nano.GirgirLiveplay

/** The home screen (MainActivity) and what other parts ask of it. */
interface IHomeService {

    /**
     * Both the callback and the ConfigInfo it gets may be null, so callers must handle a missing
     * config.
     */
    fun getGetConfigInfos(dataCallback: ((ConfigInfo?) -> Unit)?, forceUpdate: Boolean)

    /** Opens the home screen on [toTabName] (the configured start tab when null or unknown). */
    fun toHome(
        act: Activity,
        fromRegister: Boolean? = null,
        toTabName: String? = null,
        subTab: Int? = null,
        inviteEvent: VCInviteDialogEvent? = null
    )

    fun hideTabBar(act: Activity)

    fun showTabBar(act: Activity)

    fun showStrikeUpDialog(context: Context, from: String)

    /**
     * Returns the mutable LiveData itself, so a caller can observe it and also post to it.
     */
    fun getFreeVipLiveData(): MutableLiveData<FreeVipInfo>

    fun showBatchHelloDialog(context: Context)

    fun showDynamicFunc(): Boolean

    fun getIMTabIndex(): Int

    fun tryEnterVideoMatch()

    fun markIMPageStatus(isShowing: Boolean)

    /**
     * The response passed to the callback is nullable, so callers must handle a missing balance.
     */
    fun checkUserBalance(callback: (resp: GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?) -> Unit)

    fun isMainActivityClass(context: Context): Boolean

    fun showLiveTab(): Boolean

    fun isScreenProtectionEnable(): Boolean

    fun addNoticeBarObserver(attachedOwner: LifecycleOwner, observer: Observer<Boolean>)

    fun setConfessionGiftDataSource(targetView: View)
}
