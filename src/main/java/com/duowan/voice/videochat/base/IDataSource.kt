package com.duowan.voice.videochat.base

/** The data behind a component, kept by [DataSourceManager] under its interface. */
interface IDataSource {
    fun loadData()

    fun clearData()
}
