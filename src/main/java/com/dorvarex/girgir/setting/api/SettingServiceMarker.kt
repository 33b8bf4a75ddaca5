/*
 * Declares an empty class with no members or behavior.
 */
package com.dorvarex.girgir.setting.api

class SettingServiceMarker
