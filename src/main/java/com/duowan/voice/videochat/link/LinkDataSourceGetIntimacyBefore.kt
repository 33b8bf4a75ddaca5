/*
 * Publishes the stored intimacy field to LiveData, with -1 shown as 0.
 */
package com.duowan.voice.videochat.link

private fun LinkDataSource.applyIntimacyBefore() {
    intimacyLiveData.setValue(if (intimacy != -1L) intimacy else 0L)
}
