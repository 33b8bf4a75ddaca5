/*
 * One shared scan-completion listener for MediaScannerConnection that ignores every result it
 * gets.
 */
package com.dorvarex.girgir.jsmodule

import android.media.MediaScannerConnection
import android.net.Uri

internal object NO_OP_LISTENER : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
    }
}
