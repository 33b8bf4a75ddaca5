/*
 * Hosts the face identification flow in one container. The shared FaceIdentifyViewModel publishes
 * FragmentBundle values, and the activity observes them and swaps in the matching fragment with
 * its arguments. The state query runs only on a first creation, because after recreation the view
 * model and the fragment manager already hold the current step. start carries the entry point as
 * the enum's name in the intent.
 */
package com.dorvarex.girgir.faceidentify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.faceidentify.api.IFaceIdentifyService
import com.dorvarex.girgir.faceidentify.fragment.FaceIdentifyReviewFailFragment
import com.dorvarex.girgir.faceidentify.fragment.FaceIdentifyReviewSuccessFragment
import com.dorvarex.girgir.faceidentify.fragment.FaceIdentifyReviewingFragment
import com.dorvarex.girgir.faceidentify.fragment.FaceIdentifyStartFragment
import com.dorvarex.girgir.faceidentify.fragment.FaceIdentifyingFragment
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.jxenternet.honeylove.R
import tv.athena.klog.api.KLog

/**
 * The face identify page: asks for the user's identification state, then shows the fragment that
 * [FaceIdentifyViewModel.fragmentBundle] names (start, identifying, reviewing, review success or fail).
 */
class FaceIdentifyActivity : BaseActivity() {

    companion object {
        private const val TAG = "FaceIdentifyActivity"
        private const val KEY_FROM = "KEY_FROM"

        @JvmStatic
        fun start(context: Context, from: IFaceIdentifyService.From) {
            val intent = Intent(context, FaceIdentifyActivity::class.java).putExtra(KEY_FROM, from.name)
            // Starting an activity from a non-activity context needs the new-task flag, otherwise
            // Android throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_identify)
        KLog.i(TAG, "from ${intent.getStringExtra(KEY_FROM)}")
        val viewModel = ViewModelProvider(this).get(FaceIdentifyViewModel::class.java)
        viewModel.fragmentBundle.observe(this) { showFragment(it) }
        if (savedInstanceState == null) {
            viewModel.queryFaceIdentifyState()
        }
    }

    private fun showFragment(bundle: FaceIdentifyViewModel.FragmentBundle) {
        // Skips a bundle whose fragment is already added under the same tag, so a repeated
        // LiveData value, such as the replay after recreation, does not rebuild the current step;
        // nothing is shown once the activity is finishing.
        if (isFinishing || supportFragmentManager.findFragmentByTag(bundle.tag.value)?.isAdded == true) return
        KLog.i(TAG, "showFragment ${bundle.tag}")
        val fragment: Fragment = when (bundle.tag) {
            FaceIdentifyViewModel.FragmentTag.START -> FaceIdentifyStartFragment()
            FaceIdentifyViewModel.FragmentTag.IDENTIFYING -> FaceIdentifyingFragment()
            FaceIdentifyViewModel.FragmentTag.REVIEWING -> FaceIdentifyReviewingFragment()
            FaceIdentifyViewModel.FragmentTag.REVIEWSUCCESS -> FaceIdentifyReviewSuccessFragment()
            FaceIdentifyViewModel.FragmentTag.REVIEWFAIL -> FaceIdentifyReviewFailFragment()
        }
        fragment.arguments = bundle.args
        // commitAllowingStateLoss lets the swap run even after state was saved, at the cost of
        // losing the swap if the activity is then restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_face_identify_container, fragment, bundle.tag.value)
            .commitAllowingStateLoss()
    }
}
