package com.ixnezo.richtextparser.richtext.api

import android.graphics.drawable.Drawable

interface IRichTextCallBack {
    /** The app's image loader; it may block up to timeoutMs and returns null when it cannot load. */
    interface IRichTextImageLoader {
        fun loadImageUrl(url: String, desirW: Int, desirH: Int, timeoutMs: Int): Drawable?
    }

    /** Called with the url of a tapped link. */
    interface IClickLink {
        fun onClickLink(url: String)
    }
}
