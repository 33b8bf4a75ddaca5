/*
 * Sends one searchMusic request per call and returns a fresh LiveData that gets a single value.
 * That value is the found songs with favoriteStatus set from the repository's saved ids, or null
 * on failure. The marking runs in viewModelScope, so it does not run once the ViewModel is
 * cleared.
 */
package com.dorvarex.girgir.music.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.RoomPlayCenter
import kotlinx.coroutines.launch
import net.slog.SLoggerFactory
import tv.athena.core.axis.Axis
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** Searches the music catalogue (roomPlayCenter.searchMusic); the songs the user saved come marked as favourites. */
class SongSearchViewModel : ViewModel() {

    private val logger = SLoggerFactory.getLogger("SongSearchViewModel")

    /** One answer per call: the songs found, or null when the search failed. */
    fun searchSongs(keyword: String, page: Int): LiveData<List<RoomPlayCenter.RoomMusicInfo>?> {
        // A new LiveData per call, so an observer of an earlier page or keyword gets no later
        // answer.
        val result = MutableLiveData<List<RoomPlayCenter.RoomMusicInfo>?>()
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "roomPlayCenter"
            functionName = "searchMusic"
            reqParam = RoomPlayCenter.SearchMusicReq().apply {
                this.keyword = keyword
                this.page = page
            }
        }, object : ProtocolService.CallBack<RoomPlayCenter.SearchMusicResp> {
            override fun get() = RoomPlayCenter.SearchMusicResp()

            override fun onMessageSuccess(response: MessageResponse<RoomPlayCenter.SearchMusicResp>) {
                // The array is copied into a list; the marking and the posted value share the same
                // items.
                val songs = response.message.musicInfos.toList()
                viewModelScope.launch {
                    val saved = Axis.getService(IMusicRepositoryApi::class.java)?.getSongList().orEmpty().map { it.musicId }.toSet()
                    // Ids compare as strings; for example, id 1024 counts as saved when "1024" is
                    // among the musicIds. SearchSongBinder's button label reads this flag.
                    songs.forEach { it.favoriteStatus = it.id.toString() in saved }
                    result.value = songs
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                logger.error("searchSongs $keyword failed ${errorCode.code}", ex)
                // postValue can be called from any thread. null tells the observer the search
                // failed, which differs from an empty list for no songs found.
                result.postValue(null)
            }
        })
        return result
    }
}
