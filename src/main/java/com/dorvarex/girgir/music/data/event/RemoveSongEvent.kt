package com.dorvarex.girgir.music.data.event

import com.dorvarex.girgir.blinddate.music.data.Song

/** Sly message: the song was removed from the user's saved songs. */
data class RemoveSongEvent(val song: Song)
