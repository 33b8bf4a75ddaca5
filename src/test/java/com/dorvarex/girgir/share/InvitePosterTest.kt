/*
 * Drives the share service three ways and inspects what each leaves behind: the poster fragment
 * and its QR bitmap, the clipboard after a chat-app pick, and the last request recorded by
 * ShareManager. Every test starts an activity, hands the service a ShareData and a callback that
 * ignores every result, then waits with idleUntil for the outcome. The fragment tag, the order of
 * items in the chooser dialog and the recorded request list are the contracts between these tests
 * and the code under test.
 */
package com.dorvarex.girgir.share

import com.dorvarex.girgir.buildTracked
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.share.api.IShareService
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.api.ShowType
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.jxenternet.honeylove.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tv.athena.core.axis.Axis
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.ShareManager
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareImageContent

/** Invite poster: an image share opens the poster with the invite code and a QR code of the invite link; a link share copies its text. */
@RunWith(RobolectricTestRunner::class)
class InvitePosterTest {

    @Test
    fun anImageShareShowsThePosterWithTheInviteCodeAndItsQrCode() {
        val activity = buildTracked(FragmentActivity::class.java).setup().get()
        val link = "https://app.example/invite?invitedCode=AB12"
        // An image share with no image url, so the poster must be built from the link alone.
        val data = ShareData("Invite", null, link, description = null, schemeUri = null, showType = ShowType.IMAGE)
        Axis.getService(IShareService::class.java)!!.doShare(activity, data, null, object : OnResultCallBack<ShareProduct> {
            override fun onSuccess(result: ShareProduct) {}
            override fun onFail(code: Int, msg: String?) {}
            override fun onShare() {}
        })
        // A lambda rather than a value, because the fragment is only added after the share runs
        // and must be looked up again on each poll.
        val poster = { activity.supportFragmentManager.findFragmentByTag("ShareImageDialog") as? ShareImageDialog }
        assertTrue(idleUntil { poster()?.view != null })
        val view = poster()!!.requireView()
        // The label text is followed by the invitedCode query value of the link, AB12 here.
        assertEquals("邀请码：AB12", view.findViewById<TextView>(R.id.tv_invite_code).text.toString())

        // The QR image is read back pixel by pixel. getPixels fills one ARGB int per pixel, row
        // after row, and ZXing binarizes that into a matrix for QRCodeReader. The decoded text
        // must equal the whole link, query included.
        val qr: Bitmap = (view.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals(link, decoded.text)
    }

    @Test
    fun aLinkSharedToWhatsAppCopiesTheTitleAndTheLinkOnce() {
        // This test signs in first; the poster test does not.
        logInWithSmsCode("13300000075")
        val activity = buildTracked(FragmentActivity::class.java).setup().get()
        // The title ends in a space, and the expected clipboard text is the title and link joined
        // with nothing between them.
        val data = ShareData("Join me ", null, "https://app.example/u", description = null, schemeUri = null, showType = ShowType.LINK)
        Axis.getService(IShareService::class.java)!!.doShare(activity, data, null, object : OnResultCallBack<ShareProduct> {
            override fun onSuccess(result: ShareProduct) {}
            override fun onFail(code: Int, msg: String?) {}
            override fun onShare() {}
        })
        idleUntil(5)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, ShareProduct.WHATSAPP.ordinal, 0)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertTrue(idleUntil { clipboard.text != null })
        // The link must appear exactly once in the copied text.
        assertEquals("Join me https://app.example/u", clipboard.text.toString())
    }

    @Test
    fun anImageSharedToWhatsAppCarriesTheImage() {
        val activity = buildTracked(AeFragmentActivity::class.java).setup().get()
        // ShareManager.requests is read as a running list. Counting it first means only a request
        // added by this share satisfies the wait below.
        val before = ShareManager.requests.size
        val data = ShareData("Invite", "https://img.example/poster.png", "https://app.example/u", description = null, schemeUri = null, showType = ShowType.IMAGE)
        // shareRequest targets WhatsApp directly, so no chooser dialog is involved.
        Axis.getService(IShareService::class.java)!!.shareRequest(activity, ShareProduct.WHATSAPP, data, null, object : OnResultCallBack<ShareProduct> {
            override fun onSuccess(result: ShareProduct) {}
            override fun onFail(code: Int, msg: String?) {}
            override fun onShare() {}
        })
        assertTrue(idleUntil { ShareManager.requests.size > before })
        val image = ShareManager.requests.last().content.media as ShareImageContent
        // The image url, not the link, becomes the single uri of the shared image content.
        assertEquals(listOf(Uri.parse("https://img.example/poster.png")), image.uris)
    }
}
