package com.dorvarex.girgir.framework.widget.banner

/** Makes the page holders of a [ConvenientBanner]; [H] is the holder type. */
interface CBViewHolderCreator<H> {
    fun createHolder(): H
}
