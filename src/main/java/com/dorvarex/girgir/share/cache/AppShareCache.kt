/*
 * Keeps two process-wide lists of share candidates, each replaced wholesale by its setter and read
 * back by its getter.
 */
package com.dorvarex.girgir.share.cache

import com.dorvarex.girgir.share.bean.AppShareData

object AppShareCache {
    private var shareList : MutableList<AppShareData>? = mutableListOf<AppShareData>()
    private var recentList : MutableList<AppShareData>? = mutableListOf<AppShareData>()

    /**
     * Empties and then refills the same list in place, so callers already holding it see the new
     * contents.
     */
    fun setShareList(data : List<AppShareData>) {
        shareList?.clear()
        shareList?.addAll(data)
    }

    fun getShareList(): List<AppShareData>? {
        return shareList
    }

    fun setRecentList(data : List<AppShareData>) {
        recentList?.clear()
        recentList?.addAll(data)
    }

    fun getRecentList(): List<AppShareData>? {
        return recentList
    }
}
