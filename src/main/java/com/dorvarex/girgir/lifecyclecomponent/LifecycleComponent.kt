package com.dorvarex.girgir.lifecyclecomponent

import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

/** Base of the components an IComponentManager loads; T is the type of the screen it serves. */
abstract class LifecycleComponent<T> : ILifecycleComponent
