/*
 * Sends the server id, invite code and question image URL through Q and the isPreview flag through
 * H, all on the "/page/server/setting/validate/preview/imageanswer" chain, then calls B() once.
 */
package app.navigation.page

/**
 * 图片问题
 **/
interface ImageAnswerPreviewRouter {
    companion object {
        fun openImageAnswerPreview(inviteCode: String, serverId: String, questionImageUrl: String, isPreview: Boolean) {
            f.a.a.b.e.a.c().a("/page/server/setting/validate/preview/imageanswer").apply {
                Q("server_id_params", serverId)
                Q("invite_code_params", inviteCode)
                H("is_preview_params", isPreview)
                Q("question_image_URL", questionImageUrl)
            }.B()
        }
    }
}
