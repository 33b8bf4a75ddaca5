/*
 * Declares RevenueHelper, an empty class with no members or behavior.
 */
package com.dorvarex.girgir.revenui.util

class RevenueHelper
