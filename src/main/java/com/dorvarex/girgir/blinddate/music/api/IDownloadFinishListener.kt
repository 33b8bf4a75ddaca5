/*
 * Subscriber told when a download of a url finishes; localPath may be null.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.framework.moduletransfer.ISubscribe

interface IDownloadFinishListener : ISubscribe {

    fun onComplete(url: String, localPath: String?, tag: String)
}
