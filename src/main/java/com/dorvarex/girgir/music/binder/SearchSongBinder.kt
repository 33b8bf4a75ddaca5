/*
 * Binds one search result row. A tap on the row passes the song's url to the play service as a
 * preview. The favourite button talks to the music repository. Saving builds a MusicAddData with
 * the current uid, marks the item saved in place and redraws that row, so the label turns to saved
 * without a new search. Removing deletes by the id as a string and posts RemoveSongEvent through
 * Sly, with a SongInfo whose addTimestamp is 0 wrapped in a Song.
 */
package com.dorvarex.girgir.music.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.data.MusicAddData
import com.dorvarex.girgir.blinddate.music.data.Song
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.data.SongInfo
import com.dorvarex.girgir.music.data.event.RemoveSongEvent
import com.girgir.proto.nano.RoomPlayCenter.RoomMusicInfo
import com.jxenternet.honeylove.R
import net.multiadapter.lib.ItemViewBinder
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

/**
 * A song found by the search: a tap plays its preview; the button saves it to the user's songs, or,
 * when saved, removes it (RemoveSongEvent tells the pages).
 */
class SearchSongBinder : ItemViewBinder<RoomMusicInfo, SearchSongBinder.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.search_song_name)
        val singer: TextView = view.findViewById(R.id.search_song_singer)
        val favorite: TextView = view.findViewById(R.id.search_song_favorite)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.music_item_search_song, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomMusicInfo) {
        holder.name.text = item.name
        holder.singer.text = item.singer
        // The label reads favoriteStatus, which the search set from the saved songs; it is read
        // again on every bind.
        holder.favorite.setText(if (item.favoriteStatus) R.string.music_song_saved else R.string.music_song_save)
        holder.itemView.setOnClickListener {
            Axis.getService(IMusicPlayApi::class.java)?.playOnlineSong(item.url)
        }
        holder.favorite.setOnClickListener {
            // Without the repository service the tap does nothing.
            val repository = Axis.getService(IMusicRepositoryApi::class.java) ?: return@setOnClickListener
            // The proto id is numeric, and the repository keys songs by its string form; for
            // example, 1024 becomes "1024".
            val id = item.id.toString()
            if (item.favoriteStatus) {
                repository.removeMusic(id)
                Sly.postMessage(RemoveSongEvent(Song(SongInfo(id, item.name, item.singer, item.size, item.url, 0))))
            } else {
                repository.addSongs(listOf(MusicAddData(id, item.name, item.singer, item.size, item.url, AuthHelper.getUid())))
                item.favoriteStatus = true
                // The position is taken at tap time, so the redraw hits the row where the item
                // sits now.
                adapter.notifyItemChanged(holder.adapterPosition)
            }
        }
    }
}
