/*
 * Holds the current ChatParams and a process-wide registry of data sources. The registry is keyed
 * by the IDataSource-derived interfaces of each source's class and of its direct superclass.
 * getDataSource looks a source up by such an interface, as BaseChatParams does for IUserInfoDS.
 * notifyAllDataSourcesLoaded calls loadData on every entry, and destroyDataSources calls clearData
 * then empties the map.
 */
package com.duowan.voice.videochat.base

import com.dorvarex.girgir.blinddate.ChatParams
import com.dorvarex.girgir.framework.crash.CrashGuard as CrashCatcher
import tv.athena.klog.api.KLog

object DataSourceManager {
    private const val TAG = "DataSourceManager"
    private val dataSources = mutableMapOf<Class<*>, IDataSource>()
    /**
     * Read by every BaseChatParams getter; while null, they all return their defaults.
     */
    var chatParams: ChatParams? = null

    fun registerDataSource(dataSource: IDataSource) {
        val parentClazz = dataSource::class.java.interfaces
        for (clazz in parentClazz) {
            if (IDataSource::class.java.isAssignableFrom(clazz)) {
                dataSources[clazz] = dataSource
            }
        }
        // Superclass interfaces are keys too, so a source extending a base class that implements
        // its interface is still found, but only one superclass level is checked.
        dataSource::class.java.superclass?.interfaces?.let { interfaces ->
            for (clazz in interfaces) {
                if (IDataSource::class.java.isAssignableFrom(clazz)) {
                    dataSources[clazz] = dataSource
                }
            }
        }
    }

    fun unregisterDataSource(dataSource: IDataSource) {
        KLog.i(TAG, "before remove size ${dataSources.size}")
        CrashCatcher.catchCrash {
            // every interface key mapped to this data source is removed
            val clazz =
                dataSources.entries.filter { it.value == dataSource }.map { it.key }
            KLog.i(TAG, "remove $clazz")
            clazz.forEach { dataSources.remove(it) }
        }
        KLog.i(TAG, "after remove size ${dataSources.size}")
    }

    fun <T : IDataSource> getDataSource(clazz: Class<T>): T? {
        return dataSources[clazz] as? T
    }

    fun notifyAllDataSourcesLoaded() {
        KLog.i(TAG, "allDataSourceLoaded ${dataSources.size}")
        // A source stored under several keys gets loadData once per key.
        dataSources.forEach {
            it.value.loadData()
        }
    }

    fun destroyDataSources() {
        KLog.i(TAG, "destroy ${dataSources.size}")
        dataSources.forEach {
            it.value.clearData()
        }
        // After clearing, getDataSource returns null for every class until sources are registered
        // again.
        dataSources.clear()
    }
}
