/*
 * Shows a 300dp-wide dialog with a title and a confirm button that closes it. The caller may set
 * the title through setTips before the view is created; otherwise a built-in default title is
 * used. An instance recreated from saved state dismisses itself at once instead of showing.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxenternet.honeylove.R
import tv.athena.util.common.SizeUtils

class VipPaySuccessDialog : BaseDialog() {

    /**
     * Kept only in memory and read once in initView.
     */
    private var tips:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tips is not stored in the bundle, so a restored dialog would show the default title; it
        // closes itself instead.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return
        }

        setStyle(STYLE_NO_TITLE, R.style.fl)
    }

    /**
     * Takes effect only if called before onViewCreated.
     */
    fun setTips(tips:String){
        this@VipPaySuccessDialog.tips = tips
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recent_visitor_vip_pay_common_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Width is 300dp converted to pixels, and the height wraps the content.
        dialog?.window?.setLayout(SizeUtils.dp2px(300f), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        // The back key closes the dialog, but touches outside it do not.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        requireView().findViewById<TextView>(R.id.vip_pay_success_tv_title).text = tips?:"恭喜您成为蜜蜜爱VIP"
        requireView().findViewById<TextView>(R.id.tv_confirm).click {
            dismiss()
        }

    }

    override fun getTagName(): String = "VipPaySuccessDialog"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object

}
