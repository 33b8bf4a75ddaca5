package com.dorvarex.girgir.framework.widget.dialog

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.AppContextHolder

/**
 * Base of the app's dialog fragments: shown under getTagName() from an activity, a fragment or
 * any context (the top activity is used when the context is not one).
 */
open class BaseDialog : DialogFragment() {

    open fun getTagName(): String = javaClass.simpleName

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun show(activity: FragmentActivity?): Boolean {
        if (activity == null || activity.isFinishing || activity.isDestroyed || isAdded) return false
        val fm = activity.supportFragmentManager
        if (fm.isStateSaved) return false
        show(fm, getTagName())
        return true
    }

    fun show(fragment: Fragment) {
        if (!fragment.isAdded || isAdded) return
        val fm = fragment.childFragmentManager
        if (!fm.isStateSaved) show(fm, getTagName())
    }

    fun show(context: Context?): Boolean = show(findActivity(context))

    /** Shows even after the activity saved its state. */
    fun showAllowingStateLoss(activity: FragmentActivity?, tag: String = getTagName()) {
        if (activity == null || activity.isFinishing || activity.isDestroyed || isAdded) return
        activity.supportFragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    companion object {
        /** The activity behind a context, else the top activity. */
        fun findActivity(context: Context?): FragmentActivity? {
            var ctx = context
            while (ctx is ContextWrapper) {
                if (ctx is FragmentActivity) return ctx
                ctx = ctx.baseContext
            }
            return AppContextHolder.getTopActivity() as? FragmentActivity
        }
    }
}
