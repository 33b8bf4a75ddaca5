/*
 * Builds the summary screen shown after a paid video or audio call ends. When the view is created,
 * it takes the activity's VideoChatViewModel and tears down the call: blind-date room flag, live
 * platform component, sticker selector and reset sticker state. It then loads the peer's profile,
 * which sets the avatar, nickname and a follow button driven by a follow-status LiveData. It also
 * loads the call's live data, which sets the income, currency icon and duration, and then posts
 * the duration as a call-end message. Every answer to the live-data request leaves the current
 * room.
 */
package com.dorvarex.girgir.video.videochat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.TypefaceUtils as FontUtils
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.widget.ClickHelper as ClickUtils
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.dorvarex.girgir.video.videochat.repository.VideoChatRepository
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.stickerApi
import com.dorvarex.girgir.videobeauty.common.StickerType
import com.dorvarex.girgir.videobeauty.settings.BeautySettings
import com.jxenternet.honeylove.R
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import kotlinx.android.synthetic.main.fragment_videochat_end.*
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * 视频聊天结束界面
 */
class VideoChatEndFragment : BaseFragment() {

    companion object {
        private const val TAG = "VideoChatEndFragment"
    }

    /**
     * Assigned in onViewCreated before releaseResources runs, so initView and loadLiveData read it
     * after it is set.
     */
    private var viewModel: VideoChatViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_videochat_end, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this fragment gets the same instance as any other fragment in
        // the activity that asks for it.
        viewModel = ViewModelProvider(requireActivity()).get(VideoChatViewModel::class.java)

        Axis.getService(IBlinddate::class.java)?.setIsInBlinddateRoom(false, 5)

        // Runs initView first, so the peer and live-data requests are sent before the live
        // platform component is destroyed.
        releaseResources()

        tv_duration?.typeface = FontUtils.getTypeface("DINCond-Black.otf")
        tv_income?.typeface = FontUtils.getTypeface("DINCond-Black.otf")

        // Hides the sticker picker before clearStickerState resets the stored selection.
        Axis.getService(IVideoBeautyService::class.java)?.stickerApi?.removeStickerSelector()
        clearStickerState()
    }

    /**
     * Resets state only when the saved sticker type equals the reset type: it clears the chosen
     * sticker, sets the stored id to 0 and clears the stored path. Any other type is left
     * untouched.
     */
    private fun clearStickerState() {
        if (BeautySettings.getStickerType() == StickerType.getResetType()) {
            Axis.getService(IVideoBeautyService::class.java)?.stickerApi?.emptyChosenSticker()
            BeautySettings.setStickerId(0)
            BeautySettings.setStickerPath("")
        }
    }

    private fun releaseResources() {
        initView()

        viewModel?.getComponent(ILiveMidPlatform::class.java)?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the screen can sleep again now that the call is over.
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun initView() {
        // 点击关闭按钮
        tv_end_close?.let {
            // Finishing the hosting activity closes this screen along with the activity.
            ClickUtils.setClickListener(it) {
                activity?.finish()
            }
        }

        // 获取对方用户信息
        Axis.getService(IUserService::class.java)?.getUserInfo(VideoChatManager.getInstance().getChatInfo().targetUid, object : IDataCallback<GirgirUser.UserInfo> {
            // Registers the follow observer before the click listener. Both depend on a successful
            // profile load, so on failure the follow button gets neither.
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                observeFollow(result.uid)
                setupFollowButton()

                GlideUtils.loadImage(iv_avatar, result.avatarUrl, R.drawable.girgir_user_default_img)
                tv_nickname?.text = result.remarkName
            }

            // Failures are ignored: the avatar and nickname keep what the layout shows.
            override fun onDataNotAvailable(errorCode: Int, desc: String) {}
        })

        // 获取通话详情
        loadLiveData()
    }

    private fun observeFollow(uid: Long) {
        // The check is against false only, so a null status hides the button just as true does. A
        // non-followed status shows the button again at full scale.
        Axis.getService(IFollowService::class.java)?.getFollowStatus(uid)?.observe(this, Observer<Boolean> { isFollow ->
            if (isFollow == false) {
                tv_end_follow?.visibility = View.VISIBLE
                tv_end_follow?.scaleX = 1.0f
                tv_end_follow?.scaleY = 1.0f
            } else {
                tv_end_follow?.visibility = View.GONE
            }
        })
    }

    private fun loadLiveData() {
        // The same chat type value is passed for both type arguments of the request.
        val liveChatType = VideoChatManager.getInstance().getChatInfo().chatType.value
        VideoChatRepository.getLiveData(viewModel?.getLiveId()!!, liveChatType, liveChatType, object : IDataCallback<LpfExtbzPayphone.GetLiveDataResp> {
            override fun onDataLoaded(result: LpfExtbzPayphone.GetLiveDataResp) {
                // If the fragment is detached, it skips touching views but still leaves the room.
                if (!isAdded) {
                    VideoChatManager.getInstance().leaveCurrentRoom()
                    return
                }
                // bindEndData must run before refreshDuration, because the call-end message reads
                // the duration text that formatDuration writes.
                bindEndData(result)
                refreshDuration()
                VideoChatManager.getInstance().leaveCurrentRoom()
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                VideoChatManager.getInstance().leaveCurrentRoom()
            }
        })
    }

    private fun refreshDuration() {
        // Only call-type chats post a duration message.
        if (!VideoChatManager.getInstance().getChatInfo().isCall()) {
            return
        }

        val isVideo = VideoChatManager.getInstance().getChatInfo().isVideoType()
        val message = if (isVideo) {
            // The formatted text is whatever formatDuration last put in tv_duration.
            String.format(ResourceUtils.getString(R.string.video_chat_end_duration_video), tv_duration?.text)
        } else {
            String.format(ResourceUtils.getString(R.string.video_chat_end_duration_audio), tv_duration?.text)
        }
        VideoChatManager.getInstance().sendCallEndMessage(0, message)
    }

    /**
     * 绑定界面数据
     */
    private fun bindEndData(endData: LpfExtbzPayphone.GetLiveDataResp) {
        // A type of 1 selects the girl income tip; any other value selects the boy tip.
        tv_income_tips?.text = if (endData.type == 1) context?.getString(R.string.girl_income_amount_tip) else context?.getString(R.string.boy_income_amount_tip)
        updateMoneyIcon(endData.currencyType)
        tv_income?.text = endData.amount.toString()
        // The duration is treated as whole seconds.
        formatDuration(endData.liveDuration.toInt())
    }

    /**
     * Worked example: 3725 gives second 5, minute 62 and hour 1, so the minute part is 62 - 60 = 2
     * and the result is "1:02:05". An input of 125 gives "02:05". Hours are never padded and only
     * appear when nonzero.
     */
    private fun formatDuration(durationTime: Int) {
        val second: Int = durationTime % 60
        val minute: Int = durationTime / 60
        val hour: Int = minute / 60
        val minuteStr: String = if (minute - hour * 60 < 10) "0${(minute - hour * 60)}:" else "${(minute - hour * 60)}:"
        val secondStr: String = if (second < 10) "0${second}" else "$second"
        val duration: String = "${if (hour > 0) "$hour:" else ""}${minuteStr}${secondStr}"
        tv_duration?.text = duration
    }

    private fun updateMoneyIcon(moneyType: Int) {
        // Only 76 and 77 have icons. Any other value hides the image view, and no shown code makes
        // it visible again.
        when (moneyType) {
            76 -> iv_money_type?.setImageResource(R.drawable.icon_capital_gold)
            77 -> iv_money_type?.setImageResource(R.drawable.ic_coin_income)
            else -> iv_money_type?.visibility = View.GONE
        }
    }

    private fun setupFollowButton() {
        //点击关注
        tv_end_follow?.let {
            ClickUtils.setClickListener(it) {
                KLog.info(TAG, "click follow")
                // With no target uid or a detached fragment, nothing is followed and no animation
                // runs.
                if (VideoChatManager.getInstance().getChatInfo().targetUid == 0L || context == null) return@setClickListener
                Axis.getService(IFollowService::class.java)?.follow(VideoChatManager.getInstance().getChatInfo().targetUid, requireContext())

                // Shrinks the button to nothing around its centre over 200 ms. The follow itself
                // is requested before the animation starts.
                val s1 = ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
                s1.duration = 200
                s1.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Skips the view update if the fragment is detached by the time the
                        // animation ends.
                        if (activity == null || !isAdded) {
                            return
                        }
                        tv_end_follow?.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
                tv_end_follow?.startAnimation(s1)
            }
        }
    }
}
