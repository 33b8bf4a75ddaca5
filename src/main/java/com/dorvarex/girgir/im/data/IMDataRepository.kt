package com.dorvarex.girgir.im.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The IM store: sessions and their peers, kept in memory. Every change invalidates the paging sources
 * handed out, so the lists reload, and republishes the unread total.
 */
object IMDataRepository {

    private val sessions = LinkedHashMap<Long, Session>()
    private val sources = CopyOnWriteArrayList<PagingSource<Int, SessionWithUsers>>()
    private val unreadAll = MutableLiveData(0)

    private val config get() = PagingConfig(pageSize = 20, prefetchDistance = 4, enablePlaceholders = false)

    fun insertSession(session: Session) {
        synchronized(this) { sessions[session.sessionUid] = session.copy() }
        onChanged()
    }

    fun deleteSession(session: Session) {
        synchronized(this) { sessions.remove(session.sessionUid) }
        onChanged()
    }

    suspend fun getSessionByUid(uid: Long): Session? = synchronized(this) { sessions[uid]?.copy() }

    fun getUnreadAllCount(): LiveData<Int> = unreadAll

    /** All sessions, or only those with unread messages: pinned first, then the latest. */
    fun getSessionPagerList(unReadOnly: Boolean): Flow<PagingData<SessionWithUsers>> =
        pager { rows().filter { !unReadOnly || it.session.unreadNum > 0 } }

    /** Sessions in which the peer did ([hasRecieveReply]) or did not yet answer. */
    fun getSessionPagerListByRecieveReply(hasRecieveReply: Boolean, unReadOnly: Boolean): Flow<PagingData<SessionWithUsers>> =
        pager {
            rows().filter { (it.session.recieveMsgNum > 0) == hasRecieveReply && (!unReadOnly || it.session.unreadNum > 0) }
        }

    fun getIntimateSessionPagerList(): PagingSource<Int, SessionWithUsers> =
        source { rows().filter { it.session.intimacy > 0 } }

    fun getIntimateSessionPagerListOrderByIntimate(): PagingSource<Int, SessionWithUsers> =
        source { rows().filter { it.session.intimacy > 0 }.sortedByDescending { it.session.intimacy } }

    /** Whether some session got no answer yet from its peer although messages were sent. */
    fun hasUnRecieveReplySession(): Boolean =
        synchronized(this) { sessions.values.any { it.sendMsgNum > 0 && it.recieveMsgNum == 0 } }

    private fun rows(): List<SessionWithUsers> = synchronized(this) {
        sessions.values
            .sortedWith(compareByDescending<Session> { it.isTop }.thenByDescending { it.updateTime })
            .map { SessionWithUsers(it.copy(), User(it.sessionUid)) }
    }

    private fun pager(query: () -> List<SessionWithUsers>): Flow<PagingData<SessionWithUsers>> =
        Pager(config) { source(query) }.flow

    private fun source(query: () -> List<SessionWithUsers>): PagingSource<Int, SessionWithUsers> =
        SessionPagingSource(query).also { sources.add(it) }

    private fun onChanged() {
        unreadAll.postValue(synchronized(this) { sessions.values.sumOf { it.unreadNum } })
        sources.toList().forEach {
            sources.remove(it)
            it.invalidate()
        }
    }

    /** Pages of [query]'s rows, keyed by offset. */
    private class SessionPagingSource(private val query: () -> List<SessionWithUsers>) :
        PagingSource<Int, SessionWithUsers>() {

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SessionWithUsers> {
            val all = query()
            val start = (params.key ?: 0).coerceIn(0, all.size)
            val end = (start + params.loadSize).coerceAtMost(all.size)
            return LoadResult.Page(
                data = all.subList(start, end),
                prevKey = if (start == 0) null else (start - params.loadSize).coerceAtLeast(0),
                nextKey = if (end >= all.size) null else end
            )
        }

        override fun getRefreshKey(state: PagingState<Int, SessionWithUsers>): Int? = null
    }
}
