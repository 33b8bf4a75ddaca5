/*
 * Opens WebViewActivity on a blank page, takes the JsApiBridge registered on its WebView, and
 * calls bridge modules directly the way page script would. Both tests first wait until the log
 * shows the feedback web view launch task finished, and only then build the page. The photo test
 * follows a camera request to its started activity, feeds a result back and parses the JavaScript
 * the bridge evaluates. The file test checks that a relative path leading out of the files folder
 * is refused while a plain name is written.
 */
package com.dorvarex.girgir.webview

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebView
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.launchtasks.tasks.FeedbackWebViewLaunchTask
import com.dorvarex.girgir.webview.impl.JsApiBridge
import com.dorvarex.girgir.webview.impl.WebViewActivity
import android.provider.MediaStore
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The JS bridge's "photo" module: the camera branch takes a photo (and starts nothing else), whose path comes back to the page's callback. */
@RunWith(RobolectricTestRunner::class)
class JsPhotoTest {

    @Test
    fun aPhotoTakenWithTheCameraComesBackToThePage() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(idleUntil { ShadowLog.getLogs().any { it.msg == "async project ${FeedbackWebViewLaunchTask.TASK_NAME} finished." } })
        // Camera permission is granted in advance so the camera branch can start its capture
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = buildTracked(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("url", "about:blank")).setup().get()
        val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val bridge = shadowOf(webView).getJavascriptInterface(JsApiBridge.NAME) as JsApiBridge

        // The call only reports acceptance, code 0. Type 2 is the camera branch, per the class
        // comment, and the photo itself arrives later through the onPhoto callback.
        assertEquals(0, JSONObject(bridge.invoke("photo", "choosePhoto", "{\"type\":2}", "onPhoto")).getInt("code"))
        idleUntil(3)
        val capture = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // A second null read proves the camera capture was the only activity started for a result.
        assertNull(shadowOf(page).nextStartedActivityForResult)

        val shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The 8×8 bitmap stands in for the camera's thumbnail, returned under the "data" extra
        // with RESULT_OK.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("data", shot))
        idleUntil(3)
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The callback argument is a JSON string whose content is itself JSON. For example,
        // window['onPhoto']("{\"code\":0,\"msg\":\"/x.jpg\"}") is cut between the first "(" and
        // the last ")", wrapped as {"a": ...}, read back with getString and parsed again.
        val answer = JSONObject(JSONObject("{\"a\":" + js.substringAfter("(").substringBeforeLast(")") + "}").getString("a"))
        assertEquals("window['onPhoto']", js.substringBefore("("))
        assertEquals(0, answer.getInt("code"))
        // msg holds the saved photo's path, and that file must be non-empty.
        assertTrue(File(answer.getString("msg")).length() > 0)
    }

    @Test
    fun saveFileWritesOnlyInsideTheAppFilesFolder() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(idleUntil { ShadowLog.getLogs().any { it.msg == "async project ${FeedbackWebViewLaunchTask.TASK_NAME} finished." } })
        val page = buildTracked(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("url", "about:blank")).setup().get()
        val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val bridge = shadowOf(webView).getJavascriptInterface(JsApiBridge.NAME) as JsApiBridge
        // Expected writes land in the external files folder, or in the internal one when none
        // exists.
        val base = page.getExternalFilesDir(null) ?: page.filesDir

        // The arguments are a JSON array of a relative path and the content. "../outside.txt"
        // would resolve one level above the files folder.
        val outside = JSONObject(bridge.invoke("file", "saveFile", JSONArray(listOf("../outside.txt", "x")).toString(), null))
        val inside = JSONObject(bridge.invoke("file", "saveFile", JSONArray(listOf("inside.txt", "x")).toString(), null))
        assertEquals(0, inside.getInt("code"))
        assertTrue(idleUntil { File(base, "inside.txt").length() > 0 })
        assertEquals(-1, outside.getInt("code"))
        // The outside file is checked only after the wait for the inside one, in the parent of the
        // files folder where "../" would have put it.
        assertFalse(File(base.parentFile, "outside.txt").exists())
    }
}
