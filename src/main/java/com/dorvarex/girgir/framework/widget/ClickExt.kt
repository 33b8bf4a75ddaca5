/*
 * Extension aliases of ClickHelper.setClickAction. Each one replaces the view's click listener
 * with a throttled one. bindClick also accepts a null view and then does nothing.
 */
package com.dorvarex.girgir.framework.widget

import android.view.View

/** View click extensions; all ignore repeated taps (see ClickHelper). */

fun View.clickWithTrigger(action: () -> Unit) = ClickHelper.setClickAction(this, action)

fun View.clickWithFilter(action: () -> Unit) = ClickHelper.setClickAction(this, action)

fun View.click(action: () -> Unit) = ClickHelper.setClickAction(this, action)

fun View.setOnClick(action: () -> Unit) = ClickHelper.setClickAction(this, action)

fun View.setOnClickAction(action: () -> Unit) = ClickHelper.setClickAction(this, action)

fun View.setClickListener(action: () -> Unit) = ClickHelper.setClickAction(this, action)

fun bindClick(view: View?, action: () -> Unit) = ClickHelper.setClickAction(view, action)
