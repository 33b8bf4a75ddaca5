package com.dorvarex.girgir.personal.bean

/**
 * Server config (AppConfigKey.PERSON_TAB_CONFIG) of the "me" tab's web entries; an item without a jump URL is hidden.
 */
class PersonTabConfig {
    var taskCenterItem: JumpItem? = null
    var mallItem: JumpItem? = null
    var familyItem: JumpItem? = null
    var guildItem: JumpItem? = null
    var dashboardItem: JumpItem? = null

    class JumpItem {
        var jumpUrl: String = ""
    }
}
