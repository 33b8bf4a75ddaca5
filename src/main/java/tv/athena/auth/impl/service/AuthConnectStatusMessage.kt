/*
 * Carries a translated connection status through Sly to subscribers.
 */
package tv.athena.auth.impl.service

import tv.athena.core.sly.SlyMessage

class AuthConnectStatusMessage(private val status: AuthConnectStatus) : SlyMessage
