/*
 * Gives rich-text nodes a reflection-driven way to read XML attributes into annotated public
 * fields and write them back as one XML element. setAttribute scans the class's public fields and,
 * for each whose RichTextAttributeName matches the attribute name ignoring case, decodes the value
 * with that annotation's coder and stores it. encode opens an element named by the class's
 * RichTextNodeName, writes one attribute per annotated non-null field through the same coder, then
 * calls encodeExtras so subclasses can add content inside the element.
 */
package com.ixnezo.richtextparser.richtext.node

import androidx.annotation.CallSuper
import com.ixnezo.richtextparser.richtext.annotation.RichTextAttributeName
import com.ixnezo.richtextparser.richtext.annotation.RichTextNodeName
import com.ixnezo.richtextparser.richtext.api.IRichTextNode
import com.ixnezo.richtextparser.xml.XmlWriter
import com.ixnezo.richtextparser.xml.xmlobjdecode.node.XmlObjectNode
import net.slog.SLog
import java.lang.reflect.Field

abstract class BaseRichTextNode : IRichTextNode {

    /**
     * 获取节点名称
     */
    fun getNodeName(): String {
        // Empty when the class carries no RichTextNodeName, and encode then writes nothing at all.
        return this::class.java.getAnnotation(RichTextNodeName::class.java)?.name ?: ""
    }

    @CallSuper
    override fun setAttribute(name: String, value: String) {
        try {
            // 遍历属性字段
            val fields = this::class.java.fields
            // Class.fields returns only public fields, inherited ones included, so a Kotlin
            // property is only seen here when it is exposed as a field, as the @JvmField markers
            // in the subclasses do.
            for (field in fields) {
                // Every matching field is set, so two fields annotated with the same name,
                // ignoring case, both receive the value.
                setFieldFromAttribute(field, name, value)
            }
        } catch (e: Exception) {
            SLog.error("RichTextNode", "[setAttribute]", e)
        }
    }

    /**
     * 子节点，默认不处理
     */
    override fun createChildNode(name: String): XmlObjectNode? {
        return null
    }

    /**
     * text的值，默认不处理
     */
    override fun setText(text: String) {
    }

    /**
     * 收到子节点对象，默认不处理
     */
    override fun addNode(obj: XmlObjectNode) {
    }

    /**
     * 解析Field字段值
     */
    private fun setFieldFromAttribute(field: Field, name: String, value: String) {
        try {
            val annotation = field.getAnnotation(RichTextAttributeName::class.java) ?: return
            if (annotation.name.equals(name, true)) {
                // A fresh coder is built per match through its no-argument constructor; a null
                // decode result leaves the field's previous value in place.
                val coder = annotation.coder.java.newInstance()
                val v = coder.attributeDecode(field.type.kotlin, value)
                if (v != null) {
                    field.set(this, v)
                }
            }
        } catch (e: Exception) {
            // Failures are caught per field, so one bad attribute is logged and the remaining
            // fields are still tried.
            SLog.error(
                "RichTextNode",
                "[parseAndSetField]",
                e
            )
        }
    }

    /**
     * 编码子节点内容，默认不处理
     */
    open fun encodeExtras(write: XmlWriter) {
    }

    @CallSuper
    override fun encode(write: XmlWriter) {
        val nodeName = getNodeName()
        if (nodeName.isNotEmpty()) {
            write.writeElement(nodeName) {
                try {
                    // 遍历属性字段
                    val fields = this@BaseRichTextNode::class.java.fields
                    for (field in fields) {
                        encodeField(this, field)
                    }
                } catch (e: Exception) {
                    SLog.error("RichTextNode", "[encode]", e)
                }
                // Runs inside the element after the attributes, so subclass output lands within
                // it; it runs even when attribute encoding threw.
                encodeExtras(this)
            }
        }
    }

    /**
     * 编码Field到XML
     */
    private fun encodeField(write: XmlWriter, field: Field) {
        try {
            val annotation = field.getAnnotation(RichTextAttributeName::class.java) ?: return
            // Null fields are skipped, so unset attributes are left out instead of being written
            // empty; the attribute name comes from the annotation, not from the field.
            field.get(this)?.let {
                val c = annotation.coder.java.newInstance()
                val v = c.attributeEncode(it)
                if (v != null) {
                    write.writeAttribute(annotation.name, v)
                }
            }
        } catch (e: Exception) {
            SLog.error(
                "RichTextNode",
                "[parseAndGetField]",
                e
            )
        }
    }
}
