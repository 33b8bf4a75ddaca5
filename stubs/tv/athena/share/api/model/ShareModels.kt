// Stand-in for the tv.athena share SDK models (tv.athena.share.api.model): what a share request carries.
package tv.athena.share.api.model

import android.graphics.Bitmap
import android.net.Uri
import java.io.File

open class ShareMedia

class ShareImageContent(val uris: List<Uri>) : ShareMedia()

class ShareTextContent(val text: String) : ShareMedia()

class ShareLinkContent(val uri: Uri) : ShareMedia() {
    var thumb: String? = null
    fun setThumbUri(uri: String) { thumb = uri }
}

class ShareMixContent(val text: String, val uri: Uri, val imageUri: Uri) : ShareMedia() {
    enum class MixMode { Uri }
    var mode: MixMode? = null
    fun section(mode: MixMode) { this.mode = mode }
}

class ShareSnapchatContent(val text: String, val url: String) : ShareMedia() {
    var cover: File? = null
    fun setCoverFile(file: File) { cover = file }
}

class ShareMediaContent(val title: String, val description: String, val media: ShareMedia) {
    var thumb: Bitmap? = null
    fun setThumbBitmap(bitmap: Bitmap) { thumb = bitmap }
}
