/*
 * Looks up resources through the application context held by AppContextHolder, so init must run
 * first. Until then, getResources, getString, getColor and getDrawable throw a
 * NullPointerException, while getContext and getAppContext return null.
 */
package com.dorvarex.girgir.framework.util

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Reads app resources through the application context given to init.
 */
object ResUtil {
    /**
     * The JvmName keeps this property's Java getter from clashing with the getContext() function
     * below.
     */
    val context: Context?
        @JvmName("contextValue") get() = AppContextHolder.getAppContext()

    fun init(app: Application) {
        AppContextHolder.init(app)
    }

    fun getContext(): Context? = context

    fun getAppContext(): Context? = context

    fun getResources(): Resources = context!!.resources

    fun resources(): Resources = getResources()

    fun getString(id: Int): String = getResources().getString(id)

    fun getString(id: Int, vararg args: Any?): String = getResources().getString(id, *args)

    fun getColor(id: Int): Int = ContextCompat.getColor(context!!, id)

    /**
     * The second !! also throws when the id resolves to no drawable.
     */
    fun getDrawable(id: Int): Drawable = ContextCompat.getDrawable(context!!, id)!!
}
