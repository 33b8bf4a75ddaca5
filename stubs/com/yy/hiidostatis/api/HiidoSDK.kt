// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis): sends nothing; it records what it is given (the
// `records` list, newest last) and whether the user agreed and the app run was started. Before the user agreed,
// nothing is recorded, as the SDK reports nothing then.
package com.yy.hiidostatis.api

import com.yy.hiidostatis.defs.obj.Property

class HiidoSDK private constructor() {

    data class Record(val type: String, val values: List<Any?>)

    val records = ArrayList<Record>()
    var isUserAgreed = false
        private set
    var isRunning = false
        private set

    private fun record(type: String, vararg values: Any?) {
        if (isUserAgreed) synchronized(records) { records.add(Record(type, values.toList())) }
    }

    fun setUserAgreed(agreed: Boolean) {
        isUserAgreed = agreed
    }

    fun appRun() {
        isRunning = isUserAgreed
        record("appRun")
    }

    fun reportReturnCode(scode: Int, uri: String?, timeConsumption: Long, code: String?) =
        record("returnCode", scode, uri, timeConsumption, code)

    fun reportCount(scode: Int, uri: String?, countName: String?, count: Long) =
        record("count", scode, uri, countName, count)

    fun reportPushToken(token: String) = record("pushToken", token)

    fun reportLogin(uid: Long) = record("login", uid)

    fun reportTimesEvent(uid: Long, eventId: String, label: String?, property: Property?) =
        record("timesEvent", uid, eventId, label, property?.params?.toMap())

    fun reportStatisticContent(act: String, content: Map<String, String>) =
        record("statisticContent", act, content.toMap())

    companion object {
        private val sdk = HiidoSDK()

        @JvmStatic
        fun instance(): HiidoSDK = sdk
    }
}
