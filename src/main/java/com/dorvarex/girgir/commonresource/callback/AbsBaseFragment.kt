/*
 * Base fragment that inflates a layout chosen by an overridable id, then runs a fixed chain of
 * empty setup hooks for subclasses to fill. onCreateView inflates, onViewCreated runs the hooks in
 * order, and the first onResume fires onFirstResume once. It also shows or hides itself through a
 * FragmentManager; the active flag is set by callers and cleared when the view is destroyed.
 */
package com.dorvarex.girgir.commonresource.callback

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorvarex.girgir.framework.util.FragmentHelper
import tv.athena.klog.api.KLog

abstract class AbsBaseFragment : Fragment(), IFragmentObserver, IFragment {

    private var firstResumeDone = false
    private var activityCreated = false

    var active = false
        /**
         * The JVM name keeps this setter from clashing with the explicit setActive function.
         */
        @JvmName("updateActive") set

    fun isActive(): Boolean = active

    fun setActive(active: Boolean) {
        this.active = active
    }

    open val self: AbsBaseFragment
        get() = this

    protected lateinit var rootView: View

    override val fragment: Fragment
        get() = self

    protected val tags: String
        /**
         * Renamed on the JVM because the default getter name would clash with the inherited
         * getTags().
         */
        @JvmName("tagsValue") get() = getTags()

    val isUnavailable: Boolean
        get() = activity == null || isRemoving || isDetached

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KLog.i(tags, "AbsBaseFragment onCreate")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCreated = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        KLog.i(tags, "AbsBaseFragment onCreateView")
        // A -1 from the id chain means no layout: nothing is inflated and null is returned.
        if (getRootViewLayoutResId() != -1) {
            rootView = inflater.inflate(getRootViewLayoutResId(), null)
            return rootView
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KLog.i(tags, "AbsBaseFragment onViewCreated")
        // The hooks run in this fixed order, so state from onInitData is there for view setup, and
        // observers attach only after initData.
        onInitData(savedInstanceState)
        initViews(savedInstanceState)
        initView(savedInstanceState)
        onViewReady()
        initData()
        initObservers()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        active = false
    }

    /** The inflated layout, null before onCreateView or without a layout. */
    @JvmName("findRootView")
    fun getRootView(): View? = if (::rootView.isInitialized) rootView else null

    /** Drops views a subclass cached from the destroyed layout; the base keeps none. */
    open fun clearViewCache() {}

    protected open fun onViewReady() {}
    protected open fun onInitData(bundle: Bundle?) {}

    /**
     * Delegates through getLayoutId, getRootViewLayoutResId2 and getLayoutResId; overriding any
     * link supplies the id, otherwise the result is -1.
     */
    protected open fun getRootViewLayoutResId(): Int {
        return getLayoutId()
    }

    protected open fun getLayoutId(): Int = getRootViewLayoutResId2()
    protected open fun getRootViewLayoutResId2(): Int = getLayoutResId()
    protected open fun getLayoutResId(): Int = -1
    protected open fun initViews(savedInstanceState: Bundle?) {}
    protected open fun initView(savedInstanceState: Bundle?) {}
    protected open fun initData() {}
    protected open fun initObservers() {}
    protected open fun observeData() {}

    /**
     * fragment第一次展示的回调
     */
    protected open fun onFirstResume() {}

    override fun onTabClick() {}

    /**
     * Tab被双击的回调
     */
    override fun onTabDoubleClick() {}

    /**
     * Tab被切换过来的回调
     */
    override fun onTabSelect() {}

    override fun show(fragContainerResId: Int, fm: FragmentManager) {
        KLog.i(tags,"fragment show")
        val tag = if (TextUtils.isEmpty(tags)) javaClass.name else tags
        // A fragment not yet added goes through FragmentHelper, one added but hidden gets a show
        // transaction, and one already visible only logs.
        if (!isAdded) {
            FragmentHelper.show(fm, this, fragContainerResId, tag)
        } else if (!isVisible) {
            val t = fm.beginTransaction()
            t.show(this)
            // This commit may run after the host has saved its state; the change can then be lost
            // on restore.
            t.commitAllowingStateLoss()
        } else {
            KLog.i(tags,"fragment may not show.")
        }
    }

    override fun hide(fm: FragmentManager) {
        val t = fm.beginTransaction()
        t.hide(self)
        t.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // The flag is not saved in any bundle, so a recreated fragment instance calls
        // onFirstResume again.
        if (!firstResumeDone) {
            onFirstResume()
            firstResumeDone = true
        }
        KLog.i(tags, "AbsBaseFragment onResume")
    }

}
