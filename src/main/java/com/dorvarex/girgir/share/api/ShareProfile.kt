/*
 * Gender, identity and an optional cover URL passed alongside ShareData to share calls.
 */
package com.dorvarex.girgir.share.api

class ShareProfile(
    val gender: Int,
    val identity: Int,
    val coverUrl: String?
)
