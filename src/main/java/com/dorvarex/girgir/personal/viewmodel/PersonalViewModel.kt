/*
 * Holds the tab's LiveData, and each field is filled by one query method. Protocol calls go
 * through send, which moves callbacks to the main thread before they touch LiveData; the wallet
 * comes from a coroutine, and the show-index switch is saved through UserRepository. A failed
 * answer, or one with a nonzero code, leaves the previous value in place. The show-index state has
 * two sources, UserRepository's flag and the last tab item; isShowIndexOpen prefers the flag, and
 * requestTabData writes the item's state into UserRepository to keep them in step.
 */
package com.dorvarex.girgir.personal.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.personal.bean.PersonTabConfig
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.FindYouUserPromote
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.GetUserAccountResult
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Data of the "me" tab: relation counts (findYouRelation), wallet balances (IPayUIService), and the
 * paid auto-hello / show-index switches (findYouUserPromote; show index saved through UserRepository).
 */
class PersonalViewModel : ViewModel() {

    /** The wallet as the tab shows it; an account is null when the user has none of that currency. */
    class AccountData(val chargeAccount: GetUserAccountResult.Account?, val incomeAccount: GetUserAccountResult.Account?, val withdrawLimit: Long)

    companion object {
        private const val TAG = "PersonalViewModel"
        /**
         * Currency types picked out of the account list; an account of any other type is ignored.
         */
        const val CHARGE_CURRENCY = 76
        const val INCOME_CURRENCY = 77
        /** Config key of the income from which the "can withdraw" tip shows (raw income units). */
        const val WITHDRAW_LIMIT_KEY = "withdraw_limit"
    }

    /**
     * Mutable holders kept private and exposed only as LiveData through the getters, so only this
     * class writes them.
     */
    private val relationshipStatistics = MutableLiveData<FindYouRelation.GetRelationshipStatisticsResp?>()
    private val accountData = MutableLiveData<AccountData?>()
    private val autoHelloItem = MutableLiveData<FindYouUserPromote.PersonalTabItem?>()
    private val showIndexItem = MutableLiveData<FindYouUserPromote.PersonalTabItem?>()
    private val guildItem = MutableLiveData<PersonTabConfig.JumpItem?>()
    private val dashboardItem = MutableLiveData<PersonTabConfig.JumpItem?>()

    fun getRelationshipStatisticsData(): LiveData<FindYouRelation.GetRelationshipStatisticsResp?> = relationshipStatistics

    fun getAccountData(): LiveData<AccountData?> = accountData

    fun getAutoHelloItem(): LiveData<FindYouUserPromote.PersonalTabItem?> = autoHelloItem

    fun getShowIndexItem(): LiveData<FindYouUserPromote.PersonalTabItem?> = showIndexItem

    /** The guild and dashboard web entries of the tab config (AppConfigKey.PERSON_TAB_CONFIG), read by requestTabData. */
    fun getGuildItem(): LiveData<PersonTabConfig.JumpItem?> = guildItem

    fun getDashboardItem(): LiveData<PersonTabConfig.JumpItem?> = dashboardItem

    /**
     * False until requestTabData has answered, and also when the server sent no auto-hello item.
     */
    fun isAutoHelloOpen(): Boolean = autoHelloItem.value?.isOpen == true

    /**
     * UserRepository's flag wins when set; only when it is null does the last tab item decide, and
     * with no item the answer is false.
     */
    fun isShowIndexOpen(): Boolean = UserRepository.getIndexShow().value ?: (showIndexItem.value?.isOpen == true)

    fun queryRelationshipStatistics() {
        send("findYouRelation", "getRelationshipStatistics", FindYouRelation.GetRelationshipStatisticsReq(),
            { FindYouRelation.GetRelationshipStatisticsResp() }) {
            // A nonzero code keeps the old statistics.
            if (it.code == 0) relationshipStatistics.value = it
        }
    }

    fun queryAccountInfo() {
        viewModelScope.launch {
            // If there is no pay service, or the account list is null, accountData is left
            // untouched.
            val accounts = Axis.getService(IPayUIService::class.java)?.getUserAccount()?.accountList ?: return@launch
            // firstOrNull means the first of several accounts of one currency wins and a missing
            // one is null; the Int limit from config is widened to Long.
            accountData.value = AccountData(accounts.firstOrNull { it.currencyType == CHARGE_CURRENCY },
                accounts.firstOrNull { it.currencyType == INCOME_CURRENCY }, AppConfigV2.getInt(WITHDRAW_LIMIT_KEY).toLong())
        }
    }

    /** Loads which paid switches the user has and their states. */
    fun requestTabData() {
        // The config is read synchronously before the request is sent; a missing config sets both
        // entries to null.
        val tabConfig = AppConfigV2.getConfig(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        guildItem.value = tabConfig?.guildItem
        dashboardItem.value = tabConfig?.dashboardItem
        send("findYouUserPromote", "getPersonalTabData", FindYouUserPromote.GetPersonalTabDataReq(),
            { FindYouUserPromote.GetPersonalTabDataResp() }) {
            if (it.code != 0) return@send
            // Written to UserRepository before the LiveData, so observers of showIndexItem already
            // see the new flag through isShowIndexOpen.
            it.showIndexItem?.let { item -> UserRepository.updateIndexShow(item.isOpen) }
            // A response with no item publishes null, replacing any earlier item.
            autoHelloItem.value = it.autoHelloItem
            showIndexItem.value = it.showIndexItem
        }
    }

    /** Saves the auto-hello switch (1 on, 0 off); [callback] tells whether it was saved. */
    fun updateAutoHello(status: Int, callback: (Boolean) -> Unit) {
        // onFail reports false and leaves the LiveData untouched.
        send("findYouUserPromote", "saveAutoHello", FindYouUserPromote.SaveAutoHelloReq().apply { this.status = status },
            { FindYouUserPromote.SaveAutoHelloResp() }, { callback(false) }) {
            // On success the item is replaced by a fresh one that carries only isOpen (status 1
            // gives true, 0 gives false), so the server item's other fields are gone until the
            // next requestTabData.
            if (it.code == 0) autoHelloItem.value = FindYouUserPromote.PersonalTabItem().apply { isOpen = status == 1 }
            callback(it.code == 0)
        }
    }

    /** Saves the show-index switch (1 on, 0 off); [callback] tells whether it was saved. */
    fun updateShowIndex(status: Int, callback: (Boolean) -> Unit) {
        // showIndexItem is not touched here; only UserRepository is asked to save.
        UserRepository.saveIndexShow(status == 1, object : IDataCallback<GirgirUser.SaveIndexShowResp> {
            override fun onDataLoaded(result: GirgirUser.SaveIndexShowResp) {
                callback(true)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                callback(false)
            }
        })
    }

    /**
     * empty supplies the blank message the protocol layer parses the response into; onFail does
     * nothing by default.
     */
    private fun <T : MessageNano> send(serverName: String, functionName: String, req: MessageNano, empty: () -> T,
                                       onFail: () -> Unit = {}, onResult: (T) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            this.serverName = serverName
            this.functionName = functionName
            reqParam = req
        }, object : ProtocolService.CallBack<T> {
            // Returns a new instance on each call.
            override fun get(): T = empty()

            // Results may arrive on any thread, and runOnMain lets onResult set LiveData.value,
            // which must happen on the main thread.
            override fun onMessageSuccess(response: MessageResponse<T>) = runOnMain { onResult(response.message) }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e(TAG, "$serverName.$functionName failed ${errorCode.code} ${errorCode.message}")
                runOnMain(onFail)
            }
        })
    }

    /**
     * Runs at once when already on the main thread; otherwise it posts, so the block runs later,
     * in order with other posts.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else android.os.Handler(Looper.getMainLooper()).post(block)
    }

}
