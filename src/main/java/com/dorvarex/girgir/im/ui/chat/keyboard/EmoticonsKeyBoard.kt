/*
 * Implements the chat input bar: a text field with send, emoticon, voice-record, topic and
 * game-box panels, plus photo, gift and call buttons. Clicks are forwarded to the host through
 * IKeyBoardCallback. The soft keyboard and the function panel rl_function share one slot, and
 * AutoHeightLayout's soft-keyboard hooks keep the panel at the keyboard's height. toggleFuncView
 * shows at most one panel at a time, and reset clears both. The host must set isFromDialog and a
 * callback before calling initView, which wires every listener and the game grid.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirLiveplay.GameplayAndActivityDetail
import com.girgir.proto.nano.GirgirNotice.CustomizeImTopicV1
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.commonresource.widget.emoji.FunViewEmoticons
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.KeyboardUtil
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.LayoutUtils as ViewUtil
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.jxenternet.honeylove.R
import com.yy.hiidostatis.defs.obj.Property
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerUtil

import kotlinx.android.synthetic.main.layout_im_keyboard.view.*

import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastHelper

class EmoticonsKeyBoard(context: Context, attrs: AttributeSet?) : AutoHeightLayout(context, attrs), EmoticonsEditText.OnBackKeyClickListener {

    companion object {
        private const val TAG = "EmoticonsKeyBoard"
        const val APPS_HEIGHT = 256

    }

    /**
     * Read only by initView, so it must be set before that call; it picks the field background and
     * reveals the duplicate image and gift buttons.
     */
    var isFromDialog = false

    /**
     * Set from et_chat once the layout is inflated in init; emoticon insertion edits the field
     * through this reference.
     */
    private var editText: EmoticonsEditText? = null
    /**
     * Receives every user action; all uses are null-safe, so with no callback set the clicks still
     * change panels but notify nobody.
     */
    var keyChangedCallBack: IKeyBoardCallback? = null

    /**
     * Passed to the picker as its starting selection.
     */
    private val imagelist = ArrayList<ImageItem>()
    /**
     * Panels that take the keyboard's place. toggleFuncView, onSoftClose and dispatchKeyEvent
     * treat "some entry is VISIBLE" as "a panel is open".
     */
    var functionViews: MutableList<View> = mutableListOf()


    interface IKeyBoardCallback {
        fun onClickSend(text: String)
        fun onClickEmoticons()
        fun onClickVideoChat()
        fun onClickAudioChat()
        fun onGameItemClick(gameType: GameType)
        fun onMoreGameBoxClick()
        fun onClickGift()
        fun onClickPhoto()
        fun onClickRecord(path: String?, length: Int)
        fun onClickTopic(topic: CustomizeImTopicV1)
        fun onClickTopicSecond(topic: List<CustomizeImTopicV1>, position: Int)
        fun onPhoto(path: List<ImageItem>)
        fun onKeyboardShowOrHide(isShow: Boolean)
        fun onFuncViewVisibleToggle(visibleFuncView: View?)
    }

    /**
     * Inflating into this layout is what makes the synthetic view references below usable.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_im_keyboard, this)
        editText = et_chat
    }

    /**
     * Can only run after inflation. Calling it twice adds each panel to functionViews again and
     * registers listeners again.
     */
    fun initView() {

        functionViews.add(fv_emotions)
        functionViews.add(fv_record)
        functionViews.add(fv_topic)
        functionViews.add(im_game_list)
        et_chat.setOnBackKeyClickListener(this)

        // Returning false lets the EditText still handle the touch itself (caret placement,
        // showing the IME) after focus is restored.
        et_chat.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (!et_chat.isFocused) {
                    et_chat.isFocusable = true
                    et_chat.isFocusableInTouchMode = true
                    et_chat.requestFocus()
                }
                return false
            }
        })
        ll_edit.setBackgroundResource(if (isFromDialog) R.drawable.bg_text_from_dialog_fc7d9b else R.drawable.bg_text_fc7d9b)
        // Switches the send icon between enabled and disabled as the draft becomes non-empty or
        // empty.
        et_chat.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(et_chat.text)) {
                    tv_send.setBackgroundResource(R.drawable.icon_send)
                } else {
                    tv_send.setBackgroundResource(R.drawable.icon_send_disable)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Same gate as the other actions: when the current user's gender field equals 1 and
        // teenager mode is on, a toast is shown and the action stops. If the user service or user
        // info is missing, the gate is skipped.
        tv_send.setOnClickListener {
            val userService = Axis.getService(IUserService::class.java)
            userService?.getCurrentUserInfo()?.gender?.let { gender ->
                if (gender == 1) {
                    val teenagerService = Axis.getService(ITeenagerService::class.java)
                    if (teenagerService?.isTeenagerMode() == true) {
                        ToastHelper.show(R.string.im_teenager_not_send)
                        return@setOnClickListener
                    }
                }
            }
            // Only text that is not blank is sent, and it goes out as typed, surrounding
            // whitespace included. The field is cleared only after a send.
            val text = et_chat.text.toString()
            if (text.isNotEmpty() && !text.isBlank()) {
                keyChangedCallBack?.onClickSend(text)
                et_chat.setText("")
            }
        }

        // The host is notified before the panel toggles, so it sees the click while the old panel
        // state is still in place.
        iv_emoticons.setOnClickListener {
            keyChangedCallBack?.onClickEmoticons()
            toggleFuncView(fv_emotions)
        }

        iv_audio.setOnClickListener {
            val userService = Axis.getService(IUserService::class.java)
            userService?.getCurrentUserInfo()?.gender?.let { gender ->
                if (gender == 1) {
                    val teenagerService = Axis.getService(ITeenagerService::class.java)
                    if (teenagerService?.isTeenagerMode() == true) {
                        ToastHelper.show(R.string.im_teenager_not_send)
                        return@setOnClickListener
                    }
                }
            }
            // The record panel opens only after RECORD_AUDIO is granted, inside
            // requestRecordAudio.
            requestRecordAudio()
        }
        ClickHelper.setClickListener(iv_voice_call) {
            val userService = Axis.getService(IUserService::class.java)
            userService?.getCurrentUserInfo()?.gender?.let { gender ->
                if (gender == 1) {
                    val teenagerService = Axis.getService(ITeenagerService::class.java)
                    if (teenagerService?.isTeenagerMode() == true) {
                        ToastHelper.show(R.string.im_teenager_not_send)
                        return@setClickListener
                    }
                }
            }
            keyChangedCallBack?.onClickAudioChat()
        }

        ClickHelper.setClickListener(iv_video_call) {
            val userService = Axis.getService(IUserService::class.java)
            userService?.getCurrentUserInfo()?.gender?.let { gender ->
                if (gender == 1) {
                    val teenagerService = Axis.getService(ITeenagerService::class.java)
                    if (teenagerService?.isTeenagerMode() == true) {
                        ToastHelper.show(R.string.im_teenager_not_send)
                        return@setClickListener
                    }
                }
            }
            keyChangedCallBack?.onClickVideoChat()
        }
        iv_gift.setOnClickListener {
            clickGift()
        }
        iv_more_game.setOnClickListener {
            keyChangedCallBack?.onMoreGameBoxClick()
        }
        iv_image.setOnClickListener {
            clickPhoto()
        }
        // Dialog mode adds second image and gift buttons that run the same handlers, and switches
        // the text to the white colour resource.
        if (isFromDialog) {
            iv_image_from_dialog.visibility = View.VISIBLE
            iv_gift_from_dialog.visibility = View.VISIBLE
            editText?.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff))
            iv_image_from_dialog.setOnClickListener {
                clickPhoto()
            }
            iv_gift_from_dialog.setOnClickListener {
                clickGift()
            }
        }


        // Inserts the emoji at the caret by rebuilding the whole string. Example: "abc" with
        // selectionEnd 2 and a 2-char emoji gives "ab"+emoji+"c", with the caret at 4.
        fv_emotions.setCallback(object : FunViewEmoticons.IEmoticonsCallback {
            override fun onSelect(emoji: String) {
                val editTextString = editText?.text.toString()
                // With no selection this falls back to 0, so the emoji goes in at the start.
                val selectionIndex = editText?.selectionEnd ?: 0
                val textStart = editTextString.substring(0, selectionIndex)
                val textEnd = editTextString.substring(selectionIndex)
                Log.d(TAG, "selectionIndex = $selectionIndex,textStart = $textStart,textEnd = $textEnd")
                // Drops the emoji when the result would be longer than 2000 chars, so the field
                // never passes that length through this path.
                if ((textStart.length + emoji.length + textEnd.length > 2000)) {
                    return
                }
                editText?.setText("$textStart$emoji$textEnd")
                editText?.setSelection(textStart.length + emoji.length)

                val property = Property()
                property.putString("key4", emoji)
                Axis.getService(IHiido::class.java)?.sendEvent("20603", "0004", property)

            }

            // Sends a synthetic DEL key-down so the field deletes exactly as a hardware backspace
            // would, before the caret or over the selection.
            override fun onDelete() {
                val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                editText?.onKeyDown(KeyEvent.KEYCODE_DEL, event)
            }

        })

        // Passes the recorded file path and length straight to the host without checking them.
        fv_record.setCallback { audio, duration ->
            keyChangedCallBack?.onClickRecord(audio, duration)
        }

        fv_topic.setCallback {
            keyChangedCallBack?.onClickTopic(it)
        }



        // Runs last, so the game grid is set up after the panels are registered.
        initGameList()

    }

    /**
     * 检查录音权限
     */
    private fun requestRecordAudio() {
        // Precondition: the view must be hosted in a FragmentActivity, or this cast throws.
        val activity = context as FragmentActivity
        // The callback is registered before checkPermission so the result of that check reaches
        // it. On denial nothing happens.
        PermissionDialogUtil.registerCallback(activity, object : PermissionDialogUtil.Callback {
            override fun onSuccess() {
                toggleFuncView(fv_record)
            }

            override fun onNeverAskAgain() {}
            override fun onCancel() {}
        })
        PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.RECORD_AUDIO), R.string.permission_dialog_title, R.string.audio_chat_permission_content)
        // Sent as soon as the permission check starts, whatever the outcome.
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0003", "4")
    }

    /**
     * Builds the game-box grid with 4 columns. RecyclerView adds up the offsets from both
     * decorations, so the first row (positions 0–3) gets a top of 18dp and later rows get 21dp.
     * Column 0 gets a left inset of 12dp and the other columns 20dp.
     */
    private fun initGameList() {
        // 游戏列表
        im_game_list.layoutManager = GridLayoutManager(context, 4)
        val gameAdapter = object : BaseQuickAdapter<GameplayAndActivityDetail, BaseViewHolder>(R.layout.item_keyboard_game) {
            override fun convert(helper: BaseViewHolder, item: GameplayAndActivityDetail) {
                helper.setText(R.id.game_name, item.name)
                GlideUtils.loadImage(helper.getView<ImageView>(R.id.game_icon), item.imageUrl)
            }
        }
        im_game_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildLayoutPosition(view) < 4) {
                    outRect.top = 0
                } else {
                    outRect.top = ScreenHelper.dpToPx(3)
                }
            }
        })
        // Shown while the list is empty, including before updateGameBoxData is first called.
        gameAdapter.setEmptyView(getEmptyGameView())
        im_game_list.adapter = gameAdapter
        (im_game_list.adapter as BaseQuickAdapter<GameplayAndActivityDetail, *>).setOnItemClickListener { baseQuickAdapter, _, i ->
            if (i < baseQuickAdapter.data.size) {
                (baseQuickAdapter.data[i] as GameplayAndActivityDetail).let {
                    // Clicks on items with an empty jumpUrl are logged and ignored. Built-in games
                    // are handled locally; any other URL goes to IUriService.
                    val jumpUrl = it.jumpUrl
                    if (TextUtils.isEmpty(jumpUrl)) {
                        KLog.info("EmoticonsKeyBoard", "the jump url is null, ignored.")
                    } else {
                        val isHandled = handleGameClick(jumpUrl)
                        val uri = Uri.parse(jumpUrl)
                        if (isHandled) {
                            //已处理跳转内容
                        } else {
                            var targetUrl = jumpUrl
                            // Only URLs whose host equals the SWEET_KISS_DIALOG host get
                            // "?from=im" appended. Other URLs pass through unchanged.
                            if (uri?.host == GirgirUriConstant.SWEET_KISS_DIALOG.host) {
                                // 甜蜜之吻从IM进入才添加标识
                                targetUrl = "$jumpUrl?from=im"
                            }
                            Axis.getService(IUriService::class.java)?.handlerUri(targetUrl)
                        }
                        // Reported and reset whether the click was handled locally or by URI, so
                        // the panel always closes after a valid item click.
                        reportUriEvent(uri)
                        reset()
                    }
                }
            }
        }

        im_game_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildLayoutPosition(view) % 4 == 0) {
                    outRect.left = ScreenHelper.dpToPx(12)
                } else {
                    outRect.left = ScreenHelper.dpToPx(20)
                }
                outRect.top = ScreenHelper.dpToPx(18)
            }
        })
    }

    /**
     * 处理内置游戏点击跳转
     */
    private fun handleGameClick(uri: String): Boolean {
        // Matches the whole URL string exactly against the two built-in GameType values. Any other
        // string returns false so the caller routes it as a URI.
        var handled = true
        when (uri) {
            GameType.BAG_SHEAR.getValue() -> {
                keyChangedCallBack?.onGameItemClick(GameType.BAG_SHEAR)
            }
            GameType.DICE.getValue() -> {
                keyChangedCallBack?.onGameItemClick(GameType.DICE)
            }
            else -> {
                handled = false
            }
        }
        return handled
    }

    /**
     * Reports an event only for the SWEET_KISS_DIALOG host; for any other host eventID stays empty
     * and nothing is sent.
     */
    private fun reportUriEvent(uri: Uri) {
        val eventID = if (uri.host == GirgirUriConstant.SWEET_KISS_DIALOG.host) {
            "sweet_kiss"
        } else {
            ""
        }
        if (!TextUtils.isEmpty(eventID)) {
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0037", eventID)
        }
    }

    /**
     * The retry button is hidden, and only the empty-list message is shown.
     */
    private fun getEmptyGameView(): View {
        return EmptyListRetryContent(context, null, 0).apply {
            showEmptyWithoutBtn(ResUtil.getString(R.string.game_list_empty_tips), "", -1)
        }
    }

    /**
     * Applies the same gender/teenager gate as send, then only notifies the host. Picking photos
     * happens in takePhoto, which the host calls itself.
     */
    private fun clickPhoto() {
        val userService = Axis.getService(IUserService::class.java)
        userService?.getCurrentUserInfo()?.gender?.let { gender ->
            if (gender == 1) {
                val teenagerService = Axis.getService(ITeenagerService::class.java)
                if (teenagerService?.isTeenagerMode() == true) {
                    ToastHelper.show(R.string.im_teenager_not_send)
                    return
                }
            }
        }
        keyChangedCallBack?.onClickPhoto()
        val property = Property()
        property.putString("key1", "2")
        Axis.getService(IHiido::class.java)?.sendEvent("20603", "0003", property)
    }

    /**
     * Applies the same gate as clickPhoto before notifying the host.
     */
    private fun clickGift() {
        val userService = Axis.getService(IUserService::class.java)
        userService?.getCurrentUserInfo()?.gender?.let { gender ->
            if (gender == 1) {
                val teenagerService = Axis.getService(ITeenagerService::class.java)
                if (teenagerService?.isTeenagerMode() == true) {
                    ToastHelper.show(R.string.im_teenager_not_send)
                    return
                }
            }
        }
        keyChangedCallBack?.onClickGift()
    }


    /**
     * Hides the keyboard and the whole panel area, then hides every function view through
     * toggleFuncView(null), which also tells the host that no panel is open.
     */
    fun reset() {
        //隐藏软件盘
        KeyboardUtil.hideSoftKeyboard(context)
        rl_function.visibility = View.GONE
        toggleFuncView(null)
    }

    /**
     * A null view hides every panel. rl_function is made VISIBLE only when the view is one of
     * functionViews, and this method never hides it.
     */
    fun toggleFuncView(view: View?) {
        if (view != null) {
            // Posting delays the keyboard hide to a later main-thread pass, so the panel turns
            // visible in this pass, before the keyboard starts closing.
            post(object : Runnable {
                override fun run() {
                    //隐藏软件盘
                    KeyboardUtil.hideSoftKeyboard(context)
                }
            })
        }

        functionViews.forEach {
            if (it == view) {
                rl_function?.visibility = View.VISIBLE
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }

        // Called on every toggle, with null when nothing is open.
        keyChangedCallBack?.onFuncViewVisibleToggle(view)
    }

    /**
     * Hides only the first child of this layout; the panels and the keyboard are left as they are.
     */
    fun hideKeyboard() {
        getChildAt(0)?.visibility = View.GONE
    }


    /**
     * Keeps the panel slot the same height as the soft keyboard, so switching between the two does
     * not change the layout height.
     */
    override fun onSoftKeyboardHeightChanged(height: Int) {
        ViewUtil.setHeight(rl_function, height)
    }

    /**
     * Opens the panel slot at the keyboard's height so the content above keeps its place when the
     * keyboard is later swapped for a panel.
     */
    override fun onSoftPop(height: Int) {
        super.onSoftPop(height)
        rl_function.visibility = View.VISIBLE
        ViewUtil.setHeight(rl_function, height)
        keyChangedCallBack?.onKeyboardShowOrHide(true)
    }

    override fun onSoftClose() {
        super.onSoftClose()
        // The layout is reset only when no panel is showing. If a panel was opened, it stays in
        // the keyboard's slot.
        if (functionViews.filter { it.visibility == View.VISIBLE }.size == 0) {
            reset()
        }
        keyChangedCallBack?.onKeyboardShowOrHide(false)

    }

    fun addKeyBoardClickListener(keyChangedCallBack: IKeyBoardCallback) {
        this.keyChangedCallBack = keyChangedCallBack
    }

    //****************************返回键监听*****************************

    override fun onBackKeyClick() {
        Log.d(TAG, "onBackKeyClick: ")
    }

    /**
     * Back consumes the event only while a panel is open. Both the down and up events then return
     * true after calling reset, so the back press does not reach the activity; otherwise the
     * default dispatch runs.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "dispatchKeyEvent: $event")
            if (functionViews.filter { it.visibility == View.VISIBLE }.size > 0) {
                reset()
            } else {
                return super.dispatchKeyEvent(event)
            }
        } else {
            return super.dispatchKeyEvent(event)
        }
        return true
    }


    /**
     * Sets up the shared ImagePickerUtil before each pick. The camera entry is hidden when
     * IVideoChatService reports a 1v1 session.
     */
    private fun configureImagePicker() {
        val isInCall = Axis.getService(IVideoChatService::class.java)?.isIn1v1Function()
        val showCamera = !AccountStateHelper.isTrue(isInCall) // 1v1过程中，禁用相机
        ImagePickerUtil.initDefaultPicker(false, 9, true)
                .setFilterGif(false)
                .setShowCamera(showCamera)
                .setFilterVideo(false)
                .setVideoSelectSizeLimitIntercept(51200, object : CallBackRepository.IVideoSelectSizeLimitCallback {
                    override fun onLimitToastUpper(imageItem: ImageItem) {
                        ToastUtil.show(R.string.im_keyboard_keyboardview_6144)
                    }
                })
                .setSelectAmountLimitIntercept(object : CallBackRepository.ISelectAmountLimitCallback {
                    override fun onLimitToast() {
                        ToastUtil.show(R.string.im_keyboard_keyboardview_84)
                    }

                })
                .setCameraInterceptListner(
                        object : CallBackRepository.ICameraInterceptListner {
                            // The picker waits for hasAgreePermission. Each outcome answers it
                            // exactly once: true on grant, false on cancel or never-ask-again.
                            // Never-ask-again also shows the rationale dialog.
                            override fun onClickCamera(activity: Activity, callback: CallBackRepository.IAgreePermissionListener) {
                                PermissionDialogUtil.registerCallback(activity as FragmentActivity, object : PermissionDialogUtil.Callback {
                                    override fun onSuccess() {
                                        KLog.info("EmoticonsKeyBoard", "camera permission granted.")
                                        callback.hasAgreePermission(true)
                                    }

                                    override fun onNeverAskAgain() {
                                        KLog.info("EmoticonsKeyBoard", "camera permission denied.")
                                        PermissionDialogUtil.showRationaleDialog(context as Activity)
                                        callback.hasAgreePermission(false)
                                    }


                                    override fun onCancel() {
                                        callback.hasAgreePermission(false)
                                    }
                                })

                                PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.CAMERA), R.string.im_keyboard_keyboardview_1811, R.string.im_keyboard_keyboardview_10)
                            }

                        })
                .setCompleteText(ResUtil.getString(R.string.choose_title)).setCompleteText(ResUtil.getString(R.string.choose_title))
    }


    /**
     * Asks for WRITE_EXTERNAL_STORAGE first. Only on grant does it configure the picker and open
     * it, so the picker always runs with the current 1v1 camera setting.
     */
    fun takePhoto() {
        val activity = context as FragmentActivity
        PermissionDialogUtil.registerCallback(activity, object : PermissionDialogUtil.Callback {
            override fun onSuccess() {
                KLog.info("EmoticonsKeyBoard", "camera permission granted.")
                configureImagePicker()
                ImagePickerUtil.pickPhoto(context as FragmentActivity, imagelist, object : CallBackRepository.IImagePickerCallback {

                    // Null or empty results are dropped. Otherwise the host gets a copy made by
                    // toList.
                    override fun callback(imageList: ArrayList<ImageItem>?) {
                        if (!imageList.isNullOrEmpty()) {
                            keyChangedCallBack?.onPhoto(imageList.toList())
                        }
                    }

                })
            }

            // Only the permanent denial shows the denied dialog; a plain cancel does nothing.
            override fun onNeverAskAgain() {
                KLog.info("EmoticonsKeyBoard", "camera permission denied.")
                PermissionDialogUtil.showDeniedDialog(context as Activity)
            }

            override fun onCancel() {}
        })
        PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), R.string.permission_dialog_photo_title, R.string.permission_dialog_photo_content)
    }

    /**
     * Replaces the whole game list. An empty list brings back the empty view.
     */
    fun updateGameBoxData(games: List<GameplayAndActivityDetail>) {
        (im_game_list.adapter as BaseQuickAdapter<GameplayAndActivityDetail, *>).setList(games)
    }

    fun toggleFreeVideoTimeTipVisible(visible: Boolean) {
        time_limit_free_tip.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Opens the game grid as the active panel, hiding any other panel and scheduling the keyboard
     * to hide.
     */
    fun toggleGameBoxShow() {
        toggleFuncView(im_game_list)
    }

    /**
     * Focuses the field first, as the touch listener does, then replaces its text and puts the
     * caret at the end. For "hi" the caret lands at 2.
     */
    fun setText(content: String) {
        if (!et_chat.isFocused) {
            et_chat.isFocusable = true
            et_chat.isFocusableInTouchMode = true
            et_chat.requestFocus()
        }
        et_chat.setText(content)
        et_chat.setSelection(content.length)
    }
}
