/*
 * Stores the sticker type, id and path in a private SharedPreferences file. The preferences are
 * looked up again on each access. With no app context, reads return their defaults (RESET for the
 * type, 0 for the id) and writes are dropped.
 */
package com.dorvarex.girgir.videobeauty.settings

import android.content.Context
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.videobeauty.common.StickerType

/** The stored sticker choice of the local video. */
object BeautySettings {
    private const val NAME = "video_beauty_settings"

    private val prefs get() = AppContextHolder.getAppContext()?.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getStickerType(): Int = prefs?.getInt("sticker_type", StickerType.RESET) ?: StickerType.RESET

    fun setStickerType(type: Int) { prefs?.edit()?.putInt("sticker_type", type)?.apply() }

    fun getStickerId(): Int = prefs?.getInt("sticker_id", 0) ?: 0

    fun setStickerId(id: Int) { prefs?.edit()?.putInt("sticker_id", id)?.apply() }

    fun getStickerPath(): String = prefs?.getString("sticker_path", "") ?: ""

    fun setStickerPath(path: String) { prefs?.edit()?.putString("sticker_path", path)?.apply() }
}
