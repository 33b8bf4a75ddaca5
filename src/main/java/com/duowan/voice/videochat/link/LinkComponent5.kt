/*
 * Shows the no-live-permission dialog whenever the observed Boolean changes, wiring all of its
 * callbacks before showing it. The dialog gets JSON built from a LivePermissionDuration whose
 * argument is chosen by isVideoChat(), plus a block that stops the chat. Confirm sends an
 * analytics event and opens the certification page, and close sends an event that differs only in
 * its last value. The dialog is shown only while the host activity is neither finishing nor
 * destroyed.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.dialog.NoLivePermissionDialog
import com.dorvarex.girgir.framework.util.JsonUtils as JsonUtil
import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class LinkComponent5(val activity: FragmentActivity, private val linkComponent: LinkComponent) :
    Observer<Boolean> {
    override fun onChanged(showOnChanged: Boolean?) {
        showNoLivePermissionDialog(showOnChanged)
    }

    private fun showNoLivePermissionDialog(shown: Boolean?) {
        KLog.i(LinkComponent.logTag(), "showNoLivePermissionDialog $shown")
        val noPermission: NoLivePermissionDialog = NoLivePermissionDialog()
        val gson = JsonUtil.toJson(NoLivePermissionDialog.LivePermissionDuration(if(linkComponent.isVideoChat()) 222 else 223))
        // The block passed to setData stops the chat with stopChat(true); when it runs is decided
        // inside NoLivePermissionDialog.
        noPermission.setData(gson) {
            linkComponent.stopChat(true)
        }
        // Applied once the fragment starts, when its dialog exists.
        noPermission.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // The observer is never removed, so this runs on every ON_START and applies the
                // setting again if the fragment restarts.
                noPermission.dialog?.setCanceledOnTouchOutside(false)
            }
        })
        noPermission.confirmListener = (object :NoLivePermissionDialog.OnConfirmListner{
            override fun onConfirmClick(type: Int) {
                // Confirm and close both send event "30501"/"0001" and differ only in the last
                // argument, "1" here and "2" on close; if the certification service is missing, no
                // page opens.
                Axis.getService(IHiido::class.java)?.sendEvent("30501", "0001", "1");
                var certificationService: ICertificationService? = Axis.getService(ICertificationService::class.java)
                certificationService?.toCertificationPage(activity)
            }
        });
        noPermission.closeListener = (object :NoLivePermissionDialog.OnCloseListner{
            override fun onCloseClick() {
                Axis.getService(IHiido::class.java)?.sendEvent("30501", "0001", "2");
            }
        })
        // On a finishing or destroyed activity the dialog is not shown; the failure is only
        // logged, and no other teardown runs.
        if(!activity.isFinishing && !activity.isDestroyed){
            noPermission.show(activity)
        }else{
            KLog.i(LinkComponent.logTag(), "show showNoLivePermissionDialog faile")
        }
    }


}
