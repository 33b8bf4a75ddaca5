// Stand-in for the tv.athena Sly event bus SDK: marker type of bus messages.
package tv.athena.core.sly

interface SlyMessage
