package com.dorvarex.girgir.im.ui.chat.keyboard.topic

/**
 * One part of a topic template. [type]: 1 text, 2 audio, 3 picture, 4 video. [url] is the local
 * path (the text itself for type 1), [remote] the uploaded URL, [coverUrl] a video's uploaded cover;
 * [duration] is in seconds.
 */
class MediaItem(var type: Int = 0) {
    var url: String = ""
    var remote: String = ""
    var duration: Int = 0
    var width: Int = 0
    var height: Int = 0
    var coverUrl: String = ""
}
