/*
 * Hosts the 1v1 call page and decides which of its two fragments is shown. Before the activity is
 * created, start() puts the call's params into the VideoChatManager singleton, and onCreate reads
 * them back from there. For a call that has not started yet, onCreate clears the last call's
 * one-shot results and sets the status to PRE. An activity-scoped VideoChatViewModel holds the
 * fragment bundle, and its observer swaps in the room fragment or the end fragment. The room
 * fragment listens to the living status: LIVING removes the pre-call view, while END either shows
 * the end fragment or closes the page.
 */
package com.dorvarex.girgir.video.videochat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.ServiceHub
import com.dorvarex.girgir.blinddate.ChatLiveEvent
import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatParams
import com.dorvarex.girgir.blinddate.IVideoChatService
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.dorvarex.girgir.game.GameCenter
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.game.IGame
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.video.videochat.adapter.GameRecordsAdapter
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.videochat.abs.ChatPreView
import com.dorvarex.girgir.video.videochat.abs.ChattingView
import com.dorvarex.girgir.video.videochat.abs.IChatPreRoomMainView
import com.dorvarex.girgir.video.videochat.dialog.LiveChatGameDialog
import com.dorvarex.girgir.video.videochat.i.IVideoChat
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.video.videochat.view.AudioChattingView
import com.dorvarex.girgir.video.videochat.view.VideoChatPreView
import com.dorvarex.girgir.video.videochat.view.VideoChattingView
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import java.lang.ref.WeakReference
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.api.broadcast.IBroadcastComponentApi

/**
 * The 1v1 call page. It holds the room fragment ([VideoChatRoomFragment]: the in-call view with the
 * pre-call view on top of it while the call is being set up) and, once a call that was living ends,
 * the [VideoChatEndFragment], switched through [VideoChatViewModel.setFragmentBundle].
 */
class VideoChatActivity : BaseActivity() {

    companion object {
        private const val TAG = "VideoChatActivity"
        const val TAG_ROOM = "VIDEO_CHAT_ROOM"
        const val TAG_END = "VIDEO_CHAT_END"

        /**
         * Holds the page weakly so this static field does not keep a destroyed activity alive; it
         * points at the page created last.
         */
        private var current: WeakReference<VideoChatActivity>? = null

        /** Opens the call page for [params]; a page restored from the minimized call keeps its params. */
        @JvmStatic
        fun start(context: Context, params: ChatParams) {
            KLog.i(TAG, "start $params")
            val manager = VideoChatManager.getInstance()
            // The check compares references, so a params object that is equal but distinct still
            // replaces the stored one.
            if (manager.chatParams !== params) {
                manager.setChatParams(params)
            }
            val intent = Intent(context, VideoChatActivity::class.java)
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /** Closes the call page if it is open. */
        @JvmStatic
        fun finishPage() {
            // Does nothing when no page has been created or the page has already been collected.
            current?.get()?.finish()
        }
    }

    private var viewModel: VideoChatViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = WeakReference(this)
        // Keeps the screen on for the whole time the call page is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_video_chat)

        // These params were put into the manager by start(); api.init below and the view model's
        // sid both take them from here.
        val params = VideoChatManager.getInstance().chatParams
        val manager = VideoChatManager.getInstance()
        // A new call starts in PRE; a call restored from the minimized window keeps its status.
        if (manager.getLivingStatus() == ChatLiveStatus.END) {
            // When there is no video chat API, the resets and init are skipped, but the status
            // still moves to PRE.
            ServiceHub.getInstance().videoChat?.let { api ->
                // The one-shot results of the last call go, as minimize drops them: a kept accept would accept this call.
                api.startLiveResult.value = null
                api.acceptLinkResult.value = null
                api.inviteResult.value = null
                api.audienceAcceptData.value = null
                api.finishActivityData.value = null
                api.balanceNotEnoughData.value = null
                // init runs only after the old results are cleared, so observers that attach after
                // this do not see the previous call's values.
                api.init(params)
            }
            manager.setLivingStatus(ChatLiveStatus.PRE)
        }
        // minimizeAction sets this mark to true; it is cleared here and again when a minimized
        // call ends.
        Axis.getService(IVideoChatService::class.java)?.markRoomFrom(false)
        // Game results of the call are recorded from now until the call ends.
        GameCenter.register()

        // This view model is scoped to the activity, so VideoChatRoomFragment gets the same
        // instance through requireActivity().
        val vm = ViewModelProvider(this).get(VideoChatViewModel::class.java)
        viewModel = vm
        vm.setSid(params.sid)
        // Keeps the invite as it is now; the room fragment falls back to it when the service no
        // longer has one.
        vm.inviteUnicast = Axis.getService(IVideoChatService::class.java)?.getInviteInfo()
        vm.addApis(this)
        // Every fragment bundle posted to the view model goes through showFragment.
        vm.observeFragmentBundle(this) { showFragment(it) }
        // After recreation the fragment manager restores the fragment itself, so the first bundle
        // is posted only on a fresh start.
        if (savedInstanceState == null) {
            vm.setFragmentBundle(VideoChatViewModel.FragmentBundle(TAG_ROOM))
        }
    }

    private fun showFragment(bundle: VideoChatViewModel.FragmentBundle) {
        // A tag that is already shown is ignored, so posting TAG_ROOM twice does not rebuild the
        // room, and nothing is added while the page finishes.
        if (supportFragmentManager.findFragmentByTag(bundle.tag) != null || isFinishing) {
            return
        }
        KLog.i(TAG, "showFragment ${bundle.tag}")
        // Any tag other than TAG_END yields a room fragment.
        val fragment: Fragment = if (bundle.tag == TAG_END) VideoChatEndFragment() else VideoChatRoomFragment()
        fragment.arguments = bundle.args
        // commitAllowingStateLoss lets a status change that arrives after the state was saved
        // still switch fragments without throwing.
        supportFragmentManager.beginTransaction()
            .replace(R.id.video_chat_container, fragment, bundle.tag)
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Back minimizes only while the room fragment is shown and the call has not ended; on the
        // end fragment, or once the call has ended, back closes the page.
        val room = supportFragmentManager.findFragmentByTag(TAG_ROOM) as? VideoChatRoomFragment
        if (room != null && VideoChatManager.getInstance().getLivingStatus() != ChatLiveStatus.END) {
            room.minimizeAction()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Clears the reference only if it still points here, because a newer page may already have
        // replaced it.
        if (current?.get() === this) {
            current = null
        }
        super.onDestroy()
    }
}

/**
 * The room of the call: the in-call view (video or audio) and, while the call is not living yet, the
 * pre-call view over it. It is the main view both views work through.
 */
class VideoChatRoomFragment : BaseFragment(), IChatPreRoomMainView {

    companion object {
        private const val TAG = "VideoChatRoomFragment"
    }

    private lateinit var viewModel: VideoChatViewModel
    private var chattingView: ChattingView? = null
    private var preView: ChatPreView? = null
    /**
     * Stored only for the call views, which write it through setReStartLive and read it through
     * getReStartValue.
     */
    private var reStartLive = false

    private val statusListener = object : IVideoChatService.StatusListener {
        override fun statusChanged(old: ChatLiveStatus, newStatus: ChatLiveStatus) {
            // Posting to the view runs the handler on the main thread; when the view is already
            // gone, the change is dropped.
            view?.post { onStatusChanged(old, newStatus) }
        }

        override fun eventChanged(event: ChatLiveEvent) {
            // Refusing an invite ends the call that had not started; the status change then closes the page.
            if (event == ChatLiveEvent.REFUSE) view?.post {
                // The status check keeps a refusal that arrives after the call has ended from
                // stopping it a second time.
                if (VideoChatManager.getInstance().getLivingStatus() != ChatLiveStatus.END) VideoChatManager.getInstance().stopLive2()
            }
        }
    }

    /** Shows each game result of the call in the in-call view's record list. */
    private val gameListener = object : GameCenter.GameNotifyListener {
        override fun onGameStart(game: IGame?) {}
        override fun onGameEnd(game: IGame?) {}
        override fun onGameError() {}

        override fun onGameResult(senderUid: Long, recvUid: Long, type: GameType, gameResult: String) {
            // Results that arrive after the in-call view is released are dropped. The first record
            // starts the list and later records are appended, using the sender's avatar or an
            // empty string when no user info is found.
            view?.post {
                val chatting = chattingView ?: return@post
                val avatar = Axis.getService(IUserService::class.java)?.getUserInfo(senderUid)?.avatarUrl ?: ""
                val record = GameRecordsAdapter.GameRecord.create(gameResult, type, avatar)
                if (chatting.hasGameRecordOnUI()) chatting.addGameRecord(record) else chatting.initGameRecords(listOf(record))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This is the activity's view model, shared with VideoChatActivity.
        viewModel = ViewModelProvider(requireActivity()).get(VideoChatViewModel::class.java)
        val root = FrameLayout(requireContext())
        val params = getChatParams()
        // isVideoType picks a video in-call view; otherwise an audio one.
        val chatting: ChattingView = if (params.isVideoType) VideoChattingView(requireContext()) else AudioChattingView(requireContext())
        chatting.setMainView(this)
        chattingView = chatting
        root.addView(chatting, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The pre-call view is added only when the call is not yet LIVING, so a restored living
        // call opens straight on the in-call view. It is added after the in-call view, so it lies
        // on top.
        if (VideoChatManager.getInstance().getLivingStatus() != ChatLiveStatus.LIVING) {
            val pre = VideoChatPreView(requireContext())
            pre.setMainView(this)
            preView = pre
            root.addView(pre, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both listeners are removed in onDestroyView; registering them here keeps that pairing
        // per view.
        Axis.getService(IVideoChatService::class.java)?.addLivingStatusListener(statusListener)
        GameCenter.addListener(gameListener)
        // The caller opens its media room right away and invites once the live has started.
        if (getChatParams().isCall && VideoChatManager.getInstance().getLivingStatus() == ChatLiveStatus.PRE
            && videoChatApi()?.startLiveResult?.value == null) {
            // Posted so that the in-call view is attached and observes the start-live result.
            view.post { chattingView?.joinRoom() }
        }
    }

    private fun onStatusChanged(old: ChatLiveStatus, newStatus: ChatLiveStatus) {
        KLog.i(TAG, "statusChanged $old -> $newStatus")
        // Both END branches unregister GameCenter, pairing with the register in the activity's
        // onCreate. A call that ends after LIVING switches to the end fragment, and one that ends
        // earlier closes the page; other statuses are ignored.
        when (newStatus) {
            ChatLiveStatus.LIVING -> hidePreView()
            ChatLiveStatus.END -> if (old == ChatLiveStatus.LIVING) {
                GameCenter.unregister()
                viewModel.setFragmentBundle(VideoChatViewModel.FragmentBundle(VideoChatActivity.TAG_END))
            } else {
                GameCenter.unregister()
                finish()
            }
            else -> {}
        }
    }

    private fun hidePreView() {
        // Safe to call again: once the view is removed, preView is null.
        preView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        preView = null
    }

    override fun onDestroyView() {
        Axis.getService(IVideoChatService::class.java)?.removeLivingStatusListener(statusListener)
        GameCenter.removeListener(gameListener)
        // Drops the views so that posted listener callbacks find null and return.
        chattingView = null
        preView = null
        super.onDestroyView()
    }

    override fun getFragment(): Fragment = this

    override fun getLifeCycleScope(): LifecycleCoroutineScope = lifecycleScope

    override fun getLifecycleOwnerForView(): LifecycleOwner = viewLifecycleOwner

    override fun getTargetUserData(): MutableLiveData<GirgirUser.UserInfo>? = viewModel.targetUserData

    /**
     * Read from the manager on every call, so it follows the params that start() set.
     */
    override fun getChatParams(): ChatParams = VideoChatManager.getInstance().chatParams

    override fun videoChatApi(): IVideoChat? = ServiceHub.getInstance().videoChat

    override fun sid(): Long = getChatParams().sid

    override fun getInviteLiveinterconnectUnicast(): LpfLiveinterconnect.InviteLiveInterconnectUnicast? =
        Axis.getService(IVideoChatService::class.java)?.getInviteInfo() ?: viewModel.inviteUnicast

    override fun broadcastApi(): IBroadcastComponentApi? = ServiceHub.getInstance().getBroadcastApi()

    /** The call goes on in the background; the page closes and the float window restores it. */
    override fun minimizeAction() {
        KLog.i(TAG, "minimizeAction")
        // The room is marked before the page finishes. VideoChatFloatWindow.show needs the float
        // window manager's host page, so it is called last.
        Axis.getService(IVideoChatService::class.java)?.markRoomFrom(true)
        videoChatApi()?.minimize()
        activity?.finish()
        VideoChatFloatWindow.show()
    }

    override fun setReStartLive(value: Boolean) {
        reStartLive = value
    }

    override fun getReStartValue(): Boolean = reStartLive

    override fun finish() {
        activity?.finish()
    }

    override fun linkApi(): ILink? = ServiceHub.getInstance().getService(ILink::class.java)

    override fun <T : IBaseApi> getRoomApiService(clazz: Class<T>): T? = viewModel.api(clazz)

    override fun closeLink() {
        Axis.getService(IVideoChatService::class.java)?.close1v1Link()
    }

    /**
     * isShown is false when the view or any of its parents is not visible, or when it is not
     * attached.
     */
    override fun isChattingViewVisible(): Boolean = chattingView?.isShown == true

    /**
     * The pre-call view counts as visible while it still has a parent, and hidePreView removes it
     * from that parent.
     */
    override fun isPreViewVisible(): Boolean = preView?.parent != null

    override fun addRoomInfoListener() {}

    override fun showGameListDialog() {
        KLog.i(TAG, "showGameListDialog")
        val dialog = LiveChatGameDialog.newInstance()
        // Dice and mora are played in place: a round between the two users of the call.
        dialog.setGameSelectListener(object : LiveChatGameDialog.GameSelectListener {
            override fun onGameSelect(gameType: GameType) {
                // The round is between the current user and the call's target user.
                GameCenter.startGame(AuthHelper.getUid(), getChatParams().targetUid, gameType)
            }
        })
        dialog.show(activity)
    }

    override fun reportClick(cancelFunction: ((Long?, Long?) -> Unit)?) {
        // Hands the call's sid and target uid to the caller's function; nothing happens without
        // one.
        cancelFunction?.invoke(sid(), getChatParams().targetUid)
    }

    override fun getTargetUserInfo() {
        viewModel.requestTargetUserInfo()
    }
}
