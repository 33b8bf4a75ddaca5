package com.dorvarex.girgir.login.been

import tv.athena.core.sly.SlyMessage

/** Posted once the user agreed to the privacy terms and the hdid was refreshed. */
class PrivacyAgreedEvent : SlyMessage

/** Result of the one-key login pre-check (carrier number fetched). */
class PreLoginSucEvent(val success: Boolean) : SlyMessage

/** Result of a one-key phone binding started from [fromPage]. */
class OneKeyBindEvent(val success: Boolean, val fromPage: Int) : SlyMessage

/** A phone number was bound from the bind-phone page. */
class BindPhoneSuccessEvent : SlyMessage

/** A phone number was bound during login. */
class LoginBindPhoneSuccessEvent : SlyMessage

/** A third-party account was unbound. */
class UnBindThirdPartSuccessEvent : SlyMessage

/** ILoginService.init has set up the auth SDK; auth listeners may be added now. */
class LoginModuleInitializedEvent : SlyMessage
