/*
 * A no-argument callback whose invoke asks linkComponent to refresh its confession bar; the home
 * service and lifecycle owner are only held.
 */
package com.duowan.voice.videochat.link

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.home.api.IHomeService

internal class LinkComponentInitConfessionGiftBarLambda2(
    private val service: IHomeService,
    private val linkComponent: LinkComponent,
    private val owner: LifecycleOwner
) : Function0<Unit> {
    override fun invoke() {
        linkComponent.refreshConfessionBar();
    }
}
