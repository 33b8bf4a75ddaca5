/*
 * Declares a singleton object with no members, so it holds no state.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

object RecentVisitorHolder
