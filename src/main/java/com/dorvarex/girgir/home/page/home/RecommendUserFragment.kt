package com.dorvarex.girgir.home.page.home

/** Home tab page of the recommended users (the opposite gender). */
class RecommendUserFragment : UserListFragment(0) {
    companion object {
        fun getFragmentTag() = "RecommendUserFragment"
    }
}
