package com.dorvarex.girgir.framework.widget

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An icon set inline in text: the drawable, drawn at the bounds it was given, on the text's baseline. */
class DrawableIcon(drawable: Drawable) : ImageSpan(drawable, ALIGN_BASELINE)
