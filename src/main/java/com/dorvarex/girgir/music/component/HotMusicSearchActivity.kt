/*
 * A song search screen. Pressing the keyboard's search action hides the keyboard, starts a
 * spinning loader and observes the result of the view model's searchSongs. The result then shows
 * either the list or an empty-state icon and tip. In onCreate the activity subscribes to the Sly
 * bus, so a RemoveSongEvent clears the favorite flag on the matching row. onDestroy unsubscribes
 * and also stops online song playback through the IMusicPlayApi service.
 */
package com.dorvarex.girgir.music.component

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.RoomPlayCenter.RoomMusicInfo
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.KeyboardUtil
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil as ToastUtil2
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.binder.SearchSongBinder
import com.dorvarex.girgir.music.data.event.RemoveSongEvent
import com.dorvarex.girgir.music.viewmodel.SongSearchViewModel
import com.dorvarex.girgir.music.widget.addDivider
import com.jxenternet.honeylove.R
import kotlinx.android.synthetic.main.activity_search_hot_music.*
import net.multiadapter.lib.MultipleViewTypeAdapter
import net.multiadapter.lib.extension.LinearLayoutManagerWrapper
import net.slog.SLogger
import net.slog.SLoggerFactory
import tv.athena.annotation.MessageBinding

class HotMusicSearchActivity : BaseActivity() {

    private var adapter: MultipleViewTypeAdapter? = null
    private var viewModel: SongSearchViewModel? = null
    private var loadingAnimator: ObjectAnimator? = null
    private val logger: SLogger = SLoggerFactory.getLogger("HotMusicSearchActivity")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_hot_music)
        // This pairs with unSubscribe in onDestroy, and lets onRemoveSong receive RemoveSongEvent
        // messages.
        tv.athena.core.sly.Sly.subscribe(this)
        main_search_input.requestFocus()
        viewModel = ViewModelHelper.getViewModel(this, SongSearchViewModel::class.java)
        initSearchList()
        setupListeners()
        setupLoadingAnimator()
    }

    private fun initSearchList() {

        // There is a single binder, and showResults fills it with RoomMusicInfo items.
        adapter = MultipleViewTypeAdapter.Builder().setContext(this).addBinder(SearchSongBinder()).build()

        song_search_list?.layoutManager = LinearLayoutManagerWrapper(this, RecyclerView.VERTICAL, false)
        song_search_list?.adapter = adapter
        // The divider color is an opaque light grey, with alpha ff and each channel e5.
        song_search_list?.addDivider(dimen = AccountStateHelper.dimenToPx(R.dimen.px0_5dp), color = Color.parseColor("#ffe5e5e5"))

        search_back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
        search_cancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
    private fun setupLoadingAnimator() {
        // The loader turns 0 to 360 degrees every 3000 ms and repeats until it is cancelled in
        // hideLoading or onDestroy.
        loadingAnimator = ObjectAnimator.ofFloat(loading, "rotation", 0f, 360f).apply {
            duration = 3 * 1000L
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    private fun setupListeners() {
        main_search_input.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning false leaves the touch unconsumed, so the field's normal focus and
                // cursor handling still happens.
                return false
            }
        })
        main_search_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled here; any other action returns false so the
                // editor handles it as usual.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    val text = main_search_input.text.toString()
                    search(text)
                    return true
                }
                return false
            }

        })
        main_search_input.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    private fun showResults(list: List<RoomMusicInfo>) {
        // An empty result hides the list but does not clear the adapter's old items.
        if (list.isNotEmpty()) {
            showResultList()
            adapter?.setItems(list)
        } else {
            showEmptyState()
        }
    }

    private fun showEmptyState() {
        song_search_list?.visibility = View.GONE
        search_iv_music_empty_icon?.visibility = View.VISIBLE
        search_tv_music_empty_tip?.visibility = View.VISIBLE
    }

    private fun showResultList() {
        song_search_list?.visibility = View.VISIBLE
        search_iv_music_empty_icon?.visibility = View.GONE
        search_tv_music_empty_tip?.visibility = View.GONE
    }

    override fun showLoading() {
        loading.visibility = View.VISIBLE
        loadingAnimator?.start()
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
        loadingAnimator?.cancel()
    }

    private fun search(input: String) {
        // TextUtils.isEmpty checks only for zero length, so a query made only of spaces is still
        // searched.
        if(TextUtils.isEmpty(input)) {
            ToastUtil2.showToast(ResUtil.getString(R.string.music_room_search_keyword_is_empty))
            return
        }
        KeyboardUtil.hideKeyboard(main_search_input)
        showLoading()
        // Every search starts at 0 and attaches a new observer tied to this activity's lifecycle.
        // A null result hides the loader but leaves the previous results on screen.
        viewModel?.searchSongs(input, 0)?.observe(this, object : Observer<List<RoomMusicInfo>?> {
            override fun onChanged(t: List<RoomMusicInfo>?) {
                hideLoading()
                t?.let {
                    showResults(it)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The animator is cancelled before its reference is dropped, so an infinite animation is
        // not left running.
        loadingAnimator?.cancel()
        loadingAnimator = null
        tv.athena.core.sly.Sly.unSubscribe(this)
        // getService can return null; the safe call then skips stopping playback.
        tv.athena.core.axis.Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
    }

    @MessageBinding(scheduler = 0)
    fun onRemoveSong(msg: RemoveSongEvent) {
        // A value of -1 means no row matched.
        var index: Int = -1
        adapter?.getItems()?.let {
            for((i,item) in it.withIndex()) {
                // The item's id is turned into a String to compare with the event's id, and the
                // loop stops at the first match.
                if((item as? RoomMusicInfo)?.id?.toString() == msg.song.info.id) {
                    index = i
                    break
                }
            }
        }

        if(index >= 0) {
            (adapter?.getItem(index) as RoomMusicInfo)?.favoriteStatus = false
            adapter?.notifyDataSetChanged()
        }
        // The toast is shown whether or not a row matched.
        ToastUtil2.showToast(ResUtil.getString(R.string.music_room_search_removed_from_song_list))
    }

}
