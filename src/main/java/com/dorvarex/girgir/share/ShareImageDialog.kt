/*
 * Shows a full-screen, bottom-anchored dialog that draws an invite card (invite code plus a QR
 * code of the share link) and lets the user share it to chat or social targets or save it as an
 * image. newInstance stores the share data and profile. onViewCreated sends a show event, fills
 * the card and wires the buttons. Every button first requests storage permissions, then snapshots
 * the rl_image view into a bitmap and saves it through ImageSaveUtil inside lifecycleScope. Saving
 * only shows a toast, while sharing rewrites shareData.imageUrl to the saved file and hands off to
 * IShareService. The snapshot reads the view's current size, so it only works once the card has
 * been laid out.
 */
package com.dorvarex.girgir.share

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.ImageSaveUtil
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.TypefaceUtils
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.framework.util.getParam
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.share.api.IShareService
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.api.ShareProfile
import com.dorvarex.girgir.share.api.ShowType
import com.dorvarex.girgir.share.report.ShareReporter
import com.jxenternet.honeylove.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yy.hiidostatis.defs.obj.Property
import com.yy.simpleui.util.SpannableUtil

import java.util.Hashtable
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.athena.klog.api.KLog
import tv.athena.share.api.ShareProduct

class ShareImageDialog : BaseDialog() {
    /**
     * Set only by newInstance; nothing here writes it to the saved instance state. The share path
     * changes its imageUrl, which alters the same object the caller passed in.
     */
    private var shareData: ShareData? = null
    /**
     * Read only by reportShowEvent, for the gender and identity event properties.
     */
    private var shareCallback: ShareProfile? = null

    companion object {
        private const val TAG = "ShareImageDialog"
        private const val APP_NAME = "honeylove"

        /**
         * Assigns the fields straight after construction; either argument may be null, and every
         * later read uses safe calls.
         */
        fun newInstance(shareCallback: ShareProfile?, shareData: ShareData?): ShareImageDialog {
            val shareDialog = ShareImageDialog()
            shareDialog.shareCallback = shareCallback
            shareDialog.shareData = shareData
            return shareDialog
        }
    }

    /**
     * 固定写法
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the back key dismiss the dialog; onCreateView adds dismissal on an outside touch.
        isCancelable = true
        // 用于隐藏 title
        setStyle(DialogFragment.STYLE_NO_TITLE, 2131755556)
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart because the dialog window exists by then; full width and height with
        // bottom gravity lets the layout fill the screen from the bottom.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * 关键代码
     * DialogFragment默认带title，这里设置背景为透明以去除白边
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background means only the inflated layout's own drawing is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.attributes?.windowAnimations = 2131755251
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        return inflater.inflate(2131427750, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The show event is sent before any binding, so it is reported even if the card stays
        // hidden.
        reportShowEvent()
        setupCancelButton()
        // Both sides are constants, so the branch taken is fixed by APP_NAME alone.
        if (APP_NAME == "honeylove") {
            bindImageLayout()
        } else {
            bindTextLayout()
            // QQ 分享
            requireView().findViewById<TextView>(R.id.qq_share)?.let {
                ClickHelper.setOnClickListener(it) {
                    requestShareWithPermission(ShareProduct.QQ)
                    // Each button reports its own code: 1 friends, 2 moments, 3 QQ, 4 save. The
                    // permission request is asynchronous, so the count is sent before the user
                    // grants or denies anything.
                    ShareReporter.reportCount(3)
                }
            }
        }
        // 微信好友分享
        requireView().findViewById<TextView>(R.id.wechat_share)?.let {
            ClickHelper.setOnClickListener(it) {
                requestShareWithPermission(ShareProduct.WECHAT_FRIENDS)
                ShareReporter.reportCount(1)
            }
        }
        // 微信朋友圈分享
        requireView().findViewById<TextView>(R.id.wechat_moments_share)?.let {
            ClickHelper.setOnClickListener(it) {
                requestShareWithPermission(ShareProduct.WECHAT_MOMENTS)
                ShareReporter.reportCount(2)
            }
        }
        // 保存图片
        requireView().findViewById<TextView>(R.id.save_local)?.let {
            ClickHelper.setOnClickListener(it) {
                requestSaveImage()
                ShareReporter.reportCount(4)
            }
        }
    }

    /**
     * The Disposable returned by subscribe is dropped, which is why CheckResult is suppressed.
     */
    @SuppressLint("CheckResult")
    private fun requestSaveImage() {
        // RxPermissions emits true only when every requested permission is granted.
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ?.subscribe { granted ->
                if (granted) {
                    KLog.i(
                        TAG, "storage permission granted."
                    )
                    // If rl_image cannot be found in the dialog, the subscriber stops with no
                    // toast and the dialog stays open.
                    val rootView = dialog?.findViewById<ConstraintLayout>(R.id.rl_image) ?: return@subscribe
                    KLog.i(
                        TAG, "start viewConversionBitmap()"
                    )
                    // The bitmap is drawn synchronously on the thread that delivers the permission
                    // result.
                    val bitmap = captureView(rootView)
                    KLog.i(
                        TAG, "end viewConversionBitmap()"
                    )
                    bitmap?.let { bit ->
                        this.lifecycleScope.launch {
                            val filePath = ImageSaveUtil.saveBitmap(bit)
                            KLog.i(
                                TAG, "processShareAction() save success file path: $filePath"
                            )
                            // The toast and the dismissal run on the main thread.
                            withContext(Dispatchers.Main) {
                                // A null or empty path counts as failure. The dialog is dismissed
                                // either way.
                                if (filePath.isNullOrEmpty()) {
                                    ToastUtil.show("保存失败，请重试")
                                } else {
                                    ToastUtil.show("保存成功")
                                }
                                dismissAllowingStateLoss()
                            }
                        }
                    }
                } else {
                    KLog.i(
                        TAG, "storage permission denied."
                    )
                    // The denial text is a string resource used as a format, with the action name
                    // filled in.
                    val permissionFormat = ResUtil.getString(2131689806)
                    val permissionName = String.format(permissionFormat, "保存图片")
                    ToastUtil.show(permissionName)
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun requestShareWithPermission(product: ShareProduct) {
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ?.subscribe { granted ->
                if (granted) {
                    KLog.i(
                        TAG, "storage permission granted."
                    )
                    val rootView = dialog?.findViewById<ConstraintLayout>(R.id.rl_image) ?: return@subscribe
                    KLog.i(
                        TAG, "start viewConversionBitmap()"
                    )
                    val bitmap = captureView(rootView)
                    KLog.i(
                        TAG, "end viewConversionBitmap()"
                    )
                    bitmap?.let { bit ->
                        this.lifecycleScope.launch {
                            val filePath = ImageSaveUtil.saveBitmap(bit)
                            KLog.i(
                                TAG, "processShareAction() save success file path: $filePath"
                            )
                            // On a failed save this returns quietly; no share starts and the
                            // dialog stays open.
                            if (filePath.isNullOrEmpty()) {
                                return@launch
                            }
                            withContext(Dispatchers.Main) {
                                shareData?.imageUrl = "file://$filePath"
                                share(product)
                            }
                        }

                    }
                } else {
                    KLog.i(
                        TAG, "storage permission denied."
                    )
                    val permissionFormat = ResUtil.getString(2131689806)
                    val permissionName = String.format(permissionFormat, "分享图片")
                    ToastUtil.show(permissionName)
                }
            }
    }

    private fun share(shareProduct: ShareProduct) {
        // If no IShareService is registered, nothing happens and the dialog stays open.
        tv.athena.core.axis.Axis.getService(IShareService::class.java)?.let {
            it.shareRequest(requireActivity(), shareProduct, shareData, null, object : OnResultCallBack<ShareProduct> {
                // Success does nothing here; dismissal comes from onShare or onFail.
                override fun onSuccess(result: ShareProduct) {
                }

                override fun onFail(n: Int, err: String?) {
                    KLog.i(
                        TAG, "share failed"
                    )
                    // Dismissal is wrapped in try/catch so any exception from dismissing inside
                    // the failure callback is caught and only logged.
                    try {
                        dismissAllowingStateLoss()
                    } catch (e: Throwable) {
                        KLog.i(
                            TAG, "dismissAllowingStateLoss onFailed"
                        )
                    }
                }

                override fun onShare() {
                    dismissAllowingStateLoss()
                }
            })
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap the size of the view and draws the view into it, at 4 bytes
     * per pixel. A 300×500 view takes 600,000 bytes. A view that has not been laid out has zero
     * size, and createBitmap rejects zero dimensions with an exception.
     */
    private fun captureView(view: View): Bitmap? {
        val width = view.width
        val height = view.height
        KLog.i(
            TAG, "width: $width height: $height"
        )
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    private fun setupCancelButton() {
        // The cancel text is made visible and clickable only when type is 1; otherwise it keeps
        // its layout defaults.
        if (shareData?.type == 1) {
            requireView().findViewById<TextView>(R.id.tv_cancel)?.apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    private fun reportShowEvent() {
        // With no shareCallback, both properties are sent as "0".
        val gender = (if (shareCallback != null) shareCallback?.gender else 0).toString()
        val identity = (if (shareCallback != null) shareCallback?.identity else 0).toString()
        val properties = Property()
        properties.putString("key2", gender)
        properties.putString("key4", identity)
        // The event is sent only when an IHiido service is registered.
        tv.athena.core.axis.Axis.getService(IHiido::class.java)?.let {
            it.sendEvent("20704", "0002", properties)
        }
    }

    private fun bindImageLayout() {
        // The card is shown only for ShowType.IMAGE. Otherwise rl_image is hidden, and a later
        // capture would draw a view that is not shown.
        if (shareData?.showType == ShowType.IMAGE) {
            requireView().findViewById<ConstraintLayout>(R.id.rl_image).show()
            // The code is the invitedCode parameter read from the share link.
            val inviteCode = shareData?.shareLink.getParam("invitedCode")
            requireView().findViewById<TextView>(R.id.tv_invite_code).typeface = TypefaceUtils.load("DINCond-Black.otf")
            requireView().findViewById<TextView>(R.id.tv_invite_code).text = "邀请码：$inviteCode"

            KLog.i(
                TAG, "start createQRCodeBitmap()"
            )
            // The QR image is set only when the link is non-null; otherwise iv_qr_code keeps
            // whatever the layout gives it.
            shareData?.shareLink?.let {
                val bitmap = createQRCodeBitmap2(it)

                KLog.i(
                    TAG, "end createQRCodeBitmap()"
                )
                requireView().findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(
                    bitmap
                )
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.rl_image).hide()
        }
    }

    private fun bindTextLayout() {
        if (shareData?.showType == ShowType.IMAGE) {
            requireView().findViewById<ConstraintLayout>(R.id.rl_image).show()
            // 内容
            val contents = AppConfigV2.getValue(AppConfigKey.SHARE_RANDOM_CONTENT_LIST, ArrayList::class.java)
            requireView().findViewById<TextView>(R.id.tv_content).apply {
                if (contents.isNullOrEmpty()) {
                    text = "分成最高100%，日提秒结，每周10场导流\n我在蜜蜜爱等你来哦~"
                } else {
                    (contents[Random().nextInt(contents.size)] as? String)?.let {
                        text = it
                    } ?: kotlin.run {
                        text = "分成最高100%，日提秒结，每周10场导流\n我在蜜蜜爱等你来哦~"
                    }
                }
            }
            // 头像
            requireView().findViewById<CircleImageView>(R.id.civ_avatar).also {
                // A missing user service or user info gives a null URL, which is passed to
                // GlideUtils unchanged.
                val url = tv.athena.core.axis.Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl
                GlideUtils.loadImage(it, url)
            }

            // 用户昵称
            requireView().findViewById<TextView>(R.id.tv_nickname).apply {
                text = String.format("%s：", tv.athena.core.axis.Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.nickName)
            }

            // 邀请码
            val inviteCode = shareData?.shareLink.getParam("invitedCode")
            requireView().findViewById<TextView>(R.id.tv_invite_code).typeface = TypefaceUtils.load("DINCond-Black.otf")
            // Builds two spans, the label in dark grey and the code itself in red.
            requireView().findViewById<TextView>(R.id.tv_invite_code).text =
                SpannableUtil.newInstance()
                    .append("邀请码 ", ForegroundColorSpan(Color.parseColor("#1D1D1D")))
                    .append(inviteCode, ForegroundColorSpan(Color.parseColor("#FF5746")))
                    .build()

            KLog.i(
                TAG, "start createQRCodeBitmap()"
            )
            shareData?.shareLink?.let {
                val bitmap = createQRCodeBitmap2(it)

                KLog.i(
                    TAG, "end createQRCodeBitmap()"
                )
                requireView().findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(
                    bitmap
                )
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.rl_image).hide()
        }
    }

    private fun createQRCodeBitmap2(s: String): Bitmap {
        // The QR side length is computed in pixels and used for the matrix, the pixel array and
        // the bitmap alike.
        val size = dpToPx(if (APP_NAME == "honeylove") 107 else 140)
        // 生成二维码的编码提示
        val hints: Hashtable<EncodeHintType, Any> = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8" // 使用 UTF-8 编码
        // ZXing accepts these hint values as strings and parses them: error correction level H and
        // a one-module quiet zone.
        hints[EncodeHintType.ERROR_CORRECTION] = "H"  // 将错误修正水平设置为 H
        hints[EncodeHintType.MARGIN] = "1" // 设置边框距为1
        val matrix = QRCodeWriter().encode(s, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        // i is the row (y) and j the column (x), and the matrix is indexed as (x, y). In a
        // 321-pixel square, row 2 column 5 lands at index 2·321+5 = 647.
        for (i in 0 until size) {
            for (j in 0 until size) {
                if (matrix[j, i]) {
                    pixels[i * size + j] = android.graphics.Color.BLACK
                } else {
                    pixels[i * size + j] = android.graphics.Color.WHITE
                }
            }
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        //设置要绘制的起点水平位置，单位为像素
        //offset 表示从像素数组中的哪个位置开始读取颜色值
        //stride 表示每一行像素在数组中占用的位置数量
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        return bitmap
    }

    /**
     * Tag name that BaseDialog asks for.
     */
    override fun getTagName() = "ShareImageDialog"

    /**
     * Adds nothing beyond the superclass teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
