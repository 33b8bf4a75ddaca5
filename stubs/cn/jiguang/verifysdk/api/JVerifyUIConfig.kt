// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk): the auth page's look. The stand-in shows
// no auth page, so the settings are only kept (attributes by name, plus the custom views).
package cn.jiguang.verifysdk.api

import android.view.View
import android.widget.Toast

/**
 * Builder setters record each setting under its name in an insertion-ordered map, where a
 * one-argument setter stores the bare value and a multi-argument one stores a list, so
 * setAppPrivacyOne("Terms", null) keeps ["Terms", null]; setting a name again replaces its value
 * but keeps its first position, while addCustomView appends every call. build() copies both
 * collections, so later builder calls leave built configs unchanged.
 */
class JVerifyUIConfig private constructor(
    val attributes: Map<String, Any?>,
    val customViews: List<Triple<View, Boolean, JVerifyUIClickCallback?>>
) {
    class Builder {
        private val attributes = LinkedHashMap<String, Any?>()
        private val customViews = ArrayList<Triple<View, Boolean, JVerifyUIClickCallback?>>()

        private fun set(name: String, vararg values: Any?) = apply {
            attributes[name] = if (values.size == 1) values[0] else values.toList()
        }

        fun setAuthBGImgPath(path: String) = set("authBGImgPath", path)
        fun setNavHidden(hidden: Boolean) = set("navHidden", hidden)
        fun setNavColor(color: Int) = set("navColor", color)
        fun setNavTextColor(color: Int) = set("navTextColor", color)
        fun setNavReturnImgPath(path: String) = set("navReturnImgPath", path)
        fun setNavTransparent(transparent: Boolean) = set("navTransparent", transparent)
        fun setLogoImgPath(path: String) = set("logoImgPath", path)
        fun setLogoWidth(dp: Int) = set("logoWidth", dp)
        fun setLogoHeight(dp: Int) = set("logoHeight", dp)
        fun setLogoOffsetY(dp: Int) = set("logoOffsetY", dp)
        fun setLogoHidden(hidden: Boolean) = set("logoHidden", hidden)
        fun setNumberColor(color: Int) = set("numberColor", color)
        fun setNumberSize(sp: Number) = set("numberSize", sp)
        fun setNumberTextBold(bold: Boolean) = set("numberTextBold", bold)
        fun setNumFieldOffsetY(dp: Int) = set("numFieldOffsetY", dp)
        fun setLogBtnText(text: String) = set("logBtnText", text)
        fun setLogBtnTextSize(sp: Int) = set("logBtnTextSize", sp)
        fun setLogBtnTextBold(bold: Boolean) = set("logBtnTextBold", bold)
        fun setLogBtnTextColor(color: Int) = set("logBtnTextColor", color)
        fun setLogBtnHeight(dp: Int) = set("logBtnHeight", dp)
        fun setLogBtnWidth(dp: Int) = set("logBtnWidth", dp)
        fun setLogBtnImgPath(path: String) = set("logBtnImgPath", path)
        fun setLogBtnOffsetY(dp: Int) = set("logBtnOffsetY", dp)
        fun setSloganTextColor(color: Int) = set("sloganTextColor", color)
        fun setSloganTextSize(sp: Int) = set("sloganTextSize", sp)
        fun setSloganOffsetY(dp: Int) = set("sloganOffsetY", dp)
        fun setAppPrivacyOne(name: String, url: String?) = set("appPrivacyOne", name, url)
        fun setAppPrivacyTwo(name: String, url: String?) = set("appPrivacyTwo", name, url)
        fun setAppPrivacyColor(baseColor: Int, linkColor: Int) = set("appPrivacyColor", baseColor, linkColor)
        fun setPrivacyWithBookTitleMark(mark: Boolean) = set("privacyWithBookTitleMark", mark)
        fun setUncheckedImgPath(path: String) = set("uncheckedImgPath", path)
        fun setCheckedImgPath(path: String) = set("checkedImgPath", path)
        fun setPrivacyTextSize(sp: Int) = set("privacyTextSize", sp)
        fun setPrivacyState(checked: Boolean) = set("privacyState", checked)
        fun setPrivacyCheckboxHidden(hidden: Boolean) = set("privacyCheckboxHidden", hidden)
        fun setPrivacyCheckboxSize(dp: Int) = set("privacyCheckboxSize", dp)
        fun setPrivacyOffsetY(dp: Int) = set("privacyOffsetY", dp)
        fun setPrivacyTextCenterGravity(center: Boolean) = set("privacyTextCenterGravity", center)
        fun setPrivacyText(start: String, and1: String, and2: String, end: String) =
            set("privacyText", start, and1, and2, end)
        fun enableHintToast(enable: Boolean, toast: Toast?) = set("hintToast", enable, toast)
        fun setDialogTheme(width: Int, height: Int, offsetX: Int, offsetY: Int, isBottom: Boolean) =
            set("dialogTheme", width, height, offsetX, offsetY, isBottom)

        fun addCustomView(view: View, finishFlag: Boolean, callback: JVerifyUIClickCallback?) = apply {
            customViews.add(Triple(view, finishFlag, callback))
        }

        fun build() = JVerifyUIConfig(LinkedHashMap(attributes), ArrayList(customViews))
    }
}
