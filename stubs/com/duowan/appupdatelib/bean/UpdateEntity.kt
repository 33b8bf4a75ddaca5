// Stand-in for the duowan app-update SDK (com.duowan.appupdatelib): an available update, as the update server
// describes it.
package com.duowan.appupdatelib.bean

data class UpdateEntity(
    var versionName: String = "",
    var updateContent: String = "",
    var downloadUrl: String = "",
    var fileSize: Long = 0
)
