package com.dorvarex.girgir.framework.util

import android.content.res.Resources
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.util.Calendar

/** Small Kotlin helpers used across screens: visibility, dp sizes, null-safe booleans. */

fun View.gone() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.visible() = show()

fun View.visibility() = show()

fun View.hide() {
    visibility = View.INVISIBLE
}

fun invisible(view: View?) {
    view?.visibility = View.INVISIBLE
}

@JvmName("showView")
fun show(view: View?) {
    view?.visibility = View.VISIBLE
}

@JvmName("goneView")
fun gone(view: View?) {
    view?.visibility = View.GONE
}

fun Boolean?.isTrue(): Boolean = this == true

@JvmName("isTrueValue")
fun isTrue(value: Boolean?): Boolean = value == true

fun Boolean?.orFalse(): Boolean = this ?: false

fun Boolean?.toBoolean(): Boolean = this ?: false

val Boolean?.unboxBool: Boolean
    get() = this ?: false

fun dp(value: Int): Int = dpToPx(value)

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

val Int.dp: Int
    get() = dpToPx(this)

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)

fun Int.toPx(): Int = dpToPx(this)

/** Lets the links of a TextView's spans be clicked. */
fun TextView?.enableLinks() {
    this?.movementMethod = LinkMovementMethod.getInstance()
}

fun View.setBottomMargin(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.bottomMargin = margin
    layoutParams = params
}

fun View.setBottomMargin(margin: Float) = setBottomMargin(margin.toInt())

/** Query parameter of a URL string, or null. */
fun String?.getParam(key: String): String? =
    this?.let { runCatching { Uri.parse(it).getQueryParameter(key) }.getOrNull() }

/** Writes this text to the file at path, creating its folder; true on success. */
fun String.saveToFile(path: String): Boolean = runCatching {
    val file = File(path)
    file.parentFile?.mkdirs()
    file.writeText(this)
}.isSuccess

/** Full years since a birthday given in epoch milliseconds. */
fun getAge(birthday: Long): Int {
    if (birthday <= 0) return 0
    val birth = Calendar.getInstance().apply { timeInMillis = birthday }
    val now = Calendar.getInstance()
    var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
    if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
        (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
            now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
    ) age--
    return maxOf(age, 0)
}
