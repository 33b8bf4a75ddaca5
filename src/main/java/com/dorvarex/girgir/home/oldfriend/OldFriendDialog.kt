package com.dorvarex.girgir.home.oldfriend

import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.home.MainViewModel
import com.dorvarex.girgir.home.dialogs.QueueDialog

/** Lists the old friends that came back, from MainViewModel's old-friend notice. */
class OldFriendDialog : QueueDialog() {
    override fun message(): String {
        val friends = ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java)
            .getOldFriendLoginNotice().value?.oldFriendList ?: emptyArray()
        return "你的老朋友回来了：" + friends.joinToString("、") { it.nickName }
    }
}
