/*
 * Sends the path "/page/server/setting/validate/preview/multi" with the question text, server id
 * and invite code, under the same keys the other preview routes use.
 */
package app.navigation.page

interface ValidatePreviewMultiRoute {

    companion object ValidatePreviewMultiNavigator {

        fun navigate(
            questionText: String,
            isPreview: Boolean,
            serverId: String,
            inviteCode: String
        ) {
            // Only this preview route also passes a boolean, under "is_preview_params", through
            // H().
            f.a.a.b.e.a.c().a("/page/server/setting/validate/preview/multi")
                .Q("question_text_params", questionText)
                .H("is_preview_params", isPreview)
                .Q("server_id_params", serverId)
                .Q("invite_code_params", inviteCode)
                .B()
        }
    }
}
