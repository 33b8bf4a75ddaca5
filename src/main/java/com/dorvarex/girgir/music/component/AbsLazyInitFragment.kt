/*
 * A Fragment base class that waits to call loadData until its view exists and it is visible to the
 * user, whichever happens second. Both onViewCreated and setUserVisibleHint check the pair of
 * flags, and the lazyStarted flag makes the first one to find both true the only caller. It also
 * offers findCachedView, which keeps views found by id in a map that is emptied in onDestroyView.
 */
package com.dorvarex.girgir.music.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class AbsLazyInitFragment : Fragment(){
    /**
     * Set in dispatchLazyInit and never reset, so loadData runs at most once per instance, even if
     * the view is recreated.
     */
    private var lazyStarted = false
    private var viewCreated = false

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        // This covers the case where the fragment was already marked visible before its view was
        // created.
        if(userVisibleHint && !lazyStarted) {
            dispatchLazyInit()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This covers the case where the view exists first and the fragment becomes visible later.
        if(isVisibleToUser && viewCreated && !lazyStarted) {
            dispatchLazyInit()
        }
    }

    private fun dispatchLazyInit() {
        lazyStarted = true
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the map stops views from the destroyed hierarchy being returned after the view
        // is recreated.
        clearViewCache()
    }

    /**
     * 获取对应的布局id
     */
    abstract fun getLayoutId():Int

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Called once, as soon as the view exists and the fragment is visible to the user.
     */
    abstract fun loadData()

    open fun findCachedView(resId:Int): View? {
        // The map is created on the first lookup.
        val cache = viewCache ?: HashMap<Int, View>().apply {
            viewCache = this
        }
        var view = cache[resId]
        if(view == null) {
            view = this.view?.findViewById(resId)
            if(view == null) {
                // A miss is not cached, so a later call tries findViewById again.
                return null
            }
            cache[resId] = view
        }
        return view
    }
}
