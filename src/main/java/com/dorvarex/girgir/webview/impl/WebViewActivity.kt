/*
 * Loads the intent's URL in a WebView built in code, with JavaScript on and a JsApiBridge bound to
 * this activity. A main-frame navigation stays in the view only when its scheme, host and port
 * match the start URL. Any other goes to an ACTION_VIEW intent, and the view stays where it is.
 */
package com.dorvarex.girgir.webview.impl

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows one H5 page; links to the same origin open inside the same view, others open outside.
 */
class WebViewActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun start(context: Context, url: String?, title: String?) {
            // A null or empty url starts nothing.
            if (url.isNullOrEmpty()) return
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
            // A non-activity context has no task to join, so NEW_TASK is required.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        val startUri = intent.getStringExtra(EXTRA_URL)?.let { Uri.parse(it) }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning false lets subframes load without the origin check.
                if (!request.isForMainFrame) return false
                val uri = request.url
                // A link to another host, or to the same host with another scheme or port, leaves
                // the view. A URI without a host always leaves.
                if (startUri != null && uri.host != null && uri.scheme == startUri.scheme &&
                    uri.host == startUri.host && uri.port == startUri.port) return false
                try {
                    // If no app handles the link, the exception is swallowed and the link is
                    // dropped.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }
        }
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JsApiBridge(this, webView), JsApiBridge.NAME)
        setContentView(webView)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }
}
