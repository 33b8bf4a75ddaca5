/*
 * Treats a nullable Boolean as true only when it is exactly true.
 */
package com.duowan.voice.videochat.util

fun Boolean?.isTrue(): Boolean = this == true
