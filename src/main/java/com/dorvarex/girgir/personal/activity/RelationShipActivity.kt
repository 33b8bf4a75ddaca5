/*
 * Shows one relation list chosen by type and status from the intent. The layout is built in code
 * and the users are loaded from IFollowService. Row actions come back through OnOperateListener.
 * Block, follow and their reverses share the reload callback, which reads the whole list again
 * once the service confirms. Any failure shows op_failure. The adapter gets the same type and
 * status.
 */
package com.dorvarex.girgir.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.personal.adapter.RelationShipAdapter
import com.dorvarex.girgir.personal.bean.RelationItem
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

/**
 * The user's relations: type 1 is following (status 1), followers (2) or friends (3); type 2 the block list.
 * Rows come from the follow service; their buttons follow, unfollow or unblock, and the list is then read again.
 */
class RelationShipActivity : AppCompatActivity(), RelationShipAdapter.OnOperateListener {

    companion object {
        private const val KEY_TYPE = "relationship_type"
        private const val KEY_STATUS = "relationship_status"

        /**
         * Pass type 2 for the block list, or type 1 with status 1, 2 or 3.
         */
        fun showRelationShipActivity(activity: Activity, relationshipType: Int, relationshipStatus: Int) {
            activity.startActivity(Intent(activity, RelationShipActivity::class.java)
                .putExtra(KEY_TYPE, relationshipType)
                .putExtra(KEY_STATUS, relationshipStatus))
        }
    }

    /**
     * These defaults match the intent fallbacks below: type 1, status 3, the friends list.
     */
    private var relationshipType = 1
    private var relationshipStatus = 3
    private lateinit var adapter: RelationShipAdapter
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        relationshipType = intent.getIntExtra(KEY_TYPE, 1)
        relationshipStatus = intent.getIntExtra(KEY_STATUS, 3)
        // Type 2 decides the title whatever the status. Any other status than 1 or 2 counts as
        // friends; for example, type 1 with status 5 shows personal_friends.
        val titleRes = if (relationshipType == 2) R.string.personal_blocklist else when (relationshipStatus) {
            1 -> R.string.personal_following
            2 -> R.string.personal_followers
            else -> R.string.personal_friends
        }
        setTitle(titleRes)
        adapter = RelationShipAdapter(relationshipType, relationshipStatus).also { it.listener = this }
        // Hidden until a load returns no users.
        emptyView = TextView(this).apply { setText(R.string.relation_empty); gravity = Gravity.CENTER; visibility = View.GONE }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(titleRes); textSize = 18f; gravity = Gravity.CENTER })
            addView(emptyView)
            addView(RecyclerView(context).apply {
                id = R.id.rv_relationship
                layoutManager = LinearLayoutManager(context)
                adapter = this@RelationShipActivity.adapter
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // Without the follow service nothing loads, and the list stays empty with the empty view
        // hidden.
        load()
    }

    private fun load() {
        Axis.getService(IFollowService::class.java)?.getRelationshipList(relationshipType, relationshipStatus,
            object : IDataCallback<List<GirgirUser.UserInfo>> {
                override fun onDataLoaded(result: List<GirgirUser.UserInfo>) {
                    // An answer that arrives after the page started finishing is dropped.
                    if (isFinishing) return
                    // The whole list is replaced, not merged with the rows shown.
                    adapter.setData(result.map { RelationItem(it) }.toMutableList())
                    emptyView.visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    // A failed load keeps the rows already shown.
                    ToastUtil.show(R.string.op_failure)
                }
            })
    }

    /** Reloads the list once the change is stored; a refusal is shown. */
    private val reload = object : IDataCallback<Boolean> {
        override fun onDataLoaded(result: Boolean) {
            // A confirmed change reloads the whole list rather than editing one row, unless the
            // page is finishing.
            if (!isFinishing) load()
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            ToastUtil.show(R.string.op_failure)
        }
    }

    override fun block(pos: Int, bean: GirgirUser.UserInfo) {
        // The user is named by uid alone; true blocks, and unBlock passes false.
        Axis.getService(IFollowService::class.java)?.block(true, bean.uid, reload)
    }

    override fun unBlock(pos: Int, bean: GirgirUser.UserInfo) {
        Axis.getService(IFollowService::class.java)?.block(false, bean.uid, reload)
    }

    override fun follow(pos: Int, bean: GirgirUser.UserInfo) {
        // follow also takes this activity as its third argument; true follows, and unFollow passes
        // false.
        Axis.getService(IFollowService::class.java)?.follow(true, bean.uid, this, reload)
    }

    override fun unFollow(pos: Int, bean: GirgirUser.UserInfo) {
        Axis.getService(IFollowService::class.java)?.follow(false, bean.uid, this, reload)
    }

    override fun toProfile(bean: GirgirUser.UserInfo) {
        Axis.getService(IUserService::class.java)?.toProfileByUserInfo(bean, "relationship")
    }
}
