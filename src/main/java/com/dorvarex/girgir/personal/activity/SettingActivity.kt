package com.dorvarex.girgir.personal.activity

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvarex.girgir.framework.util.AppVersion
import com.dorvarex.girgir.login.ILoginService
import com.jxenternet.honeylove.R
import tv.athena.auth.api.UserAuthPart
import tv.athena.core.axis.Axis

/**
 * Settings: the app version and logging out.
 */
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.personal_setting)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = getString(R.string.personal_version, AppVersion.getVersionName(context)) })
            addView(Button(context).apply {
                setText(R.string.personal_logout)
                setOnClickListener {
                    UserAuthPart.logout()
                    Axis.getService(ILoginService::class.java)?.toLoginActivity2(this@SettingActivity)
                    finish()
                }
            })
        })
    }
}
