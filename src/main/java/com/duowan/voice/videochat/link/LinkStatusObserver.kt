/*
 * Drives the chat screen from LinkStatus changes, and every status is first pushed to the chat
 * view. PRE shows the pre-link UI and starts its timer. LIVING marks the chat active, updates the
 * camera config, starts observing link data, hides the loading dialog, resets state and refreshes
 * the camera, mic and speaker display. END hides the loading dialog, resets state and, only while
 * still connected, decides whether to offer a report before showing the end view.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.facemonitor.IFaceMonitorDS
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.profile.api.IUserService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

internal class LinkStatusObserver(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : Observer<LinkStatus> {
    override fun onChanged(value: LinkStatus) {
        handleLinkStatus(value)
    }

    private fun handleLinkStatus(linkStatus: LinkStatus) {
        KLog.i(
            LinkComponent.TAG,
            "linkStatus update $linkStatus"
        )
        component.getChatView()?.updateLinkStatus(linkStatus)
        // Statuses other than PRE, LIVING and END only update the chat view.
        when (linkStatus) {
            LinkStatus.PRE -> {
                component.showPreLink()
                component.startPreLinkTimer()
            }
            LinkStatus.LIVING -> {
                component.setInChatState(true)
                component.getChatView()
                    ?.updateCameraConfig(linkStatus, component.getCameraConfig())
                component.observeLinkData(activity)
                DialogHelper.hideLoadingDialog(activity)
                component.resetState()
                component.getChatView()?.updateCameraStatus(
                    AccountStateHelper.isTrue(component.getCameraStatus()?.value),
                    AccountStateHelper.isTrue(component.getMicStatus()?.value),
                    AccountStateHelper.isTrue(component.getSpeakerStatus()?.value),
                    linkStatus
                )
            }
            LinkStatus.END -> {
                DialogHelper.hideLoadingDialog(activity)
                component.resetState()
                KLog.i(
                    LinkComponent.TAG,
                    "linkStatus update isConnected ${component.isConnected()}"
                )
                // When isConnected is false the end view and report decision are skipped, so END
                // then only resets state.
                if (component.isConnected()) {
                    val userService = Axis.getService(
                        IUserService::class.java
                    )
                    val isMale =
                        AccountStateHelper.isTrue(userService?.currentIsMale())

                    // triggerReport can be true only for a male current user with face monitoring
                    // enabled; in every other case it is false.
                    val triggerReport = if (isMale
                        && component.isFaceMonitorEnabled()
                    ) {
                        val faceMonitorDS =
                            DataSourceManager.getDataSource(
                                IFaceMonitorDS::class.java
                            )
                        // A report already triggered in the face monitor data source settles the
                        // decision; a missing data source counts as not triggered.
                        var triggerReport = faceMonitorDS?.hasTriggerReport() ?: false
                        if (!triggerReport) {
                            // A report is also triggered when endLinkType is 2, shortDurationFlag
                            // is null or not 1, and the face monitor says a too-short duration
                            // should be reported. Example: endLinkType 2, flag 0 and
                            // getShouldReportDurationTooShort true give true, while the same
                            // inputs with flag 1 give false.
                            if (component.endLinkType == 2) {
                                val shortDurationFlag = component.shortDurationFlag
                                if (shortDurationFlag == null || shortDurationFlag.toInt() != 1) {
                                    val faceMonitor =
                                        DataSourceManager.getDataSource(
                                            IFaceMonitorDS::class.java
                                        )
                                    if (AccountStateHelper.isTrue(faceMonitor?.getShouldReportDurationTooShort())) {
                                        KLog.i(
                                            LinkComponent.TAG,
                                            "对面女户没有触发露脸提示，但女户xx秒内主动挂断"
                                        )
                                        triggerReport = true
                                    }
                                }
                            }
                        }
                        triggerReport
                    } else {
                        false
                    }
                    KLog.i(
                        LinkComponent.TAG,
                        "showChatEndView endLinkType = ${component.endLinkType}, " +
                                "triggerReport $triggerReport connectId:${component.connectId}"
                    )
                    component.getChatView()?.showChatEndView(
                        component.endLinkType,
                        triggerReport,
                        component.connectId
                    )
                    // finishChat is called after the end view only for endLinkType 1 or 4; other
                    // types stop once the end view is shown.
                    if (component.endLinkType == 1 || component.endLinkType == 4) {
                        component.finishChat()
                    }
                }
            }
            else -> {

            }
        }
    }
}
