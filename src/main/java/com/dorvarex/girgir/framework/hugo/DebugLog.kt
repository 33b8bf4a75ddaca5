package com.dorvarex.girgir.framework.hugo

/**
 * Marks a method whose calls are worth tracing in debug builds (see HugoLog).
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.CLASS)
annotation class DebugLog
