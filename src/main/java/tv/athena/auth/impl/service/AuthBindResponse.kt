/*
 * Wraps a service-layer bind response so callers see only auth types.
 */
package tv.athena.auth.impl.service

import tv.athena.service.api.BindResponse

data class AuthBindResponse(private val bindResponse: BindResponse)
