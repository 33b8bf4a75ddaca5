/*
 * Hosts RecentVisitorFragment in fl_recent_visitor, and the back button finishes the activity.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.jxenternet.honeylove.R

/** Hosts the recent visitors (urigo://visitor) with a back button. */
class RecentVisitorActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, RecentVisitorActivity::class.java)
            // A non-Activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_recent_visitor)
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_recent_visitor, RecentVisitorFragment()).commitNow()
        }
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
    }
}
