/*
 * Declares an empty singleton object named Defaults; it has no members.
 */
package tv.athena.util.holders

object Defaults
