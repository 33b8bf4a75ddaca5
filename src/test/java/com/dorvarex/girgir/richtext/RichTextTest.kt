/*
 * Renders one markup string through the rich text service into a TextView, then checks the result
 * span by span. The red text span must cover only "Hi", the space after it must stay uncoloured,
 * and both icon spans must carry a drawable with real width, including the icon whose url cannot
 * load.
 */
package com.dorvarex.girgir.richtext

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.richtext.api.IRichTextService
import com.ixnezo.richtextparser.richtext.RichTextSpans
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis

/** Rich text: coloured <text> spans and <icon> spans; an icon whose url is missing or fails shows its own resource. */
@RunWith(RobolectricTestRunner::class)
class RichTextTest {

    @Test
    fun textAndIconSpansRenderAndIconsWithoutALoadableUrlShowTheirResource() {
        val app = RuntimeEnvironment.getApplication()
        val service = Axis.getService(IRichTextService::class.java)!!
        // The service is initialised before showRichText, and every test here goes through this
        // same order.
        service.init()
        val view = TextView(app)
        // The markup holds three parts: a red text span, a plain space, and two icons. Only the
        // second icon carries a url, and that url points at nothing loadable, so its image has to
        // come from its iconResId.
        service.showRichText(app, view,
            "<text color=\"#FF0000\">Hi</text> <icon iconResId=\"@drawable/game_dice_1\"/>" +
                "<icon iconResId=\"@drawable/game_dice_2\" url=\"file%3A%2F%2F%2Fnowhere%2Ficon.png\"/>", null)
        // Each icon stands in the plain text as the placeholder "[icon]". Positions used below
        // follow from this: "Hi" is 0..2 and the space is 2..3.
        assertTrue(idleUntil { view.text.toString() == "Hi [icon][icon]" })
        val text = view.text as Spanned
        assertEquals(Color.RED, text.getSpans(0, 2, ForegroundColorSpan::class.java).single().foregroundColor)
        // The space lies outside the text tag, so no colour span may reach it.
        assertEquals(0, text.getSpans(2, 3, ForegroundColorSpan::class.java).size)
        val icons = text.getSpans(0, text.length, RichTextSpans.ImageSpan::class.java)
        assertEquals(2, icons.size)
        // A width above zero shows each icon has a drawable with bounds set, which for the second
        // icon can only be its resource.
        assertTrue(icons.all { it.drawable.bounds.width() > 0 })
    }
}
