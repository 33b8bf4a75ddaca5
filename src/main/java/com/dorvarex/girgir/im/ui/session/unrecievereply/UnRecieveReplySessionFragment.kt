/*
 * Lists the sessions whose peers have not replied, paged from IMDataRepository, and opens the chat
 * for a tapped row. The adapter uses SessionItem as its only binder. onViewReady wires the
 * RecyclerView, the click handler and the paging collection, and that collection is tied to the
 * view lifecycle.
 */
package com.dorvarex.girgir.im.ui.session.unrecievereply

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.callback.AbsBaseFragment
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.session.SessionAdapter
import com.dorvarex.girgir.im.ui.session.item.SessionItem
import com.jxenternet.honeylove.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** The sessions whose peers have not answered yet; a row opens its chat. */
class UnRecieveReplySessionFragment : AbsBaseFragment() {

    /**
     * Built on first use in onViewReady. It belongs to the fragment instance, so it outlives a
     * recreated view.
     */
    private val sessionAdapter by lazy { SessionAdapter(arrayOf(SessionItem())) }

    override fun getTags(): String = "UnRecieveReplySessionFragment"

    override fun getRootViewLayoutResId2(): Int = R.layout.im_fragment_un_recieve_reply_session

    override fun onViewReady() {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_session)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = sessionAdapter
        // A position whose data is not a SessionWithUsers is ignored rather than opening a chat.
        sessionAdapter.setOnItemClickListener { _, _, position ->
            val data = sessionAdapter.getItemData(position) as? SessionWithUsers ?: return@setOnItemClickListener
            ChatActivity.start(activity, data.session.sessionUid, ChatFrom.SESSION)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest abandons an older PagingData once a newer one arrives. The view
            // lifecycle scope stops the collection when the view is destroyed.
            IMDataRepository.getSessionPagerListByRecieveReply(false, false).collectLatest {
                sessionAdapter.submitData(viewLifecycleOwner.lifecycleScope, it)
            }
        }
    }
}
