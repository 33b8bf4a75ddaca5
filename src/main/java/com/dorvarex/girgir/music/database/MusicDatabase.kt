package com.dorvarex.girgir.music.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorvarex.girgir.music.database.dao.MusicDao
import com.dorvarex.girgir.music.database.entity.MusicEntity
import tv.athena.util.AppContext

/** The music module's database file, opened once for the app (again after it was closed). */
@Database(entities = [MusicEntity::class], version = 1, exportSchema = false)
abstract class MusicDatabase : RoomDatabase() {

    abstract fun musicDao(): MusicDao

    companion object {
        private const val NAME = "music.db"
        private var instance: MusicDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): MusicDatabase {
            val context = AppContext.getContext()
            instance?.let { if (opener === context) return it else it.close() }
            return Room.databaseBuilder(context, MusicDatabase::class.java, NAME)
                .allowMainThreadQueries()
                .build().also {
                    instance = it
                    opener = context
                }
        }

        /** The app context the open instance belongs to: a new app (process) opens the file anew. */
        private var opener: Any? = null
    }
}
