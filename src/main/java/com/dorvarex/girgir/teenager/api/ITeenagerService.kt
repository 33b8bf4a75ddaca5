/*
 * Teenager-mode contract: a current check, an observable TeenagerModeState, a control page, and an
 * optional entry dialog, which TeenagerServiceImpl returns as null.
 */
package com.dorvarex.girgir.teenager.api

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.framework.platform.IDialog

/** Teenager mode. */
interface ITeenagerService {
    fun isTeenagerMode(): Boolean

    fun observerTeenagerMode(owner: LifecycleOwner, observer: Observer<TeenagerModeState>)

    fun toControlTeenagerModePage(activity: Activity)

    fun getTeenagerModeEntryDialog(): IDialog?
}
