package com.dorvarex.girgir.share

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.api.ShareProfile
import com.dorvarex.girgir.share.api.ShowType
import tv.athena.share.api.ShareProduct

/**
 * Share without a chosen target: an image share (the invite poster) opens ShareImageDialog, which offers its
 * targets; otherwise the user picks the product from a list, then ShareImpl shares to it.
 */
object ShareManager {
    fun doShare(activity: FragmentActivity, data: ShareData?, profile: ShareProfile?, cb: OnResultCallBack<ShareProduct>) {
        if (data?.showType == ShowType.IMAGE) {
            ShareImageDialog.newInstance(profile, data).show(activity)
            return
        }
        val products = ShareProduct.values()
        AlertDialog.Builder(activity)
            .setItems(products.map { it.key }.toTypedArray()) { _, which ->
                ShareImpl().share(activity, products[which], profile?.coverUrl, cb, data)
            }
            .show()
    }
}
