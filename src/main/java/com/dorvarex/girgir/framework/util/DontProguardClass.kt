package com.dorvarex.girgir.framework.util

/**
 * Marks a class whose names must stay as written (it is filled from JSON by field name).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class DontProguardClass
