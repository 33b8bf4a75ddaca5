/*
 * Shows one home tab's user list, loaded a page at a time through UserRepository.getRecommendUsers
 * with this fragment's type and a page counter. initData resets the state and loads the first
 * page. The scroll listener asks for the next page when the list reaches its bottom. The loading
 * and hasMore flags gate every request, and the generation counter drops replies that belong to an
 * earlier reset.
 */
package com.dorvarex.girgir.home.page.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.getAge
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.repository.UserRepository
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * One of the home tab's user lists ([type] 0 recommend, 1 nearby, 2 new users): pages of
 * girgirUser.getRecommendUsers, the next page loaded when the list is scrolled to its end.
 */
abstract class UserListFragment(private val type: Int) : AbsBaseFragment() {
    /**
     * Holds every user loaded so far; each page is appended to it rather than replacing it.
     */
    private val adapter = UserListAdapter()
    /**
     * Zero-based index of the next page to request. It only advances on success, so a failed page
     * is asked for again on the next scroll.
     */
    private var page = 0
    /**
     * Keeps at most one request in flight; further scrolls while it is set do nothing.
     */
    private var loading = false
    /**
     * Turns false after an empty page and stays false until initData, ending the paging.
     */
    private var hasMore = true
    /**
     * Bumped by each initData. For example, a page-3 request sent under generation 1 returns after
     * a reset to 2; it is ignored, so it neither appends to the fresh list nor moves page.
     */
    private var generation = 0

    override fun getLayoutId() = R.layout.home_fragment_user_list

    override fun initViews(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv_user_list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // dy > 0 means a downward scroll, and canScrollVertically(1) false means
                    // nothing is left below, so only scrolling down into the end triggers a load.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) loadPage()
                }
            })
        }
    }

    /** Each new view starts again from the first page. */
    override fun initData() {
        // loading is cleared together with the bump so the old generation's pending request cannot
        // block the new first page.
        generation++
        loading = false
        page = 0
        hasMore = true
        adapter.setData(emptyList())
        loadPage()
    }

    private fun loadPage() {
        if (loading || !hasMore) return
        loading = true
        val requestGeneration = generation
        UserRepository.getRecommendUsers(type, page, object : IDataCallback<List<GirgirUser.UserInfo>> {
            override fun onDataLoaded(result: List<GirgirUser.UserInfo>) {
                if (requestGeneration != generation) return
                loading = false
                // Only an empty page ends paging; a short but non-empty page still allows one more
                // request.
                hasMore = result.isNotEmpty()
                page++
                adapter.setData(adapter.users + result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                if (requestGeneration != generation) return
                loading = false
                // page was not advanced, so this is the page that failed and will be retried.
                KLog.w(getTags(), "load page $page failed: $errorCode $desc")
            }
        })
    }

    /**
     * The concrete subclass's name, for example "NearbyUserFragment", tags the log lines.
     */
    override fun getTags(): String = javaClass.simpleName

    /** A row per user: avatar, nickname, age and city, and the about-me text; a tap opens the user's profile. */
    class UserListAdapter : RecyclerView.Adapter<UserListAdapter.Holder>() {
        var users: List<GirgirUser.UserInfo> = emptyList()
            private set

        /**
         * Replaces the whole list and redraws every row; loadPage passes the old users plus the
         * new page.
         */
        fun setData(list: List<GirgirUser.UserInfo>) {
            users = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = users.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.home_item_user, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val user = users[position]
            GlideUtils.loadImage(holder.avatar, user.avatarUrl, R.drawable.login_avatar_placeholder)
            holder.nickname.text = user.nickName
            val age = getAge(user.birthday)
            // Age and city are joined with " · " and either is dropped when missing. Age 25 with
            // city "Shanghai" gives "25 · Shanghai"; age 0 with an empty city gives an empty line.
            holder.info.text = listOfNotNull(if (age > 0) age.toString() else null, user.city.takeIf { it.isNotEmpty() }).joinToString(" · ")
            holder.sign.text = user.aboutMe
            holder.sign.isVisible = user.aboutMe.isNotEmpty()
            // When no IUserService is registered with Axis, the tap does nothing.
            holder.itemView.setOnClickListener { Axis.getService(IUserService::class.java)?.toProfileByUserInfo(user, "home") }
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val avatar: ImageView = view.findViewById(R.id.iv_avatar)
            val nickname: TextView = view.findViewById(R.id.tv_nickname)
            val info: TextView = view.findViewById(R.id.tv_info)
            val sign: TextView = view.findViewById(R.id.tv_sign)
        }
    }
}
