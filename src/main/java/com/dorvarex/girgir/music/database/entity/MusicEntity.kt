/*
 * One saved song of one user. userId and musicId together form the key, so a song is stored once
 * per user.
 */
package com.dorvarex.girgir.music.database.entity

import androidx.room.Entity

/** A saved song of one user. */
@Entity(tableName = "music", primaryKeys = ["userId", "musicId"])
class MusicEntity {
    var musicId: String = ""
    var musicName: String = ""
    var musicSinger: String = ""
    var size: Long = 0
    var path: String = ""
    var addTimestamp: Long = 0
    var userId: Long = 0
}
