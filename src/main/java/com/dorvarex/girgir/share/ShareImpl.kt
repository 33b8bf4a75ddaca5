/*
 * Shares a title, link and image to one social product through ShareManager, copying title plus
 * link to the clipboard first. share() picks a route by product: some go straight to
 * shareWithMedia, while others first load the cover through Glide. A loaded image is then passed
 * on as a thumbnail, or saved to a file on a background coroutine and shared as a file (Snapchat)
 * or a FileProvider URI (Instagram). Both shareWith methods set isSharing, reset shareCount and
 * register a success hook on BaseActivity before calling ShareManager.share with this object as
 * listener. onShareSuccess and onShareFail then report to the weakly held callback only while
 * isSharing is set (VK excepted) and drop it afterwards.
 */
package com.dorvarex.girgir.share

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.text.TextUtils

import androidx.core.content.FileProvider
import com.jxenternet.honeylove.R

import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.location.LocationHelper
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.api.ShareDataBean
import com.dorvarex.girgir.share.api.ShowType

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope

import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareManager
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareImageContent
import tv.athena.share.api.model.ShareLinkContent
import tv.athena.share.api.model.ShareMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.share.api.model.ShareSnapchatContent
import tv.athena.share.api.model.ShareTextContent
import tv.athena.util.AppContext
import tv.athena.util.taskexecutor.CoroutineTask

/**
 * One instance keeps the state of one share at a time, so each share() call overwrites the
 * callback, activity and data of the previous one.
 */
class ShareImpl : IShareListener {
    /**
     * Set to null after a failure or success is reported, so later results for the same share find
     * no callback to call.
     */
    private var callbackRef: WeakReference<OnResultCallBack<ShareProduct>>? = null
    /**
     * Data from the last share() call; its showType chooses the media kind in shareWithMedia, and
     * null leads there to the ShareMixContent fallback.
     */
    private var shareData: ShareData? = null
    private var activityRef: WeakReference<Activity>? = null

    //标记正在分享，防止分享结果回调被重复处理
    private var isSharing = false
    /**
     * Counts BaseActivity success hooks for Twitter only; every new share and every listener
     * result puts it back to 0.
     */
    private var shareCount = 0

    companion object {
        /**
         * Fixed location under external storage, used only when saving the Instagram image.
         */
        private val shareRootDir = Environment.getExternalStorageDirectory().path + "/GIRGIRSHARE/"
        private val cameraDir = shareRootDir + "Camera/"
        private val sharedImagePath = cameraDir + "girgirshareimage.jpg"
    }

    /**
     * Both refs are replaced before the activity check, so a null or destroyed activity returns
     * with no callback call but still drops the previous callback.
     */
    fun share(activity: Activity?, product: ShareProduct, coverUrl: String?, back: OnResultCallBack<ShareProduct>?, data: ShareData?) {
        callbackRef = WeakReference(back)
        activityRef = WeakReference(activity)
        if (activity == null || activity.isDestroyed) return
        try {
            shareData = data
            if (data != null) {
                val shareTitle = data.shareTitle ?: ""
                val shareLink = data.shareLink ?: ""
                val description = data.description ?: ""
                val imageUrl = data.imageUrl ?: ""
                // With title "Hi" and link "L", WhatsApp and Snapchat share "HiL" while other
                // products share "Hi"; the clipboard text is "HiL" for every product.
                var shareContent = shareTitle
                if (product == ShareProduct.WHATSAPP || product == ShareProduct.SNAPCHAT) {
                    shareContent += shareLink
                }
                var copyContent = shareTitle
                copyContent += shareLink

                // These five products need the image loaded as a Bitmap first; all others pass
                // imageUrl to shareWithMedia as a parsed Uri, and a missing URL becomes an empty
                // string.
                if (product == ShareProduct.SNAPCHAT || product == ShareProduct.INSTAGRAM
                        || product == ShareProduct.WECHAT_FRIENDS || product == ShareProduct.WECHAT_MOMENTS
                        || product == ShareProduct.QQ) {

                    requestBitmapAndShare(product, shareContent, copyContent ,imageUrl, shareLink, description)

                } else {
                    shareWithMedia(product, shareContent, copyContent, Uri.parse(imageUrl), shareLink, null, description)
                }
            } else {
                // Without data, the share text comes from the SHARE_DATA app config; if that entry
                // is absent, the method returns with no callback call.
                val shareDataBean = AppConfigV2.get(AppConfigKey.SHARE_DATA, ShareDataBean::class.java) ?: return
                val shareLink = shareDataBean.sharelinkurl
                val location = LocationHelper.getLanguage()
                // The title is looked up by the current language key, and a language with no entry
                // gives an empty title, so only the link is copied.
                var shareTitle = shareDataBean.multilaunage[location] ?: ""

                KLog.info("ShareImpl", "shareTitle = $shareTitle")

                var shareContent = shareTitle
                if (product == ShareProduct.WHATSAPP || product == ShareProduct.SNAPCHAT) {
                    shareContent += shareLink
                }
                var copyContent = shareTitle
                copyContent += shareLink


                // Only Snapchat and Instagram load an image here, taken from coverUrl; the rest
                // share with Uri.EMPTY and an empty description.
                if (product == ShareProduct.SNAPCHAT || product == ShareProduct.INSTAGRAM) {

                    requestBitmapAndShare(product, shareContent, copyContent, coverUrl ?: "", shareLink, "")
                } else {
                    shareWithMedia(product, shareContent, copyContent, Uri.EMPTY, shareLink, null, "")
                }
            }

        }catch (th : Throwable){
            // Only errors thrown synchronously land here; failures inside the Glide or coroutine
            // callbacks are handled by those callbacks.
            if (null != callbackRef && null != callbackRef!!.get()) {
                callbackRef!!.get()?.onFail(-1, "share fail")
                callbackRef = null
            }
            KLog.error("ShareImpl", "error e =$th")
        }


    }

    /**
     * Loads coverUri with the application context, so the load does not depend on the activity
     * still being alive.
     */
    private fun requestBitmapAndShare(product: ShareProduct, content: String, copyContent: String ,coverUri: String, h5Url: String, description: String) {
        KLog.info("ShareImpl", "requestBitmapAndShare content = %s,coverUri = %s,h5Url = %s", content, coverUri, h5Url)
        GlideUtils.loadBitmap(AppContext.getContext(), coverUri, object : GlideUtils.IImageCallBack {
            override fun onLoadSucceeded(resource: Any?) {
                shareBitmap(resource as Bitmap)
            }

            // A failed load reports once and clears the callback; isSharing was never set on this
            // path.
            override fun onLoadFailed() {
                KLog.info("ShareImpl", "getBitmap failed")
                if (null != callbackRef && null != callbackRef!!.get()) {
                    callbackRef!!.get()?.onFail(-1, "getBitmap failed")
                    callbackRef = null
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {

            }

            fun shareBitmap(resource: Bitmap) {

                // WeChat and QQ keep coverUri as the media URI and also get the loaded image as
                // the thumbnail bitmap.
                if (product == ShareProduct.WECHAT_FRIENDS || product == ShareProduct.WECHAT_MOMENTS ||
                    product == ShareProduct.QQ) {

                    shareWithMedia(product, content, copyContent, Uri.parse(coverUri),
                        h5Url, resource, description)
                } else {

                    // The saved file is used only for Snapchat (shared as a file) and Instagram
                    // (shared through a content URI). A null file is reported as a failure.
                    saveBitmapToFile(product, resource) { file ->
                        if (file != null) {
                            if(product == ShareProduct.SNAPCHAT){

                                shareFile(file, product, content, copyContent, h5Url)
                            }else if(product == ShareProduct.INSTAGRAM){
                                // Instagram receives a content URI for the saved file through the
                                // app's FileProvider authority instead of a raw file path.
                                val imageUri: Uri =
                                    FileProvider.getUriForFile(AppContext.getContext(),
                                        "com.jxenternet.honeylove.share.provider",
                                        file)
                                shareWithMedia(product, content, copyContent, imageUri, h5Url, null, description)
                            }
                        } else {
                            callbackRef?.get()?.onFail(-1, "share fail")
                            callbackRef = null
                        }
                    }
                }
            }
        })
    }

    /**
     * Called only on the Snapchat path; a null file reports "requestBitmapAndShare failed" and
     * clears the callback.
     */
    private fun shareFile(file: File?, product: ShareProduct, content: String, copyContent: String, h5Url: String) {
        if (null != file) {
            try {
                KLog.info("ShareImpl", "beginShare resource")
                shareWithCover(product, content, copyContent, file, h5Url)
            } catch (th: Throwable) {
                KLog.info("ShareImpl", th.toString())
                callbackRef?.get()?.onFail(-1, "share fail")
                callbackRef = null
            }
        } else {
            KLog.info("ShareImpl", "requestBitmapAndShare failed")
            callbackRef?.get()?.onFail(-1, "requestBitmapAndShare failed")
            callbackRef = null
        }
    }

    /**
     * The write runs on a background coroutine and the file, or null on any failure, is handed to
     * function on the main thread.
     */
    private fun saveBitmapToFile(product: ShareProduct, bitmap: Bitmap, function: (File?)->Unit): File? {
        val saveTask: (CoroutineScope) -> File? = {
            KLog.info("ShareImpl", "saveToLocal bitmap")
            var file : File? = null
            try {
                // Snapchat always writes to the same "snap" file in the activity's cache
                // directory, overwriting the previous image.
                if(product == ShareProduct.SNAPCHAT){
                    file = File(activityRef?.get()?.cacheDir, "snap")
                } else if (product == ShareProduct.INSTAGRAM) {
                    // An existing Instagram file is deleted before the write; otherwise the root
                    // and then the Camera directory are created, in that order because mkdir makes
                    // only one level.
                    file = File(sharedImagePath)
                    if (file.exists()) {
                        file.delete()
                    } else {
                        val rootDir = File(shareRootDir)
                        if (!rootDir.exists()) {
                            rootDir.mkdir()
                        }
                        val cameraFileDir = File(cameraDir)
                        if (!cameraFileDir.exists()) {
                            cameraFileDir.mkdir()
                        }
                    }
                }
            }catch (e:Exception){
                // A failure while preparing the path is only logged; the write below still runs,
                // and a file left null makes the FileOutputStream constructor throw, which turns
                // the result into null.
                KLog.info("ShareImpl", e.toString())
            }

            var fos: FileOutputStream? = null
            try {
                KLog.info("ShareImpl", "saveToLocal bitmap begin")
                fos = FileOutputStream(file)
                // The image is written as PNG despite the .jpg name, and PNG ignores the quality
                // value. Null is returned when compress or the write fails.
                var isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                if (isSuccess) {
                    // Closing here and again in finally is harmless, since a second close of a
                    // FileOutputStream does nothing.
                    fos.flush()
                    fos.close()
                } else {
                    file = null
                }
            } catch (e: Exception) {
                KLog.info("ShareImpl", "saveToLocal failed $e")
                file = null
            } finally {
                try {
                    fos?.close()
                } catch (e: Exception) {
                    KLog.info("ShareImpl", "close File error!")
                }
            }
            file

        }
        // Background work with the result on the main thread, so the share started from function
        // runs on the UI thread.
        CoroutineTask(saveTask)
            .runOn(CoroutineTask.BACKGROUND)
            .resultOn(CoroutineTask.MAIN)
            .onResult(function)
            .start()
        return null
    }

    /**
     * Facebook always gets an empty clipboard; other products get copyContent, and an empty
     * copyContent leaves the clipboard as it was.
     */
    private fun copyToClipboard(content: String, product: ShareProduct) {
        val clipboard = AppContextHolder.getContext()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (product != ShareProduct.FACEBOOK) {
            val charContent: CharSequence? = content
            if (!TextUtils.isEmpty(charContent)) {
                clipboard.text = charContent
            }
        } else {
            clipboard.text = null
        }
    }

    /**
     * Shares the saved image file as Snapchat content; a logged-out user only sees a toast, and
     * the callback gets no result and stays set.
     */
    fun shareWithCover(
        product: ShareProduct,
        sharecontent: String,
        copyContent: String,
        coverUri: File,
        h5Url: String
    ) {

        KLog.info(
            "ShareImpl",
            "product:$product,shareContent:$sharecontent,copyContent:$copyContent,coverUri:$coverUri,h5Url:$h5Url"
        )

        if (!AccountStateHelper.isLoggedIn()) {
            ToastUtil.showToast(R.string.share_login)
            return
        }

        isSharing = true

        try{

            shareCount = 0

            // The hook clears isSharing and unregisters itself, so listener results arriving after
            // it fired are ignored by the isSharing checks, except for VK.
            if (activityRef?.get() != null && activityRef?.get() is BaseActivity) {
                val baseActivity = activityRef?.get() as (BaseActivity)?
                baseActivity?.registerShareSuccessCallback(object : BaseActivity.ShareSuccessCallback {
                    override fun onSuccess() {
                        if(isSharing){
                            isSharing = false
                        }
                        if (activityRef != null && activityRef?.get() != null) {
                            (activityRef?.get() as BaseActivity?)?.registerShareSuccessCallback(null)
                        }
                    }
                })
            }

            // The Snapchat content carries the share text, link and cover file, wrapped with an
            // empty description.
            val shareSnapchat = ShareSnapchatContent(sharecontent, h5Url)
            shareSnapchat.setCoverFile(coverUri)
            val shareMediaContent = ShareMediaContent(sharecontent, "", shareSnapchat)
            copyToClipboard(copyContent, product)
            // An activity that is not an AeFragmentActivity makes this cast throw, and the catch
            // below reports the failure.
            val activity = activityRef?.get() as AeFragmentActivity?
            if(activity != null) {
                ShareManager.share(activity, product, shareMediaContent, this@ShareImpl)
            }
            // onShare is called whenever no exception was thrown, even when the activity was gone
            // and ShareManager.share was skipped.
            callbackRef?.get()?.onShare()

        } catch (e: Exception){
            if (callbackRef != null && callbackRef?.get() != null) {
                callbackRef?.get()?.onFail(-1, e.message)
                callbackRef = null
            }
            isSharing = false
            KLog.info(
                "ShareImpl",
                "share fail current procuct = %s,exception = %s ",
                product.key,
                e.toString()
            )
        }
    }


    /**
     * Builds media from shareData's showType and the product, sets an optional thumbnail and
     * shares; login and the catch behave as in shareWithCover.
     */
    fun shareWithMedia(
        product: ShareProduct,
        sharecontent: String,
        copyContent: String,
        coverUri: Uri,
        h5Url: String,
        bitmap: Bitmap?,
        shareDescription: String
    ) {

        KLog.info(
            "ShareImpl",
            "product:$product,shareContent:$sharecontent,copyContent:$copyContent,coverUri:$coverUri,h5Url:$h5Url" + "shareDescription:" + shareDescription
        )

        if (!AccountStateHelper.isLoggedIn()) {

            ToastUtil.showToast(R.string.share_login)
            return
        }

        isSharing = true

        try {

            shareCount = 0

            activityRef?.let {
                val activity = it.get()
                if(activity != null && activity is BaseActivity){
                    activity
                        .registerShareSuccessCallback(object : BaseActivity.ShareSuccessCallback {
                            // For Twitter the first call only raises shareCount from 0 to 1 and
                            // returns before unregistering, so the hook stays in place; the second
                            // call raises it to 2, resets it to 0, clears isSharing and
                            // unregisters.
                            override fun onSuccess() {
                                if (isSharing) {
                                    if(product == ShareProduct.TWITTER){
                                        shareCount ++
                                        if(shareCount == 1){ //twitter 忽略第一次回调
                                            return
                                        } else {
                                            shareCount = 0
                                        }
                                    }
                                    isSharing = false
                                }
                                (activityRef?.get() as BaseActivity?)?.registerShareSuccessCallback(
                                    null
                                )
                            }
                        })

                }

            }

            // IMAGE shares coverUri alone as image content; LINK gives WeChat text content of the
            // description and QQ mixed content in Uri mode; any other case yields null here.
            var shareMedia: ShareMedia? = if (shareData?.showType == ShowType.IMAGE) {
                val multiUris = arrayListOf<Uri>()
                multiUris.add(coverUri)
                ShareImageContent(multiUris)
            } else {
                if (shareData?.showType == ShowType.LINK) {
                    if (product == ShareProduct.WECHAT_FRIENDS ||
                        product == ShareProduct.WECHAT_MOMENTS) {

                        if("honeylove" == "honeylove"){
                            ShareTextContent(shareDescription)
                        } else {
                            ShareLinkContent(Uri.parse(h5Url)).apply {
                                setThumbUri(coverUri.toString())
                            }
                        }

                    } else if (product == ShareProduct.QQ){
                        ShareMixContent(sharecontent, Uri.parse(h5Url), coverUri).apply {
                            section(ShareMixContent.MixMode.Uri)
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            // Every null case falls back to mixed content of text, link and cover; for example,
            // LINK on Facebook or a null shareData ends here.
            if(shareMedia == null){
                shareMedia = ShareMixContent(sharecontent, Uri.parse(h5Url), coverUri).apply {
                    section(ShareMixContent.MixMode.Uri)
                }
            }


            val shareMediaContent = ShareMediaContent(sharecontent, shareDescription, shareMedia)

            // Only the WeChat and QQ route passes a bitmap, so only those shares carry a thumbnail
            // image.
            if (bitmap != null) {
                shareMediaContent.setThumbBitmap(bitmap)
            }

            copyToClipboard(copyContent, product)
            activityRef?.let {
                val activity = it.get()
                // A missing activity or one that is not an AeFragmentActivity skips the share with
                // no error, and onShare below is still called.
                if (activity != null && activity is AeFragmentActivity) {
                    ShareManager.share(activity, product, shareMediaContent, this@ShareImpl)
                }
            }
            callbackRef?.get()?.onShare()

        } catch (e: Exception) {
            callbackRef?.get()?.onFail(-1, e.message)
            callbackRef = null
            isSharing = false
            KLog.info(
                "ShareImpl",
                "share fail current procuct = %s,exception = %s ",
                product.key,
                e.toString()
            )
        }
    }


    /**
     * Results are ignored when no share is running, except for VK; every handled failure clears
     * isSharing and shareCount.
     */
    override fun onShareFail(product: ShareProduct, fail: ShareFailResult) {
        KLog.info("ShareImpl", "share fail current procuct = %s ", product.key)
        if (!isSharing && product != ShareProduct.VK) {
            KLog.info("ShareImpl", "mSharing onShareFail wrong")
            return
        }
        shareCount = 0
        if (ShareProduct.TWITTER == product) {
            // For Twitter, code 100001 shows the URI authority toast; for any product that code
            // makes no callback call and leaves the callback set.
            if(fail.code == 100001){
                ToastUtil.showToast(R.string.share_uri_authority_error)
            }
        }
        isSharing = false
        KLog.info("ShareImpl", "shareFailResult code = ${fail.code}")
        // Code 300001 is reported as "no install", and any other code except 100001 as "share
        // fail"; both clear the callback.
        if (fail.code == 300001) {
            callbackRef?.get()?.onFail(-1, "no install")
            callbackRef = null
        } else {
            if (fail.code != 100001) {
                callbackRef?.get()?.onFail(-1, "share fail")
                callbackRef = null
            }
        }
    }

    /**
     * A Snapchat success returns at one of the two checks whether or not isSharing is set, so it
     * never reaches the callback here.
     */
    override fun onShareSuccess(product: ShareProduct) {
        if (!isSharing && product != ShareProduct.VK) {
            KLog.info("ShareImpl", "mSharing onShareSuccess wrong")
            return
        }
        if (isSharing && product === ShareProduct.SNAPCHAT) {
            KLog.info("ShareImpl", "share is snapchat must be return")
            return
        }
        // Any other accepted success is reported once; the callback and isSharing are then
        // cleared, so a repeated success for the same share is ignored (VK still passes the first
        // check but finds no callback).
        shareCount = 0
        callbackRef?.get()?.onSuccess(product)
        callbackRef = null
        isSharing = false
    }

}
