/*
 * Writes the second element of dataArray, which must be a String, to child's absolute path; it
 * runs as a block taking a CoroutineScope.
 */
package com.dorvarex.girgir.jsmodule

import com.dorvarex.girgir.framework.util.saveToFile
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class SaveFileAction(private val dataArray: List<*>, private val child: File) : (CoroutineScope) -> Unit {
    override fun invoke(it: CoroutineScope) {
        (dataArray[1] as String).saveToFile(child.absolutePath)
    }

}
