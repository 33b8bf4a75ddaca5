/*
 * Implements the failed-review step. It reuses the status layout with failure texts, and swaps the
 * description for a timeout text when its arguments carry the TIMEOUT type. Its button clears the
 * identify state before going back to the start step.
 */
package com.dorvarex.girgir.faceidentify.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.faceidentify.FaceIdentifyViewModel
import com.jxenternet.honeylove.R

/** REVIEWFAIL: the identification failed (the reason by its type); the button tries again from the start. */
class FaceIdentifyReviewFailFragment : FaceIdentifyStatusFragment() {

    enum class Type(val value: Int) {
        UNKNOW(0),
        TIMEOUT(1)
    }

    override val titleRes = R.string.face_identify_fail_title
    override val descRes = R.string.face_identify_fail_desc
    override val actionRes = R.string.face_identify_retry

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument reads as 0 (UNKNOW), and null arguments give null; both keep the
        // generic text.
        if (arguments?.getInt("ARGS_TYPE_REVIEW") == Type.TIMEOUT.value) {
            view.findViewById<TextView>(R.id.tv_face_identify_desc).setText(R.string.face_identify_fail_timeout)
        }
    }

    override fun onAction() {
        viewModel.resetIdentify()
        viewModel.showFragment(FaceIdentifyViewModel.FragmentTag.START)
    }
}
