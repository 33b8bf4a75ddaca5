/*
 * Keeps a process-wide registry of chat UI components and drives their lifecycle in bulk. Each
 * component is keyed by every IComponent-derived interface its class directly implements.
 * notifyAllComponentsLoaded runs initViews then initData on each entry. minimizeComponents
 * destroys the views of entries that are not IMinimizeComponent, and restoreComponents
 * re-initialises just those. destroyComponents destroys all views and empties the map.
 */
package com.duowan.voice.videochat.base

import com.duowan.voice.videochat.minimize.IMinimizeComponent
import com.dorvarex.girgir.framework.crash.CrashGuard as CrashCatcher
import tv.athena.klog.api.KLog

object ComponentManager {
    private const val TAG = "ComponentManager"
    private val components = mutableMapOf<Class<*>, IComponent>()

    fun registerComponent(component: IComponent) {
        // Only interfaces declared on the concrete class become keys, so looking up an interface
        // inherited through a superclass returns null.
        val parentClazz = component::class.java.interfaces
        for (clazz in parentClazz) {
            if (IComponent::class.java.isAssignableFrom(clazz)) {
                components[clazz] = component
            }
        }
    }

    fun unregisterComponent(component: IComponent) {
        KLog.i(TAG, "before remove size ${components.size}")
        CrashCatcher.catchCrash {
            // the last registered interface key mapped to this component wins
            val clazz =
                components.entries.lastOrNull { it.value == component }?.key ?: component::class.java
            KLog.i(TAG, "remove $clazz")
            components.remove(clazz)
        }
        KLog.i(TAG, "after remove size ${components.size}")
    }

    fun <T : IComponent> getComponent(clazz: Class<T>): T? {
        // Unchecked cast; a class that was never registered as a key yields null.
        return components[clazz] as? T
    }

    fun notifyAllComponentsLoaded() {
        KLog.i(TAG, "allComponentsLoaded ${components.size}")
        // Iteration follows insertion order, and a component stored under two keys is visited once
        // per key.
        components.forEach {
            it.value.apply {
                initViews()
                initData()
            }
        }
    }

    fun minimizeComponents() {
        KLog.i(TAG, "minimize ${components.size}")
        components.filter { it.value !is IMinimizeComponent }.forEach {
            it.value.destroyView()
        }
    }

    fun restoreComponents() {
        KLog.i(TAG, "restoreFromMinimize ${components.size}")
        components.filter { it.value !is IMinimizeComponent }.forEach {
            it.value.apply {
                initViews()
                initData()
            }
        }
    }

    fun destroyComponents() {
        KLog.i(TAG, "destroy ${components.size}")
        components.forEach {
            it.value.destroyView()
        }
        // Clearing after destroyView means the next chat registers into an empty registry.
        components.clear()
    }
}
