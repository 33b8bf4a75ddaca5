package com.dorvarex.girgir.revenue.api.gift

/**
 * Service and function name through which the revenue SDK sends its requests on the service channel.
 */
class ServerConfig(private val serviceName: String, private val functionName: String) {
    fun getServiceName(): String = serviceName

    fun getFunctionName(): String = functionName

    override fun toString() = "ServerConfig(serviceName=$serviceName, functionName=$functionName)"
}
