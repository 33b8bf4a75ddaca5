/*
 * Drives the live identification step through the shared view model. It starts the camera
 * component, shows tips and a countdown, and reacts to identifyResult changes to move from the
 * prepare phase to head shaking, then to mouth opening, then to upload. The PREPARE_TIME countdown
 * starts after all observers are attached, so its ticks reach the view. Resume and pause are
 * forwarded to the view model, and onDestroyView stops both countdowns, the preview and the
 * component.
 */
package com.dorvarex.girgir.faceidentify.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.faceidentify.FaceIdentifyViewModel
import com.dorvarex.girgir.faceidentify.FaceIdentifyViewModel.IdentifyState
import com.dorvarex.girgir.faceidentify.FaceIdentifyViewModel.IdentifyingResult
import com.dorvarex.girgir.faceidentify.FaceIdentifyViewModel.IdentifyingType
import com.dorvarex.girgir.faceidentify.FaceIdentifyViewModel.TipType
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.jxenternet.honeylove.R

/**
 * IDENTIFYING: the camera preview with face detection. After a prepare countdown the user shakes the head, then
 * opens the mouth; frontal frames are captured meanwhile and, once both actions are seen, uploaded and handed in
 * for review. An action not seen in time fails the identification.
 */
class FaceIdentifyingFragment : BaseFragment() {

    companion object {
        private const val PREPARE_TIME = 3000L
    }

    private lateinit var viewModel: FaceIdentifyViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_face_identifying, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(FaceIdentifyViewModel::class.java)
        val tip = view.findViewById<TextView>(R.id.tv_face_identify_tip)
        val action = view.findViewById<TextView>(R.id.tv_face_identify_step)
        val countDown = view.findViewById<TextView>(R.id.tv_face_identify_count_down)

        // initComponent runs before startPreview on each view creation, and destroyComponent
        // undoes it in onDestroyView.
        viewModel.initComponent()
        viewModel.startPreview(view.findViewById<FrameLayout>(R.id.fl_face_identify_preview))
        viewModel.tipData.observe(viewLifecycleOwner) {
            tip.setText(when (it.type) {
                TipType.NORMAL -> R.string.face_identify_tip_normal
                TipType.FACE_OUT -> R.string.face_identify_tip_face_out
                TipType.MULTI_FACE -> R.string.face_identify_tip_multi_face
            })
        }
        viewModel.countDownInfo.observe(viewLifecycleOwner) {
            it ?: return@observe
            countDown.text = if (it.isFinish) "" else it.timeLeft.toString()
            // Identification starts only if the countdown ends while the state is still PREPARE,
            // so a finish tick that arrives after the flow moved on or failed does not restart
            // head shaking.
            if (it.isFinish && viewModel.identifyResult.value?.state == IdentifyState.PREPARE) {
                viewModel.ready = true
                viewModel.startIdentify(IdentifyingType.SHAKE_HEAD)
            }
        }
        viewModel.identifyResult.observe(viewLifecycleOwner) {
            // Branch order matters: PREPARE wins over any result, and ERROR goes to the fail step
            // with the TIMEOUT type. A SUCCESS during head shaking chains to mouth opening, so
            // only a SUCCESS in a later state stops the preview and starts the upload.
            when {
                it.state == IdentifyState.PREPARE -> action.setText(R.string.face_identify_step_prepare)
                it.result == IdentifyingResult.ERROR -> viewModel.showFragment(FaceIdentifyViewModel.FragmentTag.REVIEWFAIL,
                    Bundle().apply { putInt("ARGS_TYPE_REVIEW", FaceIdentifyReviewFailFragment.Type.TIMEOUT.value) })
                it.result == IdentifyingResult.SUCCESS && it.state == IdentifyState.ING_SHAKE_HEAD ->
                    viewModel.startIdentify(IdentifyingType.OPEN_MOUTH)
                it.result == IdentifyingResult.SUCCESS -> {
                    viewModel.stopPreview()
                    viewModel.startUploadFacePic()
                }
                it.result == IdentifyingResult.GUIDE -> action.setText(if (it.state == IdentifyState.ING_SHAKE_HEAD)
                    R.string.face_identify_guide_shake_head else R.string.face_identify_guide_open_mouth)
                else -> action.setText(if (it.state == IdentifyState.ING_SHAKE_HEAD)
                    R.string.face_identify_step_shake_head else R.string.face_identify_step_open_mouth)
            }
        }
        viewModel.uploading.observe(viewLifecycleOwner) {
            if (it) action.setText(R.string.face_identify_uploading)
        }
        // This runs every time the view is created, so a retry from the fail step (fail, then
        // start, then identifying) begins again from the prepare countdown.
        viewModel.restartPrepare()
        viewModel.startCountDownIdentifyStart(PREPARE_TIME)
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumeIdentify()
    }

    override fun onPause() {
        // The view model is paused before super.onPause, and the destroy steps run before
        // super.onDestroyView, so identification stops while the view still exists.
        viewModel.pauseIdentify()
        super.onPause()
    }

    override fun onDestroyView() {
        viewModel.stopCountDownIdentifyStart()
        viewModel.stopCountDownIdentifyError()
        viewModel.stopPreview()
        viewModel.destroyComponent()
        super.onDestroyView()
    }
}
