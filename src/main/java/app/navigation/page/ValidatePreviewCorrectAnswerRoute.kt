/*
 * Takes the same three arguments and keys as the answer preview route but sends them with the path
 * "/page/server/setting/validate/preview/correctanswer", so only the path differs between the two.
 */
package app.navigation.page

interface ValidatePreviewCorrectAnswerRoute {

    companion object ValidatePreviewCorrectAnswerNavigator {

        fun navigate(questionText: String, serverId: String, inviteCode: String) {
            f.a.a.b.e.a.c().a("/page/server/setting/validate/preview/correctanswer")
                .Q("question_text_params", questionText)
                .Q("server_id_params", serverId)
                .Q("invite_code_params", inviteCode)
                .B()
        }
    }
}
