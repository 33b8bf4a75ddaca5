/*
 * A suspend function run in a coroutine that fetches the camera config only while cameraStatus is
 * still -1. If the status is still -1 after requestCameraConfig() and the link is in PRE, the chat
 * view gets PRE and -1 so it shows its default camera controls.
 */
package com.duowan.voice.videochat.link

import kotlinx.coroutines.CoroutineScope
import tv.athena.klog.api.KLog

internal class LinkComponentInitViewsLambda35(
    val linkComponent: LinkComponent
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // -1 means the camera config has not been obtained yet
        if (linkComponent.cameraStatus != -1L) {
            return;
        }
        linkComponent.requestCameraConfig()
        // Still -1 here means requestCameraConfig() did not set a status.
        if (linkComponent.cameraStatus == -1L) {
            KLog.i(LinkComponent.logTag(), "获取失败了，默认还是给女户展示关闭摄像头按钮")
            if (LinkStatus.PRE == linkComponent.linkStatusLiveData?.value) {
                linkComponent.chatView()?.updateCameraConfig(
                    LinkStatus.PRE,
                    linkComponent.cameraStatus
                )
            }
        }
    }
}
