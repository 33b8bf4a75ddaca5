/*
 * Checks that replaceHostIfNeeded rewrites a url's host only after DomainManager has fetched a
 * replacement table over RPC, and that it returns a Pair of whether it rewrote plus the resulting
 * url. setUp registers the Robolectric application with the global holders, resets Backend and
 * starts the RPC service before any call. The test then seeds the replacements, triggers the
 * refresh and drains the main looper so the answer is in place before the asserts.
 */
package com.dorvarex.girgir.commonresource

import android.app.Application
import android.os.Looper
import com.dorvarex.girgir.commonresource.bean.domain.DomainManager
import com.dorvarex.girgir.commonresource.bean.domain.replaceHostIfNeeded
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.service.IRPCService
import com.yy.platform.baseservice.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/** Host replacement: the client domain names come from the backend over RPC, then urls are rewritten. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostReplacerTest {

    @Before
    fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        RuntimeInfo.sAppContext = app
        AppContextHolder.init(app)
        Backend.reset()
        // Started after the reset, so the service works against the emptied Backend; the non-null
        // assertion fails setup if Axis has no IRPCService.
        Axis.getService(IRPCService::class.java)!!.initService()
    }

    @Test
    fun mappedHostIsRewrittenOthersUnchanged() {
        val url = "https://m.service.example/v2/invite"
        // Before any refresh the table is empty, so even a host that will later be mapped comes
        // back unchanged with false.
        assertEquals("nothing loaded yet", Pair(false, url), replaceHostIfNeeded(url))

        Backend.addDomainReplacement("m.service.example", "m2.service.example")
        Backend.addDomainReplacement("same.example", "same.example")
        DomainManager.refreshClientDomainNames()
        // Idling the main looper runs the posted refresh result before the asserts read the table.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Pair(true, "https://m2.service.example/v2/invite"), replaceHostIfNeeded(url))
        // A host mapped to itself counts as no rewrite, so the flag stays false.
        assertEquals(Pair(false, "https://same.example/a"), replaceHostIfNeeded("https://same.example/a"))
        assertEquals(Pair(false, "https://other.example/a"), replaceHostIfNeeded("https://other.example/a"))
        // A mapped host under the ftp scheme is not rewritten.
        assertEquals(Pair(false, "ftp://m.service.example/a"), replaceHostIfNeeded("ftp://m.service.example/a"))
        assertEquals(Pair(false, null), replaceHostIfNeeded(null))
    }
}
