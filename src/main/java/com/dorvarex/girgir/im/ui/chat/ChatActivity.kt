/*
 * Opens the chat screen for one peer: start puts the peer's uid and the entry's value into the
 * intent, and onCreate places the chat fragment, made from its class name through the fragment
 * factory, into the fl_chat container.
 */
package com.dorvarex.girgir.im.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.im.ChatFrom
import com.jxenternet.honeylove.R

/** Hosts the chat with one user; ChatFragment reads the "sessionUid" and "from" extras. */
class ChatActivity : BaseActivity() {

    companion object {
        /**
         * The fragment factory's instantiate takes the class name as a string.
         */
        private const val CHAT_FRAGMENT = "com.dorvarex.girgir.im.ui.chat.ChatFragment"

        fun start(context: Context?, uid: Long, from: ChatFrom) {
            // A null context starts nothing.
            context ?: return
            val intent = Intent(context, ChatActivity::class.java)
                .putExtra("sessionUid", uid)
                .putExtra("from", from.value)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun navigate(activity: Activity?, uid: Long, from: ChatFrom) = start(activity, uid, from)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_chat)
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second chat fragment.
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, CHAT_FRAGMENT)
            supportFragmentManager.beginTransaction().replace(R.id.fl_chat, fragment).commit()
        }
    }
}
