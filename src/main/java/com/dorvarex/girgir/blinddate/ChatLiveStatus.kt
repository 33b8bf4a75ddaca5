/*
 * Tracks the chat page through PRE, LIVING and END, where only LIVING counts as living.
 */
package com.dorvarex.girgir.blinddate

enum class ChatLiveStatus {

    /**页面未创建*/
    PRE,

    /***
     * 界面创建后，进入connect或者已经建立好连接，
     * ***/
    LIVING,

    /***
     * 界面被销毁
     * **/
    END;

    fun isLiving(): Boolean {
        return this == LIVING
    }
}
