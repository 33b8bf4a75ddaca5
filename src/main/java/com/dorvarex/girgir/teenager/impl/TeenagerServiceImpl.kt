package com.dorvarex.girgir.teenager.impl

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.dorvarex.girgir.teenager.api.TeenagerModeState
import com.jxenternet.honeylove.R
import tv.athena.auth.api.AuthHelper
import tv.athena.util.toast.ToastHelper

/**
 * Teenager mode is the youth mode the signed-in user saved on the server (UserRepository). The app has
 * no usage-time rule and no entry dialog, so the observed state never asks for control or the entry.
 */
class TeenagerServiceImpl : ITeenagerService {

    private val state = MutableLiveData(TeenagerModeState(control = false, showEntry = false))

    override fun isTeenagerMode(): Boolean = UserRepository.isYouthMode(AuthHelper.getUid())

    override fun observerTeenagerMode(owner: LifecycleOwner, observer: Observer<TeenagerModeState>) {
        state.observe(owner, observer)
    }

    override fun toControlTeenagerModePage(activity: Activity) {
        ToastHelper.show(R.string.teenager_in_teenager_mode_tips)
    }

    override fun getTeenagerModeEntryDialog(): IDialog? = null
}
