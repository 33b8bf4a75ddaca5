/*
 * Lets an api-level ITokenProvider serve as the channel's token provider by converting its token
 * to bytes on every request.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.service.api.ITokenProvider

internal class TokenProviderAdapter(private val provider: ITokenProvider) : IChannelListener.ITokenProvider {

    override fun getToken(uid: Long): ByteArray {
        return provider.getToken(uid).toByteArray()
    }
}
