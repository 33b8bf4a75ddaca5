/*
 * Lists the one-to-one live chat events: an invitation refused, cancelled or timed out on either
 * side, and the camera closed or opened by either party.
 */
package com.dorvarex.girgir.blinddate

enum class ChatLiveEvent {
    /**
     * 被拒绝接听邀请
     */
    REFUSE,

    /**
     * 取消邀请
     */
    CANCEL,

    /**
     * 主播未同意连线（超时）
     */
    TIMEOUT_CALLER,

    /**
     * 用户未同意连线（超时）
     */
    TIMEOUT_INVITEE,

    /**
     * 摄像头被关闭
     */
    CLOSE_CAMERA_OTHER,

    /**
     * 摄像头正常关闭
     */
    CLOSE_CAMERA_ME,
    /**
     * 摄像头被其他方打开
     */
    OPEN_CAMERA_OTHER,
    /**
     * 摄像头正常打开
     */
    OPEN_CAMERA_ME
}
