/*
 * Shows NoLivePermissionDialog with different JSON payloads and checks which texts and title
 * visibility it picks for each refusal code. Each call to show builds a fresh tracked
 * FragmentActivity, passes the JSON through setData before showing, and drains the main looper so
 * the dialog's view exists when it is read. setUp registers the Robolectric application with
 * RuntimeInfo, AppContextHolder and ResUtil before any dialog is built.
 */
package com.dorvarex.girgir.commonresource

import com.dorvarex.girgir.buildTracked
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.dialog.NoLivePermissionDialog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ResUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

/** The no-live-permission dialog: its texts follow the refusal code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NoLivePermissionDialogTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        RuntimeInfo.sAppContext = app
        AppContextHolder.init(app)
        ResUtil.init(app)
    }

    /**
     * setData runs before show so the layout is filled from the parsed code; the idle lets the
     * dialog's fragment transaction commit, without which requireView would throw.
     */
    private fun show(json: String): View {
        val activity = buildTracked(FragmentActivity::class.java).setup().get()
        val dialog = NoLivePermissionDialog().apply { setData(json) }
        dialog.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun textsPerCode() {
        // Code 222 puts the balance text in the content and leaves the title INVISIBLE rather than
        // GONE, so the title keeps its space in the layout.
        val balance = show("""{"code":222}""")
        assertEquals(app.getString(R.string.br_no_live_permission_dialog_balance_not_enough), balance.text(R.id.tv_content))
        assertEquals(View.INVISIBLE, balance.findViewById<View>(R.id.tv_title).visibility)

        // Code 104 swaps both the title and the confirm button text.
        val age = show("""{"code":104}""")
        assertEquals(app.getString(R.string.label_age_illegal), age.text(R.id.tv_title))
        assertEquals(app.getString(R.string.go_set_age), age.text(R.id.tv_confirm))

        // An empty payload still yields a dialog, falling back to the level-up title.
        val empty = show("")
        assertEquals(app.getString(R.string.level_up_dialog_title), empty.text(R.id.tv_title))
    }
}
