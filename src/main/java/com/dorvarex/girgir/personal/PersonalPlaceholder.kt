/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.dorvarex.girgir.personal

class PersonalPlaceholder
