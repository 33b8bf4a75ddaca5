/*
 * A process-wide singleton whose query methods send spfMission requests and publish the answers
 * into two LiveData fields. ProfileViewModel and PersonalServiceImpl share these fields, so
 * whatever one page loads, every observer sees. publish sets the value directly on the main thread
 * and posts it from any other thread. reset clears both fields, and completeRealPersonMission
 * sends nothing until missionInfo has been loaded.
 */
package com.dorvarex.girgir.profile

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.nano.SpfMission
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The logged-in user's personal-data missions (spfMission server): the tasks, their progress, and
 * completing one. The last answers are kept for every page.
 */
object MissionRepository {
    private const val TAG = "MissionRepository"
    private const val SERVER = "spfMission"

    /**
     * Null before the first answer and again after reset.
     */
    val missionInfo = MutableLiveData<SpfMission.QueryPersonaldataMissionResp?>()
    val missionProgress = MutableLiveData<SpfMission.QueryMissionProgressResp?>()

    fun queryPersonaldataMission() {
        send("queryPersonaldataMission", SpfMission.QueryPersonaldataMissionReq(), { SpfMission.QueryPersonaldataMissionResp() }) {
            // Published whatever its code, while progress below updates only on code 0.
            publish(missionInfo, it)
        }
    }

    fun queryMissionProgress() {
        send("queryMissionProgress", SpfMission.QueryMissionProgressReq(), { SpfMission.QueryMissionProgressResp() }) {
            if (it.code == 0) publish(missionProgress, it)
        }
    }

    /** Completes one mission; [callback] gets the server's answer, null when the call failed. */
    fun completeMission(missionId: Int, missionType: Int, callback: IDataCallback<SpfMission.CompletePersonaldataMissionResp>) {
        send("completePersonaldataMission", SpfMission.CompletePersonaldataMissionReq().apply {
            this.missionId = missionId
            this.missionType = missionType
        }, { SpfMission.CompletePersonaldataMissionResp() }, callback::onDataNotAvailable, callback::onDataLoaded)
    }

    /** Completes the real-person avatar mission when it is known and not finished yet, then reloads the missions. */
    fun completeRealPersonMission() {
        val avatar = missionInfo.value?.realpersonAvatar ?: return
        if (avatar.isFinish) return
        completeMission(avatar.missionId, avatar.missionType, object : IDataCallback<SpfMission.CompletePersonaldataMissionResp> {
            override fun onDataLoaded(result: SpfMission.CompletePersonaldataMissionResp) {
                // Reloads after any server answer, even one with a nonzero code, so missionInfo
                // shows the server's current state.
                queryPersonaldataMission()
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.e(TAG, "completeRealPersonMission failed $errorCode $desc")
            }
        })
    }

    fun reset() {
        // Uses publish, so reset can be called from any thread.
        publish(missionInfo, null)
        publish(missionProgress, null)
    }

    private fun <T : MessageNano> send(functionName: String, req: MessageNano, empty: () -> T,
                                       onFail: (Int, String) -> Unit = { _, _ -> }, onResult: (T) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = SERVER
            this.functionName = functionName
            reqParam = req
        }, object : ProtocolService.CallBack<T> {
            override fun get(): T = empty()

            override fun onMessageSuccess(response: MessageResponse<T>) {
                KLog.i(TAG, "$functionName answered")
                // Unlike PersonalViewModel.send, results are not moved to the main thread;
                // callbacks run on the protocol layer's thread and must use publish for LiveData.
                onResult(response.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e(TAG, "$functionName failed ${errorCode.code} ${errorCode.message}")
                onFail(errorCode.code, errorCode.message)
            }
        })
    }

    private fun <T> publish(liveData: MutableLiveData<T>, value: T) {
        // With postValue, only the last value posted before the main thread runs is delivered to
        // observers.
        if (Looper.myLooper() == Looper.getMainLooper()) liveData.value = value else liveData.postValue(value)
    }
}
