/*
 * Connects the sticker and beauty features of a video chat to the host activity. initViews needs a
 * live FragmentActivity behind the container view. With one, it shows a two-button bottom sheet
 * when the dialog flag is set, installs a StickerSelector that applies or restores stickers,
 * refills extra stickers from the couples-privilege response and resets sticker state when the
 * link ends. StickerConfig.lastSticker and lastStickerType are the shared state that the selector,
 * the link observer and resetDefaultSticker read and write. destroyView removes the dialog and
 * privilege observers and drops the container, so getActivity returns null afterwards.
 */
package com.duowan.voice.videochat.beauty

import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.link.LinkStatus
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.common.BeautyFile
import com.dorvarex.girgir.videobeauty.common.StickerSelector
import com.dorvarex.girgir.videobeauty.common.StickerTypes
import com.dorvarex.girgir.videobeauty.sticker.StickerConfig
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.pref.PrefStore

internal class StickerComponent(containerView: ViewGroup?) : StickerDS(), IStickerComponent {

    /**
     * Mutable so that changeContainerViewGroup can swap the view, and nulled by destroyView. Every
     * activity lookup goes through it.
     */
    private var container = containerView

    private val TAG = "StickerComponent"

    /**
     * Returns null when there is no container, no context, or an activity that is finishing or
     * destroyed. A non-null context is cast straight to FragmentActivity, so the container must
     * sit inside one.
     */
    private fun getActivity(): FragmentActivity? {
        return container?.run {
            if (context != null) {
                val activity = context as FragmentActivity
                if (!activity.isFinishing && !activity.isDestroyed) {
                    return activity
                }
            }
            return null
        }
    }

    companion object

    override fun changeContainerViewGroup(viewGroup: ViewGroup?) {
        container = viewGroup
    }

    override fun initData() {
    }

    /**
     * If getActivity returns null, no observer or selector is registered and only the final log
     * line runs. Each observer below uses the activity as its lifecycle owner.
     */
    override fun initViews() {
        val activity = getActivity()
        activity?.apply {
            stickerDialogLiveData.observe(this, Observer {
                // False values are ignored. The flag is set back to false right after the sheet is
                // shown, so a later re-delivery of the value cannot open it twice.
                if (it == false) {
                    return@Observer
                } else {
                    CommonBottomDialog.Builder(activity)
                        .addButton(
                            activity.getString(R.string.setting_title)
                        ) {
                            ServiceManager.get(IVideoBeautyService::class.java)
                                ?.getBeautyApi()?.showBeautyFragment(activity)

                        }
                        .addButton(
                            activity.getString(R.string.stickers)
                        ) {
                            if (AccountStateHelper.isNetworkAvailable()) {
                                ServiceManager.get(IUserService::class.java)?.run {
                                    // The sticker panel is refused with a toast only when the
                                    // current user's gender is 0 and the revenue cost type is 2.
                                    // Any other combination, or a missing service or value, falls
                                    // through to opening it.
                                    if (getCurrentUserInfo()?.gender == 0) {
                                        DataSourceManager.getDataSource(
                                            IRevenueDS::class.java
                                        )?.getCurCostType()?.let { costType ->
                                            if (costType == 2) {
                                                ToastUtil.showToast(R.string.not_support_sticker)
                                                return@addButton
                                            }
                                        }
                                    }
                                }

                                KLog.info(TAG, "showStickerFragment")
                                ServiceManager.get(IVideoBeautyService::class.java)
                                    ?.getStickerApi()?.showStickerFragment(activity)
                                // Records, under a key formed by the uid followed by
                                // "sticker_preview_shown", that this user has opened the sticker
                                // panel.
                                PrefStore.instance()!!
                                    .putBoolean("${AuthHelper.getUid()}sticker_preview_shown", true)
                            } else {
                                ToastUtil.showToast(R.string.error_net_work)
                            }
                        }
                        .build().show()

                    stickerDialogLiveData.value = false
                }
            })

            ServiceManager.get(IVideoBeautyService::class.java)
                ?.getStickerApi()?.setStickerSelector(activity,
                    object : StickerSelector {

                        override fun onSelected(sticker: BeautyFile?) {
                            KLog.info(
                                TAG,
                                "onSelected $sticker"
                            )
                            // A sticker with a non-empty path is applied and remembered. A type of
                            // -1 with an empty path does nothing. A null sticker, or an empty path
                            // with any other type, triggers a download of the last remembered
                            // sticker by name. For example, a sticker of type 2 with an empty path
                            // leads to a download of StickerConfig.lastSticker.
                            if (sticker?.type == -1 || !TextUtils.isEmpty(sticker?.path)) {
                                val stickerPath = sticker?.path ?: ""
                                if (!TextUtils.isEmpty(stickerPath)) {
                                    ServiceManager.get(IVideoBeautyService::class.java)
                                        ?.setStickerPath(stickerPath)
                                    StickerConfig.lastSticker = sticker?.name ?: ""
                                    StickerConfig.lastStickerType = sticker?.type ?: 0
                                }
                            } else {
                                ServiceManager.get(IVideoBeautyService::class.java)
                                    ?.getStickerApi()
                                    ?.downloadStickerFromName(StickerConfig.lastSticker)
                            }
                        }

                        override fun getLastShowStickerName(): String {
                            return StickerConfig.lastSticker
                        }

                        // Returns the first file whose type and name both match the remembered
                        // sticker, or null when none does, including for an empty list.
                        override fun findDefault(beautyFiles: List<BeautyFile>): BeautyFile? {
                            beautyFiles.forEach {
                                if (it.type == StickerConfig.lastStickerType
                                    && it.name == StickerConfig.lastSticker
                                ) {
                                    return it
                                }
                            }
                            return null
                        }

                        override fun recoverLastEnable(): Boolean = false
                        override fun needSave2Local(): Boolean = false
                    })

            // Clears every extra sticker before the privilege response is read, so only those
            // listed for targetUid remain afterwards.
            ServiceManager.get(IVideoBeautyService::class.java)
                ?.removeAllExtraStickers()

            // The couples-privilege query and its extra stickers are skipped when playType is 1.
            if (playType != 1) {
                requestCouplesPrivilege().observe(activity, Observer { message ->
                    if (message?.pInfoMap != null) {
                        KLog.info(
                            TAG,
                            "pInfoList = ${message.pInfoMap[targetUid]?.pInfoList}"
                        )
                        message.pInfoMap[targetUid]?.pInfoList?.forEach {
                            KLog.info(TAG, "ptype = ${it?.pType}")
                            // Only entries with pType 3 are treated as stickers. Each one needs
                            // both an icon and a file to be added to the list and then downloaded
                            // under the extra sticker type.
                            if (it?.pType == 3) {
                                KLog.info(
                                    TAG,
                                    "extra sticker info $it " + "name = ${it.pName}, cover = ${it.icon}, zipUrl = ${it.file}."
                                )
                                if (!TextUtils.isEmpty(it.icon) && !TextUtils.isEmpty(it.file)) {
                                    KLog.info(
                                        TAG,
                                        "add extra sticker to list."
                                    )
                                    val beautyService = ServiceManager.get(
                                        IVideoBeautyService::class.java
                                    )
                                    beautyService?.run {
                                        addExtraSticker(
                                            it.pName ?: "",
                                            it.file, it.icon,
                                            true
                                        )
                                    }

                                    beautyService
                                        ?.getStickerApi()
                                        ?.downloadByClick(
                                            StickerTypes.extraStickerType,
                                            it.pName ?: "",
                                            it.file, it.icon
                                        )
                                }
                            }
                        }
                    }
                })
            }

            val linkDs = DataSourceManager.getDataSource(ILinkDS::class.java)
            linkDs?.run {
                linkStatusLiveData?.observe(activity, Observer {
                    when (it) {
                        // When the link ends, the remembered sticker is cleared, the selector is
                        // removed and the chosen sticker is emptied. Other statuses are ignored.
                        LinkStatus.END -> {
                            StickerConfig.lastSticker = ""
                            StickerConfig.lastStickerType = 0
                            ServiceManager.get(IVideoBeautyService::class.java)
                                ?.getStickerApi()?.removeStickerSelector()
                            ServiceManager.get(IVideoBeautyService::class.java)
                                ?.getStickerApi()?.emptyChosenSticker()
                            resetDefaultSticker()
                        }
                        else -> {
                        }
                    }
                })
            }
        }
        KLog.info(TAG, "initViews")
    }

    /**
     * 重置默认选中的不为无的贴纸效果
     */
    private fun resetDefaultSticker() {
        // Acts only when the remembered sticker is of the extra type. It then empties the chosen
        // sticker and clears both StickerConfig fields.
        if (StickerConfig.lastStickerType == StickerTypes.extraStickerType) {
            ServiceManager.get(IVideoBeautyService::class.java)
                ?.getStickerApi()?.emptyChosenSticker()
            StickerConfig.lastStickerType = 0
            StickerConfig.lastSticker = ""
        }
    }

    /**
     * Observers can only be removed while the activity is still alive. The container is cleared in
     * either case.
     */
    override fun destroyView() {
        getActivity()?.apply {
            KLog.info(TAG, "destroyView $this")
            stickerDialogLiveData.removeObservers(this)
            couplesPrivilegeLiveData.removeObservers(this)
        }

        container = null
    }
}
