package com.dorvarex.girgir.login.activity

import tv.athena.core.sly.SlyMessage

/** The privacy dialog was agreed on the login page: the EULA box gets ticked. */
class PrivacySelectEvent : SlyMessage
