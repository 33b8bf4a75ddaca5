/*
 * Publishes the given intimacy to LiveData, showing -1 as 0.
 */
package com.duowan.voice.videochat.link

import kotlin.jvm.internal.Ref

private fun LinkDataSource.applyIntimacy(intimacyValue: Ref.LongRef) {
    intimacyLiveData.setValue(if (intimacyValue.element != -1L) intimacyValue.element else 0L)
}
