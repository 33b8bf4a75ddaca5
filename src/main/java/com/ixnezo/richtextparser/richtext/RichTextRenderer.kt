/*
 * Parses rich-text XML into nodes with a pull parser. A stack mirrors the open elements: node
 * elements nest through createChildNode, text goes to the nearest open node, and finished
 * top-level nodes join the result. render then builds a SpannableStringBuilder from the nodes in a
 * main-thread coroutine and sets it on the TextView. It tracks one job per TextView, so a new
 * render cancels the old one.
 */
package com.ixnezo.richtextparser.richtext

import android.text.SpannableStringBuilder
import android.util.Log
import android.util.Xml
import android.widget.TextView
import com.ixnezo.richtextparser.richtext.RichTextRender.RichTextRenderParam
import com.ixnezo.richtextparser.richtext.annotation.RichTextNodeName
import com.ixnezo.richtextparser.richtext.api.IRichTextCallBack
import com.ixnezo.richtextparser.richtext.api.IRichTextNode
import com.ixnezo.richtextparser.richtext.node.BaseRichTextNode
import com.ixnezo.richtextparser.richtext.node.IconNode
import com.ixnezo.richtextparser.richtext.node.TextNode
import com.ixnezo.richtextparser.xml.xmlobjdecode.node.XmlObjectNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.util.WeakHashMap

/**
 * Parses rich-text XML (a sequence of node elements such as <text color="#FF0000">hi</text><icon url=".."/>, text
 * between them shown plain) and shows the rendered result in a TextView. Elements that are not nodes only pass
 * their children on.
 */
class RichTextRenderer private constructor() {

    /**
     * Keys come from each class's RichTextNodeName annotation. A listed class without the
     * annotation makes construction throw.
     */
    private val nodeTypes: Map<String, Class<out BaseRichTextNode>> =
        listOf(TextNode::class.java, IconNode::class.java)
            .associateBy { it.getAnnotation(RichTextNodeName::class.java)!!.name }

    /**
     * Weak keys stop this map from keeping a TextView alive.
     */
    private val jobs = WeakHashMap<TextView, Job>()

    /**
     * Needs a no-argument constructor. An unknown name gives null.
     */
    fun createNode(name: String): BaseRichTextNode? = nodeTypes[name]?.getDeclaredConstructor()?.newInstance()

    fun parse(xml: String): List<IRichTextNode> {
        val result = ArrayList<IRichTextNode>()
        val parser = Xml.newPullParser()
        // The wrapper gives a fragment with several top-level elements, or with bare text, a
        // single root.
        parser.setInput(StringReader("<richtext>$xml</richtext>"))
        // null entries are elements that are not nodes
        val stack = ArrayList<XmlObjectNode?>()
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    val parent = stack.lastOrNull()
                    // Inside a non-node element, parent is null, so a nested node is made by
                    // createNode and ends up at top level.
                    val node = if (parent != null) parent.createChildNode(parser.name) else createNode(parser.name)
                    node?.let { for (i in 0 until parser.attributeCount) it.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i)) }
                    stack.add(node)
                }
                XmlPullParser.TEXT -> {
                    // With no open node, non-empty text becomes a plain TextNode. This includes
                    // whitespace between top-level elements.
                    val node = stack.lastOrNull { it != null }
                    if (node != null) node.setText(parser.text)
                    else if (parser.text.isNotEmpty()) result.add(TextNode().apply { setText(parser.text) })
                }
                XmlPullParser.END_TAG -> {
                    // The stack holds one entry per open element, nulls included, so each end tag
                    // pops its own start.
                    val node = stack.removeAt(stack.lastIndex)
                    val parent = stack.lastOrNull()
                    // A node without a node parent becomes a result item if it is an
                    // IRichTextNode. Null entries are dropped.
                    if (node != null && parent != null) parent.addNode(node)
                    else if (node is IRichTextNode) result.add(node)
                }
            }
            event = parser.next()
        }
        return result
    }

    /**
     * Renders [xml] into [textView] (replacing a render still running for it). Malformed XML is shown as it is.
     */
    fun render(
        textView: TextView,
        xml: String,
        imageLoader: IRichTextCallBack.IRichTextImageLoader?,
        clickLink: IRichTextCallBack.IClickLink?
    ) {
        val nodes = try {
            parse(xml)
        } catch (e: Exception) {
            Log.e("RichTextRenderer", "[render] bad xml: $xml", e)
            // Bad XML returns before the job is touched, so an earlier render for this view keeps
            // running.
            textView.text = xml
            return
        }
        val param = RichTextRenderParam(imageLoader, clickLink)
        // Cancelling first keeps at most one tracked job per TextView.
        jobs.remove(textView)?.cancel()
        jobs[textView] = GlobalScope.launch(Dispatchers.Main) {
            val ssb = SpannableStringBuilder()
            for (node in nodes) {
                node.toSpannableString(textView, param)?.let { ssb.append(it) }
            }
            textView.text = ssb
            // The job removes its own entry once the text is set.
            jobs.remove(textView)
        }
    }

    companion object {
        val instance = RichTextRenderer()
    }
}
