/*
 * Holds where a link invite came from, with inviteSource matching the companion constants, and the
 * multi-person card type, which defaults to 0.
 */
package com.dorvarex.girgir.video.living.link

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class LinkInviteSourceExtend(
    // 邀请来源类型，1->邀请，2->接受邀请
    var inviteSource: Int,
    // 邀请多人卡片类型
    var playType:Int = 0
) {
    companion object {
        const val INVITE_SOURCE_TYPE_INVITE = 1
        const val INVITE_SOURCE_TYPE_ACCEPT = 2
    }
}
