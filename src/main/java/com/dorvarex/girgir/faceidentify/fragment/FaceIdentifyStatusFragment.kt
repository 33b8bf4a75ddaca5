/*
 * Base for the single-button steps of face identification. Subclasses supply three string
 * resources and an action; the base inflates one shared layout, fills the title, description and
 * button, and routes clicks to onAction. Start moves to the identifying step, while reviewing and
 * success close the activity.
 */
package com.dorvarex.girgir.faceidentify.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.faceidentify.FaceIdentifyViewModel
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.jxenternet.honeylove.R

/**
 * A face identify step that shows a title, a text and one action button: the start, reviewing, review success
 * and review fail fragments.
 */
abstract class FaceIdentifyStatusFragment : BaseFragment() {

    /**
     * This is a getter, not a stored field: each access asks the activity's ViewModelProvider, so
     * every step shares the activity's one view model. It needs the fragment to be attached, since
     * requireActivity throws otherwise.
     */
    protected val viewModel: FaceIdentifyViewModel
        get() = ViewModelProvider(requireActivity()).get(FaceIdentifyViewModel::class.java)

    abstract val titleRes: Int
    abstract val descRes: Int
    abstract val actionRes: Int

    abstract fun onAction()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_face_identify_status, container, false)

    /**
     * Subclasses that override this must call super first, so these texts are set before they
     * change them, as the fail step does with its description.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_face_identify_title).setText(titleRes)
        view.findViewById<TextView>(R.id.tv_face_identify_desc).setText(descRes)
        view.findViewById<TextView>(R.id.tv_face_identify_action).apply {
            setText(actionRes)
            setOnClickListener { onAction() }
        }
    }
}

/** START: what the identification does; the button starts it. */
class FaceIdentifyStartFragment : FaceIdentifyStatusFragment() {
    override val titleRes = R.string.face_identify_start_title
    override val descRes = R.string.face_identify_start_desc
    override val actionRes = R.string.face_identify_start_action

    override fun onAction() {
        viewModel.showFragment(FaceIdentifyViewModel.FragmentTag.IDENTIFYING)
    }
}

/** REVIEWING: the photos were handed in and wait for review. */
class FaceIdentifyReviewingFragment : FaceIdentifyStatusFragment() {
    override val titleRes = R.string.face_identify_reviewing_title
    override val descRes = R.string.face_identify_reviewing_desc
    override val actionRes = R.string.face_identify_ok

    /**
     * Finishing the activity ends the flow here; no step change is sent to the view model.
     */
    override fun onAction() {
        activity?.finish()
    }
}

/** REVIEWSUCCESS: the user is identified. */
class FaceIdentifyReviewSuccessFragment : FaceIdentifyStatusFragment() {
    override val titleRes = R.string.face_identify_success_title
    override val descRes = R.string.face_identify_success_desc
    override val actionRes = R.string.face_identify_ok

    override fun onAction() {
        activity?.finish()
    }
}
