/*
 * Declares VideoChatInfo, a class with no members or behavior.
 */
package com.duowan.voice.videochat

class VideoChatInfo
