package com.dorvarex.girgir.home.page.home

/** Home tab page of the users registered in the last 7 days. */
class NewUserFragment : UserListFragment(2) {
    companion object {
        fun getFragmentTag() = "NewUserFragment"
    }
}
