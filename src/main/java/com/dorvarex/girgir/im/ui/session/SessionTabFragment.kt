package com.dorvarex.girgir.im.ui.session

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.im.data.event.AllSessionPageSelectEvent
import com.jxenternet.honeylove.R
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import java.lang.ref.WeakReference

/**
 * The message tab: its sub-tabs, all sessions (0) and intimate sessions (1), one page shown at a time.
 * MainActivity's KEY_TARGET_SUB_TAB reaches it through IIMChatService.requireSubTabOnSessionFragment,
 * and AllSessionPageSelectEvent turns it back to all sessions. Special-fate sessions queued by the
 * session list view model are offered one dialog at a time (SpecialFateTask).
 */
class SessionTabFragment : AbsBaseFragment() {

    companion object {
        const val TAG = "SessionTabFragment"
        const val SUB_TAB_ALL = 0
        const val SUB_TAB_INTIMATE = 1
        private val pageTags = arrayOf("AllSessionPage", "IntimateSessionPage")

        private var shown: WeakReference<SessionTabFragment>? = null
        private var required = -1

        /** Selects [subTab] on the tab shown, or on the next one made. */
        fun require(subTab: Int) {
            val tab = shown?.get()
            if (tab?.view != null) tab.select(subTab) else required = subTab
        }
    }

    private var current = SUB_TAB_ALL

    override fun getTags(): String = TAG

    override fun getLayoutResId(): Int = R.layout.im_fragment_session_tabs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.subscribe(this)
        shown = WeakReference(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    override fun onViewReady() {
        val all = requireView().findViewById<View>(R.id.tv_tab_all)
        val intimate = requireView().findViewById<View>(R.id.tv_tab_intimate)
        all.setOnClickListener { select(SUB_TAB_ALL) }
        intimate.setOnClickListener { select(SUB_TAB_INTIMATE) }
        if (required != -1) {
            current = required
            required = -1
        }
        select(current)
        val model = ViewModelProvider(requireActivity())[ChatSessionListViewModel::class.java]
        model.specialFateData().observe(viewLifecycleOwner) { SpecialFateTask(model, activity).run() }
    }

    fun select(subTab: Int) {
        KLog.i(TAG, "select $subTab")
        current = if (subTab == SUB_TAB_INTIMATE) SUB_TAB_INTIMATE else SUB_TAB_ALL
        val root = view ?: return
        val transaction = childFragmentManager.beginTransaction()
        pageTags.forEachIndexed { index, tag ->
            val page = childFragmentManager.findFragmentByTag(tag)
            when {
                index != current -> page?.let { transaction.hide(it) }
                page == null -> transaction.add(R.id.fl_session_page, newPage(index), tag)
                else -> transaction.show(page)
            }
        }
        transaction.commitNowAllowingStateLoss()
        root.findViewById<View>(R.id.tv_tab_all).isSelected = current == SUB_TAB_ALL
        root.findViewById<View>(R.id.tv_tab_intimate).isSelected = current == SUB_TAB_INTIMATE
    }

    /** The message tab was selected again: the page shown refreshes what it shows. */
    override fun onTabSelect() {
        (childFragmentManager.findFragmentByTag(pageTags[current]) as? AbsBaseFragment)?.onTabSelect()
    }

    private fun newPage(index: Int): Fragment = if (index == SUB_TAB_INTIMATE) IntimateSessionFragment() else AllSessionFragment()

    @MessageBinding
    fun onAllSessionPageSelect(event: AllSessionPageSelectEvent) = select(SUB_TAB_ALL)
}
