// Part of the in-process stand-in for the app backend (see Backend.kt): the roomPlayCenter server's song
// search over a music catalogue that tests and tries fill through Backend.addMusic.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.RoomPlayCenter

internal object MusicServer : Backend.Server {
    private const val SERVER = "roomPlayCenter"
    private const val PAGE_SIZE = 20

    private val catalogue = ArrayList<RoomPlayCenter.RoomMusicInfo>()

    override fun register(backend: Backend) {
        backend.register(SERVER, "searchMusic", { RoomPlayCenter.SearchMusicReq() }) { req ->
            val keyword = req.keyword.trim()
            if (keyword.isEmpty() || req.page < 0) throw Backend.Refused(Backend.CODE_BAD_REQUEST, "empty keyword")
            RoomPlayCenter.SearchMusicResp().apply {
                musicInfos = catalogue
                    .filter { it.name.contains(keyword, true) || it.singer.contains(keyword, true) }
                    .drop(req.page * PAGE_SIZE).take(PAGE_SIZE)
                    .map { RoomPlayCenter.RoomMusicInfo.parseFrom(RoomPlayCenter.RoomMusicInfo.toByteArray(it)) }
                    .toTypedArray()
            }
        }
    }

    /** Adds a song to the catalogue (replacing one of the same id). */
    fun add(music: RoomPlayCenter.RoomMusicInfo) {
        catalogue.removeAll { it.id == music.id }
        catalogue.add(music)
    }

    fun clear() = catalogue.clear()
}
