/*
 * Callback contract, with no payload, for subscribers that are told when the collected list
 * changes.
 */
package com.dorvarex.girgir.music.api

import com.dorvarex.girgir.framework.moduletransfer.ISubscribe

interface IMusicChannelCallback {

    /**
     * 收藏列表更新回调
     */
    interface OnUpdateAddListCallback: ISubscribe {
        fun onUpdateAddList()
    }
}
