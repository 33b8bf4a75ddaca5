package com.dorvarex.girgir.framework.widget

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** Draws [drawable] (at the bounds set on it) in place of the spanned text. */
class DrawableSpan(drawable: Drawable) : ImageSpan(drawable)
