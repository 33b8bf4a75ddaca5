/*
 * Hosts a live video room screen that swaps prepare, living, end and free chat room fragments
 * inside one container. onCreate reads the launch intent into a BlinddateViewModel, configures the
 * broadcast platform, registers the tag-to-fragment classes, picks the first fragment from the
 * role and caches the link and admin components. initIntent must run before the later steps,
 * because they read the role and platform it sets up. A new intent for a different sid tears the
 * current room down and repeats most of that setup, asking for confirmation first when the user
 * holds a mic seat. Punishment results and notices can close the room, and a Sly subscription
 * handles voice-call invite events.
 */
package com.dorvarex.girgir

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.BlinddateViewModel.FragmentBundle
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.chatroom.FreeChatRoomFragment
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.TimeCatchUtil as TimeCatchHelper
import com.dorvarex.girgir.commonresource.util.TimeCatchType
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.StatusBarUtil as StatusBarHelper
import com.dorvarex.girgir.framework.util.unboxBool
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.event.PunishNoticeEvent
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.pcureport.IPcuReport
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.video.end.BlinddateEndAudienceFragment
import com.dorvarex.girgir.video.end.BlinddateEndOwnerFragment
import com.dorvarex.girgir.video.living.BlinddateLivingFragment
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.preview.BlinddatePrepareFragment
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.stickerApi
import com.jxenternet.honeylove.R
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import java.util.concurrent.ConcurrentHashMap
import tv.athena.annotation.MessageBinding
import tv.athena.klog.api.KLog
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.channel.ChannelRepositiy

class BlinddateActivity : BaseActivity() {


    private var viewModel: BlinddateViewModel? = null

    private var adminApi: AdminApi? = null

    private var link: ILink? = null

    private val fragmentClasses = ConcurrentHashMap<String, Class<out Fragment>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stored in the companion, so the value is shared by every instance and replaced on each
        // creation; read through getStartTimeMillis.
        startTimeMillis = System.currentTimeMillis()
        TimeCatchHelper.record(TimeCatchType.RoomShowTime, 2)
        super.onCreate(savedInstanceState)
        tv.athena.core.sly.Sly.subscribe(this)
        setContentView(R.layout.activity_blinddate)

        // A restored instance is not rebuilt: it finishes at once, so no fragment or room state
        // comes back after recreation. The Sly subscription made above is still undone in
        // onDestroy.
        if (savedInstanceState != null) {
            //不恢复  数据
            KLog.i("BlinddateActivity", "不恢复  数据")
            savedInstanceState.putParcelable("android:support:fragments", null)
            finish()
            return
        }

        setWindowBackground()

        viewModel = ViewModelProviders.of(this).get(BlinddateViewModel::class.java)

        // Order matters: initIntent fills sid and role in the view model, initFragments reads the
        // role to pick the first fragment, and initLinkAndAdmin reads the platform after it has
        // been configured.
        initIntent(intent, false)
        initBroadcastPlatform()
        initFragments()
        initLinkAndAdmin()

        initPunishObservers()

        tv.athena.core.axis.Axis.getService(IPcuReport::class.java)?.addLivecyclerObserver(this)

        tv.athena.core.axis.Axis.getService(IGiftUIService::class.java)?.initFreeGift(this)
    }

    /**
     * Picks the background from the same show_free_chat_room extra that decides between the chat
     * room and living fragments.
     */
    private fun setWindowBackground() {
        StatusBarHelper.setTranslucent(this)
        if (intent.getBooleanExtra("show_free_chat_room", false)) {
            window?.setBackgroundDrawableResource(R.drawable.bg_chat_room)
        } else {
            window?.setBackgroundDrawableResource(R.drawable.bg_share)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val sid: Long?
        sid = intent?.getLongExtra("live_room_sid", 0)
        KLog.i("BlinddateActivity", "onNewIntent, switch to sid = $sid, old sid = ${viewModel?.sid}")
        if (sid == viewModel?.sid) {
            return
        }
        // A null link counts as not being on a mic seat.
        val isOnMicSeat = link?.amIOnMicSeat() == true
        if (isOnMicSeat) {
            KLog.i("BlinddateActivity", "onNewIntent, I am OnMicSeat")
            showSwitchRoomConfirm(intent)
        } else {
            KLog.i("BlinddateActivity", "onNewIntent, not OnMicSeat")
            switchLivingRoom(intent)
        }
    }

    /**
     * 在麦上时，展示切换房间确认弹窗
     */
    private fun showSwitchRoomConfirm(intent: Intent?) {
        // The switch only happens on confirm; cancelling leaves the current room as it is and the
        // new intent is dropped.
        CommonDialog.Builder()
                .setContent(getString(R.string.room_guest_tootherroom))
                .setNegative(getString(R.string.cancel))
                .setPositive(getString(R.string.confirm))
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        KLog.i("BlinddateActivity", "showOnMicUserSwitchTips, switchLivingRoom")
                        switchLivingRoom(intent)
                    }
                })
                .build()
                .show(this)
    }

    /**
     * Tears the current room down and rebuilds it in a fixed order: remote audio and video stop
     * unless the free chat room is active, the user's own link is left, the view model room is
     * cleared, and only then are the intent, platform, link, admin, fragment and punish observers
     * set up again. The fragment map from initFragments is kept.
     */
    private fun switchLivingRoom(intent: Intent?) {

        val isInChatRoom = tv.athena.core.axis.Axis.getService(IBlinddate::class.java)?.isInFreeChatRoom().unboxBool
        if (!isInChatRoom) {
            viewModel?.getPlatform(ILiveMidPlatform::class.java)?.broadcastApi?.stopAllRemoteAudioStreams(true)
            viewModel?.getPlatform(ILiveMidPlatform::class.java)?.broadcastApi?.stopAllRemoteVideoStreams(true)
        }
        KLog.i("BlinddateActivity", "switchLivingRoom isInChatRoom" + isInChatRoom)
        link?.leaveLink(tv.athena.auth.api.AuthHelper.getUid(), true)
        viewModel?.clearRoom()
        initIntent(intent, true)
        initBroadcastPlatform()
        initLinkAndAdmin()
        showInitialFragment(intent)
        initPunishObservers()
    }

    /**
     * Unlike initFragments, this ignores role, so an Owner also lands on the living fragment and
     * TAG_PREPARE is never chosen on a switch.
     */
    private fun showInitialFragment(intent: Intent?) {
        if (intent?.getBooleanExtra("show_free_chat_room", false).unboxBool) {
            showFragment(FragmentBundle("TAG_FREE_CHAT_ROOM"))
        } else {
            showFragment(FragmentBundle("TAG_LIVING"))
        }
    }


    /**
     * Two sources can end or warn about a punished room: a one-off query of banned status and a
     * notice observer tied to this activity's lifecycle.
     */
    private fun initPunishObservers() {
        tv.athena.core.axis.Axis.getService(IOrderPunish::class.java)?.queryAllRoomBannedStatus { result, data, banType, status ->
            if (result != 0) {
                // With a non-zero result, banType 1 closes the room for everyone and banType 2
                // only for the Owner, so an Audience member under banType 2 gets neither an exit
                // nor a dialog. Closing finishes the activity, posts the data as a
                // PunishNoticeEvent, exits the blinddate and resets the notice.
                when (banType) {
                    1, 2 -> {
                        if (banType == 1 || viewModel?.role == RoleType.Owner) {
                            finish()
                            tv.athena.core.sly.Sly.postMessage(PunishNoticeEvent(data))
                            tv.athena.core.axis.Axis.getService(IBlinddate::class.java)?.exitBlinddate()
                            tv.athena.core.axis.Axis.getService(IOrderPunish::class.java)?.resetVideoPunishNotice()
                        }
                    }
                }
                // Any other banType only shows the data in a notice dialog and resets the notice,
                // and the user stays in the room.
                if (banType != 1 && banType != 2) {
                    tv.athena.core.axis.Axis.getService(IOrderPunish::class.java)?.showNoticeDialog(data, this)
                    tv.athena.core.axis.Axis.getService(IOrderPunish::class.java)?.resetVideoPunishNotice()
                }
            }
        }
        tv.athena.core.axis.Axis.getService(IOrderPunish::class.java)?.observerVideoPunishNotice(this, Observer {
            if (it == null) return@Observer
            KLog.i("BlinddateActivity", "punishNotice come,notice = $it")
            tv.athena.core.axis.Axis.getService(IOrderPunish::class.java)?.resetVideoPunishNotice()
            var punishTips: String
            // Levels 1 and 2 have their own text; every other level, including 0 or negative ones,
            // uses the level 3 text.
            when (it.level) {
                1 -> {
                    punishTips = tv.athena.util.AppContext.getContext().getString(R.string.live_punish_tips_live_level_1)
                }
                2 -> {
                    punishTips = tv.athena.util.AppContext.getContext().getString(R.string.live_punish_tips_live_level_2)
                }
                else -> {
                    punishTips = tv.athena.util.AppContext.getContext().getString(R.string.live_punish_tips_live_level_3)
                }
            }
            // The Owner only gets a dialog at any level, and an Audience member only at level 3.
            // For example, an Audience member at level 2 drops any active link, exits, posts the
            // tips as a PunishNoticeEvent and finishes. A null or other role also takes that exit
            // path.
            if (viewModel?.role == RoleType.Owner || (viewModel?.role == RoleType.Audience && it.level == 3)) {
                tv.athena.core.axis.Axis.getService(IOrderPunish::class.java)?.showNoticeDialog(punishTips, this)
                return@Observer
            }
            if (link?.isLinkingData?.value == true) {
                link?.leaveLink(tv.athena.auth.api.AuthHelper.getUid(), true)
            }
            tv.athena.core.axis.Axis.getService(IBlinddate::class.java)?.exitBlinddate()
            tv.athena.core.sly.Sly.postMessage(PunishNoticeEvent(punishTips))
            finish()
        })

    }


    /**
     * Copies launch extras into the view model and starts the room. A null intent leaves the view
     * model as it was and registers no channel broadcast. Missing extras fall back to 0, an empty
     * token, false or null. isSwitchRoom chooses onSwitchRoom over onCreateRoom, and in both cases
     * the channel broadcast is registered for the new sid afterwards.
     */
    private fun initIntent(intent: Intent?, isSwitchRoom: Boolean) {
        if (intent == null) {
            Log.i("BlinddateActivity", "initIntent is null.isSwitchRoom$isSwitchRoom")
            return
        }
        viewModel?.let {
            it.sid = intent.getLongExtra("live_room_sid", 0)
            // as? gives null for a missing or non-RoleType value, and with a null role
            // initFragments shows no first fragment.
            it.role = intent.getSerializableExtra("live_room_role_key") as? RoleType
            KLog.i("BlinddateActivity", "initIntent ${it.role} isSwitchRoom$isSwitchRoom")
            it.token = intent.getStringExtra("room_token_arg") ?: ""
            it.forceOnMic = intent.getBooleanExtra("live_room_force_on_mic", false)
            it.linkMicMessage = intent.getByteArrayExtra("live_room_link_mic_message")

            if (isSwitchRoom) {
                KLog.i("BlinddateActivity", "initIntent switchRoom")
                it.onSwitchRoom(this)
            } else {
                KLog.i("BlinddateActivity", "initIntent onCreate")
                it.onCreateRoom(this)
            }
            KLog.i("BlinddateActivity", "initIntent subscribeBroadcast")
            ChannelRepositiy.registerChannelBroadcast(it.sid)  //subscribeBroadcast
        }
    }

    /**
     * Fixed settings applied on create and on every switch; if the view model has no platform,
     * each call is skipped through the null-safe chain.
     */
    private fun initBroadcastPlatform() {
        // LivePlatform 初始化完成后，设置所有初始化标识。
        viewModel?.getPlatform(ILiveMidPlatform::class.java)?.livePlatformInited = true

        viewModel?.getPlatform(ILiveMidPlatform::class.java)?.broadcastApi?.setRemotePlayType(1)

        viewModel?.getPlatform(ILiveMidPlatform::class.java)?.broadcastApi?.setVideoEncoderConfig(ThunderVideoEncoderConfiguration(3, 1))

        viewModel?.getPlatform(ILiveMidPlatform::class.java)?.broadcastApi?.setRoomMode(4)
    }


    /**
     * This map is what showFragment resolves; a tag not put here is ignored.
     */
    private fun initFragments() {
        fragmentClasses["TAG_PREPARE"] = BlinddatePrepareFragment::class.java
        fragmentClasses["TAG_LIVING"] = BlinddateLivingFragment::class.java
        fragmentClasses["TAG_END_OWNER"] = BlinddateEndOwnerFragment::class.java
        fragmentClasses["TAG_END_AUDIENCE"] = BlinddateEndAudienceFragment::class.java
        fragmentClasses["TAG_FREE_CHAT_ROOM"] = FreeChatRoomFragment::class.java

        viewModel?.let { vm ->
            vm.role?.let {
                // Owner starts on the prepare screen. Audience goes to the free chat room when
                // show_free_chat_room is set, and to the living screen otherwise.
                when (it) {
                    RoleType.Owner -> vm.showFragment(FragmentBundle("TAG_PREPARE"))
                    RoleType.Audience -> {
                        //直接去自由聊天室
                        if (intent.getBooleanExtra("show_free_chat_room", false)) {
                            vm.showFragment(FragmentBundle("TAG_FREE_CHAT_ROOM"))
                        } else {
                            vm.showFragment(FragmentBundle("TAG_LIVING"))
                        }
                    }
                }
            }

            // Each non-null bundle the view model emits later is shown; the observer is bound to
            // this activity's lifecycle.
            vm.observeFragmentBundle(this, Observer { it ->
                it?.let { showFragment(it) }
            })
        }
    }

    /**
     * Creates a fresh fragment by reflection, so every mapped class needs a public no-argument
     * constructor. It attaches the bundle's args and replaces whatever fl_container holds under
     * the tag. commitAllowingStateLoss lets this run even after state has been saved.
     */
    private fun showFragment(fragmentBundle: FragmentBundle) {
        KLog.i("BlinddateActivity", "showFragment,showTag:$fragmentBundle")
        fragmentClasses[fragmentBundle.tag]?.newInstance()?.let {
            it.arguments = fragmentBundle.args
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, it, fragmentBundle.tag).commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach {
            dispatchActivityResult(it, requestCode, resultCode, data)
        }
    }

    /**
     * Depth-first recursion, so fragments nested at any depth in child managers also receive the
     * result.
     */
    private fun dispatchActivityResult(fragment: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
        fragment.onActivityResult(requestCode, resultCode, data)
        fragment.childFragmentManager.fragments.forEach {
            dispatchActivityResult(it, requestCode, resultCode, data)
        }
    }

    /**
     * Cached so later handlers use the same instances; read again on each switch, after clearRoom.
     */
    private fun initLinkAndAdmin() {
        adminApi = viewModel?.getPlatform(ILiveMidPlatform::class.java)?.adminApi
        link = RoomComponentManager.instance.getComponent(ILink::class.java)
    }

    /**
     * The screen stays awake only while visible: the flag is added here and cleared in onStop.
     */
    override fun onStart() {
        super.onStart()
        KLog.i("BlinddateActivity", "onStart")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        KLog.i("BlinddateActivity", "onStop")
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        KLog.i("BlinddateActivity", "onAttachedToWindow")
    }

    override fun onResume() {
        super.onResume()
        KLog.i("BlinddateActivity", "onResume")
    }

    /**
     * Undoes the Sly subscription from onCreate and removes the sticker selector before the base
     * class tears down.
     */
    override fun onDestroy() {
        KLog.i("BlinddateActivity", "onDestroy")
        tv.athena.core.sly.Sly.unSubscribe(this)
        tv.athena.core.axis.Axis.getService(IVideoBeautyService::class.java)?.stickerApi?.removeStickerSelector()
        super.onDestroy()
    }

    /**
     * When the current tag is TAG_LIVING or TAG_FREE_CHAT_ROOM, back goes to the fragment's
     * backClick and the return leaves the whole method. Any other tag, or no tag, falls through to
     * default handling, which can finish the activity.
     */
    override fun onBackPressed() {
        KLog.i("BlinddateActivity", "onBackPressed")
        if (viewModel?.getCurrentDialogFragment()?.value?.tag?.let {
                    if (it == "TAG_LIVING" || it == "TAG_FREE_CHAT_ROOM") {
                        val fragment = supportFragmentManager.findFragmentById(R.id.fl_container)
                        (fragment as? ILivingRoomMainView)?.backClick()
                        return
                    } else false
                }.unboxBool) {

        } else {
            super.onBackPressed()
        }
    }

    //===================================以下为Sly消息===============================================
    @MessageBinding
    fun handleVCInviteDialogEvent(event: VCInviteDialogEvent) {
        // Before going home for a voice-call invite, the living fragment, if it is shown, closes
        // its link without forcing it; any other fragment in the container is left alone.
        KLog.i("BlinddateActivity", "handleVCInviteDialogEvent $event")
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_container)
        (fragment as? BlinddateLivingFragment)?.closeLink(mustClose = false, isVC = true)

        tv.athena.core.axis.Axis.getService(IHomeService::class.java)?.toHome(this, inviteEvent = event)
    }


    companion object {
        private var startTimeMillis: Long = 0

        fun getStartTimeMillis() = startTimeMillis

        /**
         * A sid of 0 opens the room as Owner; any other value, including null, opens it as
         * Audience. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
         */
        fun start(context: Context, from: String, sid: Long?, positionArg: String?,
                  requestSeat: Boolean?, showBeautyPrepare: Boolean?,
                  showGiftPanl: Boolean?, showFreeChatRoom: Boolean?) {

            KLog.i("BlinddateActivity", "from:$from sid:$sid requestSeat:$requestSeat" +
                    " showGift:$showGiftPanl showChatRoom:$showFreeChatRoom")

            val intent = Intent(context, BlinddateActivity::class.java)
                    .apply {
                        putExtra("live_room_role_key", if (sid != 0L) RoleType.Audience else RoleType.Owner)
                        putExtra("live_room_sid", sid)
                        putExtra("live_room_requset_seat", requestSeat)
                        putExtra("show_beauty_prepare", showBeautyPrepare)
                        putExtra("SHOW_GIFT", showGiftPanl)
                        putExtra("FROM_ARG", from)
                        putExtra("POSITION_ARG", positionArg)
                        putExtra("show_free_chat_room", showFreeChatRoom)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
            context.startActivity(intent)
        }
    }

}
