package com.dorvarex.girgir.music.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorvarex.girgir.music.database.entity.MusicEntity

@Dao
interface MusicDao {
    /** The user's saved songs, the latest first. */
    @Query("SELECT * FROM music WHERE userId = :userId ORDER BY addTimestamp DESC")
    fun getAll(userId: Long): List<MusicEntity>

    @Query("DELETE FROM music WHERE userId = :userId AND musicId = :musicId")
    fun delete(userId: Long, musicId: String)

    /** Saving a song again replaces it. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: MusicEntity)
}
