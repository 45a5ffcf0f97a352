/*
 * Sends the path "/page/server/setting/validate/preview/answer" with the question text, server id
 * and invite code. It uses the same three keys as the correct-answer and multi preview routes.
 */
package app.navigation.page

interface ValidatePreviewAnswerRoute {

    companion object ValidatePreviewAnswerNavigator {

        fun navigate(questionText: String, serverId: String, inviteCode: String) {
            f.a.a.b.e.a.c().a("/page/server/setting/validate/preview/answer")
                .Q("question_text_params", questionText)
                .Q("server_id_params", serverId)
                .Q("invite_code_params", inviteCode)
                .B()
        }
    }
}
