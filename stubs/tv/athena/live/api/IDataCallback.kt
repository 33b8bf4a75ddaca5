// Stand-in for the tv.athena live SDK (link-mic, broadcast, watch components): the result callback of
// its asynchronous calls.
package tv.athena.live.api

interface IDataCallback<T> {
    fun onDataLoaded(result: T)
    fun onDataNotAvailable(errorCode: Int, desc: String)
}
