package com.dorvarex.girgir.commonresource.bean

/**
 * Server config (AppConfigKey.INVITE_FRIENDS_TO_MAKE_MONEY) of the "invite friends" row.
 */
class InviteFriendsConfig {
    var showInviteFriendsButton: Boolean = false
    var inviteFriendsText: String = ""
    var inviteFriendsTips: String = ""
}
