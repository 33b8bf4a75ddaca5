/*
 * Binds a list of image source strings into grid cells. Each bound cell loads its image through
 * GlideUtils. The last cell also shows a back image and a "view all" text once the list holds four
 * or more items.
 */
package com.dorvarex.girgir.profile.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.jxenternet.honeylove.R

class DynamicAdapter : BaseQuickAdapter<Any?, BaseViewHolder>(R.layout.profile_item_dyamic_layout) {
    public override fun convert(helper: BaseViewHolder, item: Any?) {
        // Items must be String or null; any other type makes this cast throw.
        convertItem(helper, item as String?)
    }

    companion object {
    }

    protected fun convertItem(helper: BaseViewHolder, s: String?) {
        if (s != null) {
            // Both overlay views are hidden first because holders are recycled. Without this, a
            // holder that last showed the final item would keep its overlay at another position.
            // For example, with 5 items only position 4 shows the overlay; with 3 items no
            // position does.
            helper.setVisible(R.id.iv_dynamic_back, false)
            helper.setVisible(R.id.tv_dynamic_all, false)
            GlideUtils.loadImage(helper.getView<ImageView>(R.id.iv_dynamic_image), s)
            // the last item shows the "view all" overlay once there are at least four items
            if (helper.layoutPosition == data.size - 1 && data.size >= 4) {
                helper.setVisible(R.id.iv_dynamic_back, true)
                helper.setVisible(R.id.tv_dynamic_all, true)
            }
        }
    }
}
