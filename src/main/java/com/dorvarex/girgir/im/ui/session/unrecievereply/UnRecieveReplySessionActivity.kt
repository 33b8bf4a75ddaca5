/*
 * Hosts UnRecieveReplySessionFragment in fl_session and closes when the back icon is tapped.
 */
package com.dorvarex.girgir.im.ui.session.unrecievereply

import android.os.Bundle
import android.widget.ImageView
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.jxenternet.honeylove.R

class UnRecieveReplySessionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427573)
        // commitNow attaches the fragment synchronously; it must follow setContentView, because
        // the transaction throws if fl_session is not in the layout.
        supportFragmentManager.beginTransaction().replace(R.id.fl_session, UnRecieveReplySessionFragment()).commitNow()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

}
