/*
 * Declares an empty class with no members and no behavior.
 */
package com.dorvarex.girgir.commonresource.placeholder

class Placeholder
