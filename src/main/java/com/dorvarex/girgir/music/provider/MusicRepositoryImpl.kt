/*
 * Stores the user's added songs in MusicDatabase, with each row tagged with the logged-in uid so
 * reads and deletes only reach that user's songs. Reads map entities back to MusicAddData, and
 * writes map MusicAddData to entities through the private toEntity extension.
 */
package com.dorvarex.girgir.music.provider

import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.data.MusicAddData
import com.dorvarex.girgir.music.database.MusicDatabase
import com.dorvarex.girgir.music.database.dao.MusicDao
import com.dorvarex.girgir.music.database.entity.MusicEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IMusicRepositoryApi::class)
class MusicRepositoryImpl : IMusicRepositoryApi {

    /**
     * Resolved from MusicDatabase.getInstance() on every access rather than held in a field.
     */
    private val dao: MusicDao
        get() = MusicDatabase.getInstance().musicDao()

    override suspend fun getSongList(): List<MusicAddData> {
        val list = mutableListOf<MusicAddData>()
        // Rows are filtered by the same getUid() value that toEntity writes as userId.
        dao.getAll(tv.athena.auth.api.AuthHelper.getUid()).forEach {
            list.add(MusicAddData(it.musicId, it.musicName, it.musicSinger,
                it.size,
                it.path,
                it.userId
            ).apply {
                // addTimestamp is not a constructor parameter, so it is set on the built object
                // afterwards.
                addTimestamp = it.addTimestamp
            })
        }
        return list
    }

    override fun removeMusic(songId: String) {
        dao.delete(tv.athena.auth.api.AuthHelper.getUid(), songId)
    }

    override fun addSongs(list: List<MusicAddData>) {
        // Runs in the background and returns before any row is written, so a getSongList call made
        // right after may not yet see the new songs.
        GlobalScope.launch {
            list.forEach {
                dao.insert(it.toEntity())
            }
        }
    }

    private fun MusicAddData.toEntity(): MusicEntity {
        return MusicEntity().also {
            it.musicId = musicId
            it.musicName = musicName
            it.musicSinger = musicSinger
            it.size = size
            it.path = path
            // Any addTimestamp on the incoming data is dropped; the row gets the time of
            // conversion instead.
            it.addTimestamp = System.currentTimeMillis()
            it.userId = tv.athena.auth.api.AuthHelper.getUid()
        }
    }
}
