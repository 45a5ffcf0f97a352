/*
 * Both methods use the same "/page/user/report" string and pass a single id through Q. Only the
 * key, "userIdParams" or "serverIdParams", tells the two calls apart.
 */
package app.navigation.page

/**
 * 举报
 */
interface ReportRouter {
    companion object {
        fun openReportUser(userId: String) {
            f.a.a.b.e.a.c().a("/page/user/report").apply {
                Q("userIdParams",userId)
            }.B()
        }
        fun openReportServer(serverId: String) {
            f.a.a.b.e.a.c().a("/page/user/report").apply {
                Q("serverIdParams",serverId)
            }.B()
        }
    }
}
