/*
 * Handles confirmation in the delete-chat dialog: it casts the held row data to SessionWithUsers
 * and asks IMDataRepository to delete that row's session.
 */
package com.dorvarex.girgir.im.ui.session

import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers

class DeleteConfirmListener(
    private val data: DifferData
) : CommonDialog.Builder.OnConfirmListener {
    override fun onConfirm() {
        IMDataRepository.deleteSession((data as SessionWithUsers).session)
    }
}
