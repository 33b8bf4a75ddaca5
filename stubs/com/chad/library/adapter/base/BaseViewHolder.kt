// Stand-in for BRVAH 2.x's com.chad.library.adapter.base.BaseViewHolder: the served BRVAH 3.0.14 holds it in the
// viewholder sub-package. Note 3.x setGone(id, isGone) is the inverse of 2.x setGone(id, visible).
package com.chad.library.adapter.base

typealias BaseViewHolder = com.chad.library.adapter.base.viewholder.BaseViewHolder
