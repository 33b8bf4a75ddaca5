/*
 * Declares an empty singleton object named Singletons; it has no members.
 */
package tv.athena.util.holders

object Singletons
