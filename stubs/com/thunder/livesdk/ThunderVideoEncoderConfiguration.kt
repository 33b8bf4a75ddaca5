// Stand-in for the Thunder RTC SDK: the video encoder setting (play type and publish mode).
package com.thunder.livesdk

data class ThunderVideoEncoderConfiguration(val playType: Int, val publishMode: Int)
