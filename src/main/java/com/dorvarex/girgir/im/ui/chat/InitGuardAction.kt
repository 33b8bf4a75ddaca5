/*
 * Opens an InviteGuardDialog for the chat partner, prefilled with the current guard value, and
 * passes any update back through updateGuard. It does nothing while guardLiveData holds no value.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.ui.dialog.InviteGuardDialog

class InitGuardAction(
    private val fragment: ChatFragment
): () -> Unit {

    override fun invoke() {
        fragment.viewModel?.guardLiveData()?.value?.run {
            InviteGuardDialog().apply {
                targetUid = fragment.viewModel?.uid() ?: 0L
                guard = this@run
                onUpdate = { guard ->
                    fragment.viewModel?.updateGuard(guard)
                }
                show(fragment)
            }
        }
    }
}
