/*
 * Explains that an action needs senior VIP. It has no data of its own. The confirm button asks the
 * VIP UI service, found through `Axis`, to open the VIP page, then dismisses. The close icon only
 * dismisses.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

/** Tells a user without senior VIP that the action is a senior-VIP privilege; the confirm opens the VIP page. */
class SeniorVipTipsDialog : BaseDialog() {

    override fun getTagName() = "SeniorVipTipsDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_senior_vip_tips, container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // If no `IVipUIService` is registered, the lookup is null and the tap only closes the
            // dialog.
            Axis.getService(IVipUIService::class.java)?.toVip(activity, IVipUIService.FromType.TYPE_PERSONAL)
            // Dismissed after starting navigation, so the VIP page opens whether or not the dialog
            // is still showing.
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
    }
}
