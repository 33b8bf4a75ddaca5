package com.dorvarex.girgir.im.ui.chat

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.im.data.entity.Msg
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

internal class ChatFragmentConfirmVideoListener(
    private val fragment: ChatFragment,
    private val loadingView: View
) : (Msg) -> Unit {

    override fun invoke(msg: Msg) {
        // Reload runs before refresh; the loading view is then hidden in a coroutine in the
        // fragment's lifecycle scope.
        fragment.viewModel?.reload()
        fragment.viewModel?.refresh()
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            loadingView.visibility = View.GONE
        }
    }
}
