package com.dorvarex.girgir.update.api

import android.content.Context

/**
 * Implemented by UpdateService, which forwards every call to a delegate.
 */
interface IUpdateService{

    /**
     * 初始化
     */
    fun init(): Boolean


    fun setUpdateConfig(config: UpdateConfig)

    /**
     * 手动升级
     */
    fun checkForUpdateManaul(context: Context)

    /**
     * 主动升级
     */
    fun checkForUpdate(context: Context, type: Int)

    /**
     * UpdateService implements this as checkForUpdate with type 0.
     */
    fun checkForUpdateAuto(context: Context)

    /**
     * Return the version numbers that match the update
     */
    fun getAppUpdateHintVersion(): String?

    fun getAppIcon(): Int?

    fun getNewVersion(): String?

}
