package com.dorvarex.girgir.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jxenternet.honeylove.R

/**
 * The user's relations: type 1 is following (status 1), followers (2) or friends (3); type 2 the block list.
 */
class RelationShipActivity : AppCompatActivity() {

    companion object {
        private const val KEY_TYPE = "relationship_type"
        private const val KEY_STATUS = "relationship_status"

        fun showRelationShipActivity(activity: Activity, relationshipType: Int, relationshipStatus: Int) {
            activity.startActivity(Intent(activity, RelationShipActivity::class.java)
                .putExtra(KEY_TYPE, relationshipType)
                .putExtra(KEY_STATUS, relationshipStatus))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleRes = if (intent.getIntExtra(KEY_TYPE, 1) == 2) R.string.personal_blocklist else when (intent.getIntExtra(KEY_STATUS, 3)) {
            1 -> R.string.personal_following
            2 -> R.string.personal_followers
            else -> R.string.personal_friends
        }
        setTitle(titleRes)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(titleRes); textSize = 18f; gravity = Gravity.CENTER })
        })
    }
}
