package com.dorvarex.girgir.music.api

/** Music playing of the music pages: the room song and the online song preview. */
interface IMusicPlayApi {
    /** Stops the room song; keepPreview false also stops a preview that plays. */
    fun stopPlayingMusic(keepPreview: Boolean)

    /** Plays an online song (its url or file) as a preview. */
    fun playOnlineSong(url: String)

    fun stopPlayOnlineSong()
}
