/*
 * Gives the banner widget a new BannerHolderView<Any?> on every createHolder call.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.banner.CBViewHolderCreator

object BannerHolderCreator : CBViewHolderCreator<BannerHolderView<*>?> {
    override fun createHolder(): BannerHolderView<*> = BannerHolderView<Any?>()
}
