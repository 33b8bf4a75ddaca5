/*
 * Shows an eight-column grid of emoji read from the EmojiList.json asset and reports taps and the
 * delete icon to an IEmoticonsCallback. The layout is inflated once at construction, but each
 * attach to a window builds a new adapter from a fresh parse of the asset. parseEmojiList turns
 * the JSON into EmojiItem objects, and EmojiAdapter shows each one as a large centered TextView.
 * The callback is read on every click rather than captured, so it can be set before or after
 * attach.
 */
package com.dorvarex.girgir.commonresource.widget.emoji

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.util.FileUtil
import com.dorvarex.girgir.framework.widget.GridItemDecoration
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.jxenternet.honeylove.R
import org.json.JSONException
import org.json.JSONObject
import tv.athena.util.common.SizeUtils

class FunViewEmoticons @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setCallback is called; taps before that are dropped by the safe calls.
     */
    private var emotionViewCallback: IEmoticonsCallback? = null

    /**
     * Stops each re-attach from adding another GridItemDecoration to the same RecyclerView.
     */
    private var itemDecorationAdded = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_gir_emoji_container, this)
    }

    fun setCallback(emotionViewCallback: IEmoticonsCallback) {
        this.emotionViewCallback = emotionViewCallback
    }

    /**
     * Setup runs on every attach. Each time it reads the asset again and sets a new adapter; the
     * item decoration is added only once.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // isInEditMode is true in layout preview tools, so the asset read and adapter setup run
        // only in a real app.
        if (!isInEditMode) {
            setupViews()
        }
    }

    private fun setupViews() {
        val adapter = EmojiAdapter(context)

        findViewById<RecyclerView>(R.id.rv_emoji_list).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_emoji_list).layoutManager = GridLayoutManager(context, 8)
        adapter.setData(parseEmojiList(FileUtil.readAssetFile(context, "EmojiList.json")))

        // 5 dp converted to pixels for the current screen density.
        val spacing = SizeUtils.dp2px(5f)
        if (!itemDecorationAdded) {
            findViewById<RecyclerView>(R.id.rv_emoji_list).addItemDecoration(GridItemDecoration(spacing, 8))
            itemDecorationAdded = true
        }
        findViewById<ImageView>(R.id.iv_delete_emoji).setOnClickListener { emotionViewCallback?.onDelete() }
        findViewById<FrameLayout>(R.id.fl_container)?.setBackgroundColor(Color.parseColor("#F7F4F8"))
    }

    /**
     * Always returns a non-null list even though the type allows null. Only the JSONObject
     * constructor can throw JSONException here, because the opt calls return defaults, so
     * malformed JSON gives an empty list. Null entries in emoji_list are skipped, a missing name
     * becomes "" and a missing unicode becomes 0.
     */
    fun parseEmojiList(json: String?): MutableList<EmojiItem>? {
        val datas = mutableListOf<EmojiItem>()
        try {
            val jsonObject = JSONObject(json)
            val jsonArray = jsonObject.optJSONArray("emoji_list")
            if (jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.optJSONObject(i)
                    if (item != null) {
                        val emojiItem = EmojiItem()
                        emojiItem.setName(item.optString("name", ""))
                        emojiItem.setUnicode(item.optInt("unicode", 0))
                        datas.add(emojiItem)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return datas
    }

    /**
     * onSelect gets the text of the tapped emoji cell; onDelete fires from the delete icon.
     */
    interface IEmoticonsCallback {

        fun onSelect(emoji: String);

        fun onDelete();
    }

    /**
     * Declared inner so its view holders can reach the enclosing view's emotionViewCallback.
     */
    inner class EmojiAdapter(context: Context) : BaseRecycleAdapter<EmojiItem>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // Cells are plain TextViews built in code; the textSize of 30 is in sp.
            return EmojiViewHoler(TextView(context).apply {
                textSize = 30f
                setTextColor(Color.BLACK)
                gravity = Gravity.CENTER
            })
        }

        inner class EmojiViewHoler(itemView: View) : BaseViewHolder(itemView) {
            override fun initializeData(position: Int) {
                val emoji = data[position]
                (itemView as TextView).text = emoji.getUnicode()

                // The listener is set again on each bind, so it always refers to the item now at
                // this position.
                itemView.setOnClickListener { emoji?.let { item -> emotionViewCallback?.onSelect(item.getUnicode()) } }

            }
        }

    }

}
