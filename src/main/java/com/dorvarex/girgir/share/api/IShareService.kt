/*
 * Contract for sharing ShareData with an optional ShareProfile; shareRequest names the
 * ShareProduct target, doShare takes none.
 */
package com.dorvarex.girgir.share.api

import androidx.fragment.app.FragmentActivity
import tv.athena.share.api.ShareProduct

interface IShareService {

    /**
     * 指定分享渠道，分享数据
     */
    fun shareRequest(activity: FragmentActivity, product: ShareProduct, shareData: ShareData?, profile: ShareProfile?, cb: OnResultCallBack<ShareProduct>)

    fun doShare(activity: FragmentActivity, shareData: ShareData?, profile: ShareProfile?, cb: OnResultCallBack<ShareProduct>)

}
