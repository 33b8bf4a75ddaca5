/*
 * Backs a photo grid held in a mutable list shared with the caller, where an ADD entry may sit at
 * index 0 before the PHOTO entries. Each entry's type ordinal picks its view holder, and bound
 * rows pass add and photo taps to clickListener while the delete icon removes the entry in place.
 * addPhoto and removePhoto keep the list at about nine entries by dropping or restoring the
 * leading ADD slot, and drags reorder the list through onRowMoved before onRowClear rebinds every
 * row.
 */
package com.dorvarex.girgir.home.dynamic.publish

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.widget.ClickHelper as ClickUtils
import com.dorvarex.girgir.home.dynamic.publish.PhotoItemType.ADD
import com.dorvarex.girgir.home.dynamic.publish.PhotoItemType.PHOTO
import com.jxenternet.honeylove.R

import java.util.Collections

import tv.athena.util.FP
import tv.athena.util.view.onSingleClick

class PhotoWallAdapter(private val photoBeen: ArrayList<PhotoWallBeen>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        ItemMoveCallback.ItemTouchHelperContract {

    companion object

    var clickListener: OnClickListener? = null

    /**
     * Returns the photos alone: a leading ADD entry is skipped through a subList view backed by
     * the adapter's list, so later edits show through it, and an empty list yields a fresh empty
     * list.
     */
    val photos: List<PhotoWallBeen>
        get() {
            if (FP.isEmpty(photoBeen)) {
                return ArrayList()
            }

            return if (photoBeen.first().type == ADD) {
                photoBeen.subList(1, photoBeen.size)
            } else photoBeen
        }

    inner class AddViewHolder(val rowView: View) : RecyclerView.ViewHolder(rowView)
    inner class PhotoViewHolder(private var rowView: View) : RecyclerView.ViewHolder(rowView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_image) as ImageView
        val deleteView: ImageView = itemView.findViewById(R.id.iv_delete) as ImageView
    }

    interface OnClickListener {
        fun onAddBtnClick(position: Int)
        fun onPhotoBtnClick(position: Int)
        fun onPhotoMove()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ADD.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(2131427492, parent, false)
            return AddViewHolder(view)
        } else if (viewType == PHOTO.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(2131427497, parent, false)
            return PhotoViewHolder(view)
        }
        // Any view type other than the two ordinals falls back to the add layout.
        val view = LayoutInflater.from(parent.context).inflate(2131427492, parent, false)
        return AddViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ADD.ordinal -> {
                // The position is captured at bind time, and onRowClear rebinds every row after a
                // drag, so these callbacks then get the new positions.
                ClickUtils.click((holder as AddViewHolder).rowView) {
                    clickListener?.onAddBtnClick(position)
                }
            }
            PHOTO.ordinal -> {
                holder as PhotoViewHolder
                GlideUtils.load(holder.imageView, getPhoto(position).url, BooleanUtils.dp(80), BooleanUtils.dp(80))

                ClickUtils.click(holder.imageView) {
                    clickListener?.onPhotoBtnClick(position)
                }

                holder.deleteView.onSingleClick {
                    removePhoto(position)
                }
            }
        }
    }

    /**
     * When the insert makes ten entries, index 0 is dropped: for example, ADD plus eight photos
     * plus one new photo ends as nine photos with no ADD slot.
     */
    fun addPhoto(been: PhotoWallBeen, position: Int) {
        photoBeen.add(position, been)
        if (photoBeen.size == 10) {
            photoBeen.removeAt(0)
            notifyItemRemoved(0)
            notifyItemRangeChanged(0, 9)
        }

        notifyItemInserted(position)
        notifyItemRangeChanged(position, itemCount - position)
    }

    /**
     * Positions at or past the end are ignored. If exactly eight entries remain and the front is
     * not ADD, an ADD entry goes back at index 0, so nine photos minus one becomes ADD plus eight
     * photos.
     */
    fun removePhoto(position: Int) {
        if (position >= photoBeen.size) return
        photoBeen.removeAt(position)
        if (photoBeen.size == 8 && getPhoto(0).type != ADD) {
            addPhoto(PhotoWallBeen(ADD, null), 0)
        }
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount - position)
    }

    fun getPhoto(position: Int): PhotoWallBeen {
        return photoBeen[position]
    }

    override fun getItemCount(): Int {
        return photoBeen.size
    }

    override fun getItemViewType(position: Int): Int {
        return photoBeen[position].type.ordinal
    }

    /**
     * Moves one entry by swapping neighbours step by step: from 1 to 3 it swaps (1,2) and then
     * (2,3), which leaves the moved entry at 3 and shifts the ones between up by one.
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(photoBeen, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(photoBeen, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onRowSelected(myViewHolder: PhotoViewHolder) {
    }

    /**
     * Runs when a drag ends: the listener learns of the new order and every row is rebound.
     */
    override fun onRowClear(myViewHolder: PhotoViewHolder) {
        clickListener?.onPhotoMove()
        notifyDataSetChanged()
    }
}
