/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

class EmptyVisitorHolder
