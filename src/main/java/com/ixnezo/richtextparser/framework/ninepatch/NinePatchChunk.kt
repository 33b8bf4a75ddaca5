/*
 * Turns a bitmap into a drawable in one of three ways. It prefers a chunk the bitmap already
 * carries, then builds one from the black pixels on the top row and left column, and otherwise
 * falls back to a plain BitmapDrawable. A built chunk is written in native byte order and paired
 * with the bitmap minus its 1px border.
 */
package com.ixnezo.richtextparser.framework.ninepatch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Builds a NinePatchDrawable from a raw ".9.png" bitmap, whose 1px border marks the stretchable areas in black
 * (top row: x divs, left column: y divs).
 */
object NinePatchChunk {
    private const val NO_COLOR = 0x00000001

    fun create9PatchDrawable(context: Context, bitmap: Bitmap, srcName: String): Drawable {
        // A bitmap that already carries a valid chunk is used as it is.
        bitmap.ninePatchChunk?.takeIf { NinePatch.isNinePatchChunk(it) }?.let {
            return NinePatchDrawable(context.resources, bitmap, it, Rect(), srcName)
        }
        // Below 3px there is no content inside the border.
        if (bitmap.width < 3 || bitmap.height < 3) return BitmapDrawable(context.resources, bitmap)
        val xDivs = divs(bitmap.width) { bitmap.getPixel(it, 0) }
        val yDivs = divs(bitmap.height) { bitmap.getPixel(0, it) }
        // With no marks on either line, the bitmap is shown whole, border included.
        if (xDivs.isEmpty() && yDivs.isEmpty()) return BitmapDrawable(context.resources, bitmap)
        val content = Bitmap.createBitmap(bitmap, 1, 1, bitmap.width - 2, bitmap.height - 2)
        content.density = bitmap.density
        val colors = (xDivs.size + 1) * (yDivs.size + 1)
        // The size is 32 header bytes plus one int for each div and each color.
        val buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size + yDivs.size + colors)).order(ByteOrder.nativeOrder())
        buffer.put(1.toByte()).put(xDivs.size.toByte()).put(yDivs.size.toByte()).put(colors.toByte())
        buffer.putInt(0).putInt(0)
        repeat(4) { buffer.putInt(0) } // padding left/right/top/bottom
        buffer.putInt(0)
        xDivs.forEach { buffer.putInt(it) }
        yDivs.forEach { buffer.putInt(it) }
        repeat(colors) { buffer.putInt(NO_COLOR) }
        return NinePatchDrawable(context.resources, content, buffer.array(), Rect(), srcName)
    }

    /** Start/end pairs (in the content's coordinates) of the black runs on one border line. */
    private fun divs(length: Int, pixel: (Int) -> Int): List<Int> {
        val result = ArrayList<Int>()
        var inRun = false
        // The corner pixels are skipped. For example, length 7 with black at 2 and 3 gives [1, 3]:
        // the run in content coordinates, with the end exclusive.
        for (i in 1 until length - 1) {
            val black = pixel(i) == Color.BLACK
            if (black != inRun) {
                result.add(i - 1)
                inRun = black
            }
        }
        // A run that reaches the last border pixel closes at the content width, length-2.
        if (inRun) result.add(length - 2)
        return result
    }
}
