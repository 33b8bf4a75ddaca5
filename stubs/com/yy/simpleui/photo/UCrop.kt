// Stand-in for the YY simple-UI library's crop step (com.yy.simpleui.photo): the crop screen's options.
package com.yy.simpleui.photo

class UCrop {
    class Options {
        var maxScale = 10f
        var ratioX = 0f
        var ratioY = 0f
        var retake = true
        var left: String? = null
        var leftColor = 0
        var leftSize = 0
        var right: String? = null
        var rightColor = 0
        var rightSize = 0
        var bottomColor = 0

        fun setMaxScaleMultiplier(value: Float) { maxScale = value }
        fun withAspectRatio(x: Float, y: Float) { ratioX = x; ratioY = y }
        fun setRetakeEnable(enable: Boolean) { retake = enable }
        fun setLeftText(text: String) { left = text }
        fun setLeftTextColor(color: Int) { leftColor = color }
        fun setLeftTextSize(size: Int) { leftSize = size }
        fun setRightText(text: String) { right = text }
        fun setRightTextColor(color: Int) { rightColor = color }
        fun setRightTextSize(size: Int) { rightSize = size }
        fun setBottomBackGround(color: Int) { bottomColor = color }
    }
}
