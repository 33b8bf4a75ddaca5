// Stand-in for the tv.athena live SDK: the room admin component (the room's managers). Nothing here is
// called beyond holding it, so it carries only the admins it was told of.
package tv.athena.live.api.admin

class AdminApi {
    val admins = LinkedHashSet<Long>()
}
