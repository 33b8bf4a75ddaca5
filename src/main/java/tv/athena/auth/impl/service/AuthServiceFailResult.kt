/*
 * Wraps a service failure, copying its result code, subcode and description at construction while
 * reading the fail code from the wrapped object on each call. Equality and hash delegate to the
 * wrapped result, so two wrappers are equal exactly when their service results are equal.
 */
package tv.athena.auth.impl.service

import tv.athena.service.api.ServiceFailResult

class AuthServiceFailResult(private val serviceFailResult: ServiceFailResult) {
    private val resultCode: Int = serviceFailResult.resultCode
    private val subCode: Int = serviceFailResult.subCode
    private val description: String = serviceFailResult.description

    fun getResultCode() = resultCode

    fun getSubCode() = subCode

    fun getDescription() = description

    fun getFailCode() = serviceFailResult.failCode

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthServiceFailResult) return false
        if (serviceFailResult != other.serviceFailResult) return false
        return true
    }

    override fun hashCode(): Int {
        return serviceFailResult.hashCode()
    }

    override fun toString(): String {
        return "AuthServiceFailResult(serviceFailResult=$serviceFailResult)"
    }


}
