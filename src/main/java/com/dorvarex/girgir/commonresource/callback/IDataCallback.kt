package com.dorvarex.girgir.commonresource.callback

/**
 * Result of an asynchronous load: the data, or an error code with its description.
 */
interface IDataCallback<T> {
    fun onDataLoaded(result: T)

    fun onDataNotAvailable(errorCode: Int, desc: String)
}
