/*
 * Queues callbacks per string key until a lifecycle component is supplied for that key, then runs
 * each one once. holdFunction appends to the key's list, invokeHoldFunctions drains that list in
 * insertion order, and removeHoldFunction drops both the list and the key.
 */
package com.dorvarex.girgir.lifecyclecomponent

import android.util.ArrayMap

import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

internal class HoldFunctionManager {
    private val tag = "SerialManager"

    /**
     * A drained key stays mapped to an empty list, so later holdFunction calls append to that same
     * list.
     */
    private val listenersByKey =
        ArrayMap<String, MutableList<(ILifecycleComponent) -> Unit>>()

    fun holdFunction(key: String, function: (ILifecycleComponent) -> Unit) {
        if (listenersByKey[key] != null) {
            listenersByKey[key]!!.add(function)
        } else {
            listenersByKey[key] = mutableListOf(function)
        }
    }

    fun removeHoldFunction(key: String) {
        if (!this.containsKey(key)) {
            tv.athena.klog.api.KLog.i(tag, "remove hold on function failed. component not found!")
            return
        }

        listenersByKey[key]!!.clear()
        listenersByKey.remove(key)
    }


    private fun containsKey(key: String): Boolean {
        return listenersByKey[key] != null
    }


    /**
     * Invokes every held function for [key] once with [component] and drops it afterwards.
     */
    fun <T : ILifecycleComponent> invokeHoldFunctions(component: T?, key: String) {
        if (!containsKey(key)) return
        listenersByKey[key]?.iterator()?.let { iterator ->
            while (iterator.hasNext()) {
                val consumer = iterator.next()
                if (component != null) {
                    // The cast requires the component to be a LifecycleComponent; any other
                    // ILifecycleComponent implementation throws ClassCastException here.
                    consumer(component as LifecycleComponent<*>)
                }
                // Removal happens even when component is null, so a null call discards the queued
                // functions without running them.
                iterator.remove()
            }
        }
    }
}
