/*
 * Runs five setup steps in order as one asynchronous launch task: Hiido analytics, image picker
 * strings, the user service, IM and channel tracing. Hiido and the image picker both read the
 * shared ResUtil context. Hiido throws if that context is null, while the image picker step is
 * skipped without it. Channel tracing runs only when the privacy agreement flag is stored in
 * preferences.
 */
package com.dorvarex.girgir.launchtasks.tasks

import android.os.Trace
import com.dorvarex.girgir.R
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.PrefsUtil as SpHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.launchtasks.AsyncLaunchTask
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.IChannelService
import com.yy.imagepicker.image.custom.ImagePickerUtil
import tv.athena.core.axis.Axis

class UserImLaunchTask : AsyncLaunchTask(TAG) {

    companion object {
        val TAG = "AsyncLaunchTaskTwo"
        val TASK_NAME = TAG
    }

    override fun run() {
        // Hiido runs first, so it is initialised before the user, IM and channel services start.
        initHiido()
        initImagePicker()
        initUserService()
        initIm()
        initChannelTrace()
    }

    private fun initUserService() {
        Trace.beginSection("initUserService")
        Axis.getService(IUserService::class.java)?.init()
        Trace.endSection()

    }

    private fun initIm() {
        Trace.beginSection("initIM")
        Axis.getService(IIMChatService::class.java)?.init()
        Trace.endSection()
    }

    private fun initHiido() {
        Trace.beginSection("initHiido")
        // The !! throws if ResUtil has no context yet, and that stops the rest of run.
        Axis.getService(IHiido::class.java)?.init(ResUtil.getContext()!!)

        Trace.endSection()
        PerfTrace.trace("initHiido end")
    }

    private fun initImagePicker() {
        Trace.beginSection("initImagePicker")
        // The seven strings are read from app resources and passed in this fixed order, which must
        // match the parameter order of initImagePickerConstanceString.
        ResUtil.getContext()?.run {
            val cancel = getString(R.string.cancel)
            val chooseAvatar = getString(R.string.login_avatar_choose)
            val galleryLeftTitle = getString(R.string.str_gallery_left_title)
            val done = getString(R.string.live_end_done)
            val galleryPreview = getString(R.string.str_gallery_preview)
            val takePhoto = getString(R.string.str_gallery_takephoto)
            val chosen = getString(R.string.str_gallery_chosen)
            ImagePickerUtil.initImagePickerConstanceString(
                cancel,
                chooseAvatar,
                galleryLeftTitle,
                done,
                galleryPreview,
                takePhoto,
                chosen
            )
            Trace.endSection()
        }
    }

    private fun initChannelTrace() {
        // This reads the stored flag directly and defaults to false, so when no agreement has been
        // saved, channel tracing is skipped.
        if (SpHelper.getInstance().getBoolean("is_agree_privacy_agreement", false)) {
            Axis.getService(IChannelService::class.java)?.initChannelTrace("honeylove")
        }
    }

}
