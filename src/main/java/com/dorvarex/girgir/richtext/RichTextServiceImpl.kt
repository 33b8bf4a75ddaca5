/*
 * Implements IRichTextService and registers it through @ServiceRegister. init() binds an SLog
 * logger factory and then sets up the rich-text parser's context holder with the application
 * context. showRichText passes an XML string and a TextView to RichTextRenderer, together with two
 * callbacks: one loads images through Glide, and the other forwards link clicks to the caller's
 * optional lambda.
 */
package com.dorvarex.girgir.richtext

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideApp
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.richtext.api.IRichTextService
import com.ixnezo.richtextparser.richtext.RichTextContextHolder
import com.ixnezo.richtextparser.richtext.RichTextRenderer
import com.ixnezo.richtextparser.richtext.api.IRichTextCallBack
import net.slog.ILoggerFactory
import net.slog.SLog
import net.slog.SLogBinder
import net.slog.impl.DefaultLoggerFactory
import tv.athena.annotation.ServiceRegister
import tv.athena.util.AppContext
import java.util.concurrent.TimeUnit

@ServiceRegister(serviceInterface = IRichTextService::class)
class RichTextServiceImpl : IRichTextService {

    @DebugLog
    override fun init() {
        initLogger()
        initRichTextParser()
    }

    @DebugLog
    private fun initRichTextParser() {
        RichTextContextHolder.instance.init(RichTextContextHolder.Config(AppContext.getContext()))
    }

    @DebugLog
    private fun initLogger() {
        // A single DefaultLoggerFactory is created per binder and returned on every lookup, and
        // each call to init() binds a new one.
        SLog.bind(object : SLogBinder {
            override fun getILoggerFactory(): ILoggerFactory {
                return loggerFactory
            }

            private val loggerFactory: DefaultLoggerFactory = DefaultLoggerFactory()
        })
    }

    override fun showRichText(
        context: Context,
        textView: TextView,
        xmlStr: String,
        onClickLink: ((String) -> Unit)?,
    ) {
        RichTextRenderer.instance.render(textView, xmlStr, object : IRichTextCallBack.IRichTextImageLoader {
            override fun loadImageUrl(url: String, desirW: Int, desirH: Int, timeoutMs: Int): Drawable? {
                // No url, or one that fails to load: null lets the node fall back to its own
                // resource (ResourceImageBuilder, the icon's iconResId).
                if (url.isEmpty()) return null
                // get() blocks the calling thread until Glide delivers the drawable or 10 seconds
                // pass.
                return try {
                    GlideApp.with(context).asDrawable().load(url).let {
                        // The image is resized only when both sizes are non-zero; for example,
                        // 0x40 loads at the image's own size.
                        if (desirW != 0 && desirH != 0) {
                            it.override(desirW, desirH)
                        }
                        it.submit()
                    }.get(10, TimeUnit.SECONDS)
                } catch (e: Exception) {
                    // Timeouts, interruptions and load errors all end here, so they are logged and
                    // the node's fallback is used.
                    SLog.info("RichTextServiceImpl", "loadImageUrl $url failed: $e")
                    null
                }
            }
        }, object : IRichTextCallBack.IClickLink {
            override fun onClickLink(url: String) {
                // When the caller passes no click lambda, clicked links are ignored.
                onClickLink?.invoke(url)
            }
        })
    }

}
