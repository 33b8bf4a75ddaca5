package com.dorvarex.girgir

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.girgir.proto.nano.GirgirUser
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.ConfigServer
import com.yy.platform.loginlite.AuthCore
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tv.athena.auth.api.AuthHelper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start, not a test: launches the app as a launcher tap does (Application from the manifest, then the
 * MAIN/LAUNCHER activity), follows every activity it starts, and for each screen prints the activity, its
 * fragments and visible texts and saves a PNG under target/screens/. Run: see README ("Start"); with
 * -Dstart.phone=... it starts logged in, with -Dstart.config='{"key":value,...}' the config server holds that config.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        System.getProperty("start.config")?.let { json -> JSONObject(json).let { o -> o.keys().forEach { ConfigServer.put(it, o.get(it).toString()) } } }
        // The network state a device broadcasts (sticky) to the receiver that the app's start registered.
        @Suppress("DEPRECATION") app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        System.getProperty("start.phone")?.let { logIn(it) }
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        var intent: Intent? = launch.setClassName(app, info.name)
        val dir = File("target/screens").apply { mkdirs() }
        var n = 0
        while (intent != null && n < MAX_SCREENS) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            settle(activity)
            n++
            println("== Screen $n: ${cls.name}${if (activity.isFinishing) " (finished)" else ""}")
            (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach {
                println("   fragment: ${it.javaClass.name}${if (it.isVisible) "" else " (hidden)"}")
            }
            val root = activity.window.decorView
            texts(root).forEach { println("   text: $it") }
            if (!activity.isFinishing) save(root, File(dir, "$n-${cls.simpleName}.png"))
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    /**
     * For a logged-in start (-Dstart.phone=...): puts the phone's user and a few others in the backend replacement,
     * then agrees to privacy and logs in with the SMS code as the login page does, before the launcher tap.
     */
    private fun logIn(phone: String) {
        fun user(uid: Long, name: String, gender: Int, city: String) = GirgirUser.UserInfo().apply {
            this.uid = uid; nickName = name; this.gender = gender; this.city = city; createTime = System.currentTimeMillis()
        }
        Backend.addUser(user(AuthCore.uidOf(phone), "Me", 1, "Shanghai"))
        Backend.addUser(user(5001L, "Alice", 0, "Shanghai"))
        Backend.addUser(user(5002L, "Carol", 0, "Beijing"))
        Backend.addUser(user(5003L, "Bob", 1, "Shanghai"))
        logInWithSmsCode(phone)
        println("Logged in as uid ${AuthHelper.getUid()}")
    }

    /** Lets the screen's main-thread and background work run (real time too) until it moves on or settles. */
    private fun settle(activity: Activity) {
        val main = shadowOf(Looper.getMainLooper())
        for (i in 0 until SETTLE_STEPS) {
            main.idleFor(STEP_MS, TimeUnit.MILLISECONDS)
            if (activity.isFinishing || shadowOf(activity).peekNextStartedActivity() != null) break
            Thread.sleep(STEP_MS)
        }
        main.idle()
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun save(root: View, file: File) {
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved: ${file.path}")
    }

    private companion object {
        const val MAX_SCREENS = 6
        const val SETTLE_STEPS = 80
        const val STEP_MS = 100L
    }
}
