package com.dorvarex.girgir.framework.messages

/** Posted when the network connection changes. */
class NetworkConnectEvent(val isConnected: Boolean)
