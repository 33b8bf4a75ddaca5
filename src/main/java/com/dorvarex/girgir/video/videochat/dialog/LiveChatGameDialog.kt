/*
 * Shows a full-width, bottom-anchored game picker for the current video chat as a four-column
 * grid. Once the view exists it sets up the grid, then requests the list from
 * VideoChatGameManager, passing 4 for a VIDEO chat and 3 otherwise. A tap either notifies
 * GameSelectListener for the BAG_SHEAR or DICE value or tags a sweet-kiss URL. The URL then goes
 * to IUriService and the dialog closes.
 */
package com.dorvarex.girgir.video.videochat.dialog

import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.video.videochat.game.VideoChatGameManager
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.jxenternet.honeylove.R

/**
 *
 * @description 游戏中心dialog
 *
 */
class LiveChatGameDialog: BaseDialog() {

    /**
     * Returned by getTagName and used as the log tag; only this class can change it.
     */
    var TAG = "LiveChatGameDialog"
        private set

    override fun getTagName(): String = TAG

    /**
     * Stays null until setGameSelectListener is called; handleGameType then skips the callback but
     * still reports the match.
     */
    private var gameSelectListener: GameSelectListener? = null

    companion object {
        fun newInstance(): LiveChatGameDialog {
            return LiveChatGameDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_live_chat_game, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initGameList()
        VideoChatManager.getInstance().getChatInfo().chatType.apply {
            // The callback may arrive after the dialog has been closed, so the adapter is only
            // updated while the fragment is still added.
            VideoChatGameManager.getGameList(if (this == ChatType.VIDEO) 4 else 3) {
                if(isAdded) {
                    gameAdapter.setNewData(it)
                }
            }
        }
    }

    /**
     * Built when the dialog object is constructed, so it already exists when onViewCreated binds
     * it and when the list callback fills it; each row shows the name and loads the image URL.
     */
    private val gameAdapter = object : BaseQuickAdapter<GirgirLiveplay.GameplayAndActivityDetail, BaseViewHolder>(R.layout.layout_live_item_game) {
        override fun convert(helper: BaseViewHolder, data: GirgirLiveplay.GameplayAndActivityDetail) {
            helper.setText(R.id.game_name, data.name)
            GlideUtils.loadImage(helper.getView<ImageView>(R.id.game_icon), data.imageUrl)
        }
    }

    private fun createEmptyView(): View {
        return EmptyListRetryContent(requireContext(), null, 0).apply {
            showEmptyWithoutBtn(ResourceUtils.getString(R.string.empty_network), "", -1)
        }
    }

    /**
     * Must run after the view is created, because requireView throws before that; every grid cell
     * gets a 12 dp top offset.
     */
    private fun initGameList() {
        requireView().findViewById<RecyclerView>(R.id.game_list).layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.game_list).adapter = gameAdapter
        requireView().findViewById<RecyclerView>(R.id.game_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = DensityUtils.dp2px(12)
            }
        })
        // Clicks at positions past the end of the data list are ignored. An empty jump URL only
        // logs and returns, so the dialog stays open.
        gameAdapter.setOnItemClickListener { adapter, view, position ->
            if (position < adapter.data?.size!!) {
                val gameInfo: GirgirLiveplay.GameplayAndActivityDetail = adapter.data?.get(position) as GirgirLiveplay.GameplayAndActivityDetail
                var jumpUrl = gameInfo.jumpUrl
                if (TextUtils.isEmpty(jumpUrl)) {
                    tv.athena.klog.api.KLog.i(TAG, "the jump url is null, ignored.")
                    return@setOnItemClickListener
                }
                // Checked before jumpUrl is changed, so only the unmodified URL can match the dice
                // or bag values.
                val isGameDiceBag = handleGameType(jumpUrl)
                val uri = Uri.parse(jumpUrl)
                //如果不是 BAG_SHEAR 或 DICE 游戏就走正常流程
                if (!isGameDiceBag) {
                    // For a URL whose host is the sweet-kiss dialog host, a from=1v1 query is
                    // appended; for example, a URL with no query ends up as that URL followed by
                    // ?from=1v1.
                    if (uri.host == GirgirUriConstant.SWEET_KISS_DIALOG.host) {
                        jumpUrl += "?from=1v1"
                    }
                }
                // Dice and bag URLs also reach the URI service, after the listener has been told.
                tv.athena.core.axis.Axis.getService(IUriService::class.java)?.handlerUri(jumpUrl)
                dismiss()
            }
        }
        gameAdapter.setEmptyView(createEmptyView())
    }

    /**
     * Compares the whole URL with each GameType value. On a match it notifies the listener and
     * returns true; otherwise it returns false with no side effects.
     */
    private fun handleGameType(s: String):Boolean {
        if (s == GameType.BAG_SHEAR.value) {
            gameSelectListener?.onGameSelect(GameType.BAG_SHEAR)
        }else if(s == GameType.DICE.value) {
            gameSelectListener?.onGameSelect(GameType.DICE)
        }else{
            return false
        }
        return true
    }

    fun setGameSelectListener(gameSelectListener: GameSelectListener) {
        this.gameSelectListener = gameSelectListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface GameSelectListener {
        fun onGameSelect(gameType: GameType)
    }
}
