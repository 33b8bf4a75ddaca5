/*
 * Declares a component registry bound to a Lifecycle. Components are registered, built through
 * startBuildComponents on the main thread, and looked up by their Class. Loaded components can be
 * added, removed or listed, and whenItLoaded and dispatchComponentLoadFinished are also keyed by
 * class.
 */
package com.dorvarex.girgir.lifecyclecomponent.contracts

import androidx.annotation.MainThread
import androidx.annotation.Nullable
import androidx.lifecycle.Lifecycle

interface IComponentManager {

    @MainThread
    fun startBuildComponents(owner: Lifecycle)

    fun <T : ILifecycleComponent> registerComponent(vararg component: T)

    fun <T : ILifecycleComponent> addLoadedComponent(componentClazz: Class<T>, componentIns: T)
    fun <T : ILifecycleComponent> removeUnloadedComponent(componentClazz: Class<T>)

    /**
     * Both finders return a nullable T, so callers must handle a missing component.
     */
    @Nullable
    fun <T : ILifecycleComponent> findLoadedComponent(componentClazz: Class<T>): T?

    fun <T : ILifecycleComponent> findRegisteredComponent(
        componentClazz: Class<T>,
    ): T?

    fun getAllLoadedComponents(): MutableList<ILifecycleComponent>

    fun <T : ILifecycleComponent> whenItLoaded(componentClazz: Class<T>, function: ((T) -> Unit))

    fun <T : ILifecycleComponent> dispatchComponentLoadFinished(componentClazz: Class<T>)
}
