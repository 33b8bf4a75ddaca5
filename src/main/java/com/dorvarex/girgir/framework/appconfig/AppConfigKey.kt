/*
 * Names the keys of the server config as string constants, so callers look values up by one shared
 * spelling; each value matches its constant name in lower case.
 */
package com.dorvarex.girgir.framework.appconfig

/** Keys of the server-sent app config read through AppConfigV2. */
object AppConfigKey {
    const val PERMISSION_LEGAL_SWITCH = "permission_legal_switch"
    const val RECHARGE_CONFIG = "recharge_config"
    const val CHARGE_USER_H5 = "charge_user_h5"
    const val IM_PAY_CHARGE_PRODUCT_INFO = "im_pay_charge_product_info"
    const val PRIVILEGE_UNLOCK_CONFIG = "privilege_unlock_config"
    const val INTIMACY = "intimacy"
    const val INTIMACY_LIST_CONFIG = "intimacy_list_config"
    const val FLIPPED_CHAT_OPEN = "flipped_chat_open"
    const val SHOW_USER_CARD = "show_user_card"
    const val IM_FEMALE_FIRST_SEND_MSG_TYPE_LIMIT = "im_female_first_send_msg_type_limit"
    const val VIP_PRIVILEGE_SWITCH = "vip_privilege_switch"
    /**
     * The value must stay exactly equal to the config's key, including its spelling, or lookups
     * find nothing.
     */
    const val IM_MSG_CAN_RECIEVE_TIME_STR = "im_msg_can_recieve_time_str"
    const val SHARE_DATA = "share_data"
    const val SHARE_RANDOM_CONTENT_LIST = "share_random_content_list"
    /**
     * Like every config value, this is read as a string, because AppConfigManager stores each
     * value through toString.
     */
    const val OPEN_MOUTH_VALUE = "open_mouth_value"
    const val FACE_MASK_LIVE_INVITE_DIALOG = "face_mask_live_invite_dialog"
    const val HOME = "home"
    const val SHOW_LIVE_TAB = "show_live_tab"
    const val FLOAT_PERMISSION_DIALOG_OPEN = "float_permission_dialog_open"
    const val PERSON_TAB_CONFIG = "person_tab_config"
    const val INVITE_FRIENDS_TO_MAKE_MONEY = "invite_friends_to_make_money"
    const val SHOW_INCOME_ENTRANCE_MALE = "show_income_entrance_male"
    const val SHOW_INCOME_ENTRANCE_FEMALE = "show_income_entrance_female"
    const val IM_COUNTRY_MAP = "im_country_map"
}
