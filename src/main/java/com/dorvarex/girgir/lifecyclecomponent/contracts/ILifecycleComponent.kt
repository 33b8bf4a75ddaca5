package com.dorvarex.girgir.lifecyclecomponent.contracts

/** A unit of screen logic that an IComponentManager builds, registers and finds by class. */
interface ILifecycleComponent
