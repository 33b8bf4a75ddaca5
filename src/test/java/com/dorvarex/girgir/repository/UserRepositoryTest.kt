/*
 * Runs UserRepository and LinkRepository calls against the in-process Backend after binding the
 * auth channel as a chosen uid. Results are read from IDataCallback sinks or from Backend and
 * BackendStore state. setUp points RuntimeInfo and AppContextHolder at the Robolectric application
 * before it initialises the RPC service, then seeds two users. Results only arrive after the main
 * looper is idled, so every test queues its calls, idles, and then asserts. The index-based
 * assertions expect results in call order.
 */
package com.dorvarex.girgir.repository

import android.app.Application
import android.os.Looper
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.service.IRPCService
import com.girgir.proto.nano.FindYouUserPromote
import com.girgir.proto.nano.GirgirUser
import com.yy.platform.baseservice.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.auth.impl.service.AuthBindCallback
import tv.athena.auth.impl.service.AuthBindResponse
import tv.athena.auth.impl.service.AuthBindService
import tv.athena.auth.impl.service.AuthServiceFailResult
import tv.athena.auth.impl.service.AuthTokenProvider
import tv.athena.auth.impl.service.AuthUnbindCallback
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/** The user and link-mic repositories' RPCs through ProtocolService, the service channel and the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserRepositoryTest {

    private val me = 1001L
    private val other = 2002L

    @Before
    fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        // These context holders are set before initService, which is the first call that may use
        // them.
        RuntimeInfo.sAppContext = app
        AppContextHolder.init(app)
        Backend.reset()
        Axis.getService(IRPCService::class.java)!!.initService()
        // Seeds me (1001) and other (2002). Uid 9999 is never added, so the calls that name it are
        // expected to fail.
        listOf(me to "Me", other to "Bee").forEach { (id, name) ->
            Backend.addUser(GirgirUser.UserInfo().apply { uid = id; nickName = name })
        }
    }

    /** Binds the channel as the auth code does after a login. */
    private fun unbind() {
        // Drops any current binding and idles, so the next bind or call starts from an unbound
        // channel. Both callback results are ignored.
        AuthBindService.unbind(object : AuthUnbindCallback {
            override fun onBindSuccess(context: String, resultCode: Int, descption: String) {}
            override fun onBindFail(failResult: AuthServiceFailResult, exception: Exception?) {}
        })
        idle()
    }

    /**
     * Unbinds first so a test can switch identity, as in bindAs(other) followed by bindAs(me). The
     * token is built from the uid, and a failed bind throws, which fails the test.
     */
    private fun bindAs(uid: Long) {
        unbind()
        AuthBindService.bind(uid, 0, object : AuthTokenProvider {
            override fun getToken(uid: Long) = "token-$uid"
        }, object : AuthBindCallback {
            override fun onBindSuccess(bindResponse: AuthBindResponse) {}
            override fun onBindFail(failResult: AuthServiceFailResult, exception: Exception?) = error("bind failed")
            override fun onKickOut(userId: Long, resultCode: Int, description: String) {}
        })
        idle()
    }

    /**
     * Every RPC result in these tests is awaited with this, by running the main looper's pending
     * tasks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Puts either the loaded result or the error code into one list, so a test tells success from
     * failure by type: an Int entry is an error code.
     */
    private fun <T> callback(out: MutableList<Any>) = object : IDataCallback<T> {
        override fun onDataLoaded(result: T) { out += result as Any }
        override fun onDataNotAvailable(errorCode: Int, desc: String) { out += errorCode }
    }

    @Test
    fun savedVisitorShowsInRecentVisitors() {
        // The visit is saved while bound as other, so other becomes the visitor recorded for me.
        bindAs(other)
        UserRepository.saveVisitor(me, null)
        idle()

        bindAs(me)
        val out = mutableListOf<Any>()
        UserRepository.getRecentVisitors(0, 20, callback(out))
        idle()
        val resp = out.single() as GirgirUser.GetRecentVisitorsV2Resp
        assertEquals(listOf(other), resp.userVisitors.map { it.userInfo.uid })
    }

    @Test
    fun remarkNameShowsInUserInfosAndUnknownUserIsRefused() {
        bindAs(me)
        val codes = mutableListOf<Int>()
        // A code of 0 means accepted. The unknown uid 9999 must come back with a non-zero code.
        UserRepository.updateRemarkName(other, "Honey") { code, _ -> codes += code }
        UserRepository.updateRemarkName(9999L, "Nobody") { code, _ -> codes += code }
        idle()
        assertEquals(0, codes[0])
        assertEquals(true, codes[1] != 0)

        val out = mutableListOf<Any>()
        UserRepository.getUserInfos(listOf(other), callback(out))
        idle()
        @Suppress("UNCHECKED_CAST")
        assertEquals("Honey", (out.single() as List<GirgirUser.UserInfo>).single().remarkName)
    }

    @Test
    fun notBoundIsRefused() {
        unbind()
        val out = mutableListOf<Any>()
        UserRepository.saveVisitor(other, callback(out))
        idle()
        // While unbound, the call ends in onDataNotAvailable, so the single entry is a non-zero
        // error code.
        assertEquals(true, (out.single() as Int) != 0)
    }

    @Test
    fun presidentCheckStrikeUpAndIndexShow() {
        Backend.addPresident(other)
        bindAs(me)
        val president = mutableListOf<Boolean>()
        // Only other was added as a president, so the callbacks, in call order, give [true,
        // false].
        UserRepository.checkUserIsPresident(other) { president += it }
        UserRepository.checkUserIsPresident(me) { president += it }
        idle()
        assertEquals(listOf(true, false), president)

        val out = mutableListOf<Any>()
        UserRepository.oneKeyAccost(listOf(9999L), callback(out))
        UserRepository.oneKeyAccost(listOf(other), callback(out))
        idle()
        // Maps each response to whether its code is non-zero: the strike-up to the unknown 9999
        // fails, and the one to other succeeds.
        assertEquals(listOf(true, false), out.map { (it as FindYouUserPromote.BatchStrikeUpV1Resp).code != 0 })

        UserRepository.saveIndexShow(true, null)
        idle()
        assertEquals(true, UserRepository.getIndexShow().value)
    }

    @Test
    fun bindInfosAreCachedAndThirdPartyMediaIsStoredOnTheUser() {
        Backend.setBindInfos(me, listOf(GirgirUser.UserBindInfo()))
        bindAs(me)
        UserRepository.getUserBindInfos()
        idle()
        // The one seeded bind info must show up both in the cache entry for the current uid and in
        // the LiveData.
        assertEquals(1, UserRepository.bindInfosCache[tv.athena.auth.api.AuthHelper.getUid()]?.size)
        assertEquals(1, UserRepository.bindInfosLiveData.value?.size)

        val media = GirgirUser.ThirdPartyMultiMedia()
        val out = mutableListOf<Any>()
        UserRepository.save3rdPartyMultiMedia(media, callback(out))
        idle()
        // The save yields a single 0 entry, and the media then appears as instagram on me's user
        // info.
        assertEquals(listOf<Any>(0), out)
        val seen = mutableListOf<Any>()
        UserRepository.getUserInfos(listOf(me), callback(seen))
        idle()
        @Suppress("UNCHECKED_CAST")
        assertEquals(true, (seen.single() as List<GirgirUser.UserInfo>).single().instagram != null)
    }

    @Test
    fun linkMicApplyListCancelAndInvite() {
        val link = com.dorvarex.girgir.video.living.link.LinkRepository
        // Room 77 is hosted by other and has no one in it. Room 78 is never added.
        Backend.addRoom(77L, other, emptyList())
        bindAs(me)
        val out = mutableListOf<Any>()
        link.queryRoomData(77L, callback(out))
        link.queryRoomData(78L, callback(out))
        idle()
        assertEquals(77L, (out[0] as com.girgir.proto.nano.GirgirLiveplay.RoomData).sid)
        // Querying the unknown room 78 gives a non-zero error code.
        assertEquals(true, out[1] is Int && out[1] != 0)

        out.clear()
        link.applyLiveInterConnect(77L, 1, 2, 0, callback(out))
        link.queryApplyAndOtherUserList(77L, 2, callback(out))
        idle()
        // The list response is out[1] because out[0] holds the apply response. Me, who applied,
        // appears in the apply list, and the host other appears in the other list.
        val lists = out[1] as com.girgir.proto.nano.GirgirLiveplay.QueryApplyAndOtherUserListResp
        assertEquals(listOf(me), lists.applyUserList.map { it.uid })
        assertEquals(listOf(other), lists.otherUserList.map { it.uid })

        out.clear()
        link.cancelApplyLiveInterConnect(77L, callback(out))
        link.cancelApplyLiveInterConnect(77L, callback(out))
        link.sendInvitePush(77L, other, callback(out))
        link.sendInvitePush(77L, 9999L, callback(out))
        idle()
        // The first cancel succeeds and the repeated one does not. The invite to other succeeds
        // and the invite to unknown 9999 does not.
        assertEquals(listOf(true, false, true, false), out.map { it == 0 })
    }

    @Test
    fun cardsBaseInfosYouthModeChannelTipsAndHeartbeat() {
        bindAs(me)
        val codes = mutableListOf<Int?>()
        UserRepository.fetchMyProfileCardInfo { codes += it?.code }
        UserRepository.fetchProfileCardInfo(9999L) { codes += it?.code }
        idle()
        assertEquals(0, codes[0])
        assertEquals(true, codes[1] != 0)

        val out = mutableListOf<Any>()
        UserRepository.getBaseInfos(callback(out))
        UserRepository.saveYouthMode(true, callback(out))
        UserRepository.getRecentVisitorsTips(callback(out))
        UserRepository.sendChannelReportInfo("store-a")
        // Long.MIN_VALUE works as a sentinel: the final check passes only if the heartbeat
        // replaced it with a real gap under one minute.
        UserRepository.remoteTimeGap = Long.MIN_VALUE
        UserRepository.sendUserHeartbeat()
        idle()
        // Only the three calls that take a callback append. The channel report and the heartbeat
        // add nothing, and the types follow call order.
        assertEquals(listOf(GirgirUser.GetBaseInfosResp::class, GirgirUser.SaveYouthModeResp::class,
            GirgirUser.GetRecentVisitorsTipsResp::class), out.map { it::class })
        // Youth mode and the channel are checked directly in BackendStore, keyed by the bound uid
        // me.
        assertEquals(true, com.yy.platform.baseservice.backend.BackendStore.youthMode[me])
        assertEquals("store-a", com.yy.platform.baseservice.backend.BackendStore.channels[me])
        assertEquals(true, kotlin.math.abs(UserRepository.remoteTimeGap) < 60_000)
    }
}
