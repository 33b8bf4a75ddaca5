package com.dorvarex.girgir.home.page.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.home.dynamic.publish.SpacesItemDecoration

/** One ad of the home bar: its picture and the uri a click opens. */
class HomeBarAdBean(val id: Int, val imageUrl: String, val jumpUrl: String)

/** The home bar's row of ad pictures; a click hands the ad to [setOnItemClick]'s action. */
class HomeBarAdAdapter : RecyclerView.Adapter<HomeBarAdAdapter.Holder>() {

    companion object {
        /** Spaces the ads apart. */
        fun setupRecyclerView(recyclerView: RecyclerView) {
            recyclerView.setHasFixedSize(true)
            recyclerView.addItemDecoration(SpacesItemDecoration(dpToPx(8)))
        }
    }

    private var ads: List<HomeBarAdBean> = emptyList()
    private var onItemClick: ((HomeBarAdBean) -> Unit)? = null

    fun setOnItemClick(action: (HomeBarAdBean) -> Unit) {
        onItemClick = action
    }

    fun setData(list: List<HomeBarAdBean>) {
        ads = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = ads.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(dpToPx(64), dpToPx(64))
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val ad = ads[position]
        GlideUtils.loadImage(holder.image, ad.imageUrl)
        holder.image.setOnClickListener { onItemClick?.invoke(ad) }
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
