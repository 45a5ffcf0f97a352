package com.u17173.ark_data.model

/**
 * 加入服务器时提交的验证答案
 *
 * @param answers 各问题的答案
 * @param luckyword 邀请码
 */
data class PostServerValidateQuestion(
    var answers: List<QuestionAndAnswer>,
    var luckyword: String?
) {
    /**
     * @param index 问题在问卷中的序号
     * @param attachment 图片入群时上传的图片
     */
    data class QuestionAndAnswer(
        var question: String? = null,
        var answer: String? = null,
        var index: Int = 0,
        var attachment: Attachment? = null
    )
}
