package com.dorvarex.girgir.videobeauty.common

/** A beauty/sticker effect file: its sticker [type], display [name] and local [path]. */
data class BeautyFile(val type: Int, val name: String, val path: String)
