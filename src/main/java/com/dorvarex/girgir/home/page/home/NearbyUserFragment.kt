package com.dorvarex.girgir.home.page.home

/** Home tab page of the users in my city. */
class NearbyUserFragment : UserListFragment(1) {
    companion object {
        fun getFragmentTag() = "NearbyUserFragment"
    }
}
