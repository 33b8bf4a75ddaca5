package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.dialog.NoLivePermissionDialog
import com.dorvarex.girgir.framework.util.JsonUtil
import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.u3c8f
import tv.athena.klog.api.u16d4

/**
 * Shows the no-live-permission dialog on every change, whatever the observed value is.
 */
class LinkComponent5(val activity: FragmentActivity, private val linkComponent: LinkComponent) :
    Observer<Boolean> {
    override fun onChanged(showOnChanged: Boolean?) {
        showNoLivePermissionDialog(showOnChanged)
    }

    private fun showNoLivePermissionDialog(shown: Boolean?) {
        u16d4.ᛔ(LinkComponent.logTag(), "showNoLivePermissionDialog $shown")
        val noPermission: NoLivePermissionDialog = NoLivePermissionDialog()
        val gson = JsonUtil.toJson(NoLivePermissionDialog.LivePermissionDuration(if(linkComponent.isVideoChat()) 222 else 223))
        // The lambda passed with the data stops the chat. The confirm and close listeners below
        // only send events or open certification.
        noPermission.setData(gson) {
            linkComponent.stopChat(true)
        }
        // Set before show(); while dialog is still null the safe call skips this setting.
        noPermission.dialog?.setCanceledOnTouchOutside(false)
        noPermission.setConfirmListener(object :NoLivePermissionDialog.OnConfirmListner{
            override fun onConfirmClick(type: Int) {
                // Confirm and close send the same event and differ only in the last argument, "1"
                // or "2".
                u3c8f.㲏.㲏(IHiido::class.java)?.sendEvent("30501", "0001", "1");
                var certificationService: ICertificationService? = u3c8f.㲏.㲏(ICertificationService::class.java)
                certificationService?.toCertificationPage(activity)
            }
        });
        noPermission.setCloseListener(object :NoLivePermissionDialog.OnCloseListner{
            override fun onCloseClick() {
                u3c8f.㲏.㲏(IHiido::class.java)?.sendEvent("30501", "0001", "2");
            }
        })
        // A finishing or destroyed activity never gets the dialog; the failure is only logged.
        if(!activity.isFinishing && !activity.isDestroyed){
            noPermission.show(activity)
        }else{
            u16d4.ᛔ(LinkComponent.logTag(), "show showNoLivePermissionDialog faile")
        }
    }


}
