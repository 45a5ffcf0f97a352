/*
 * Holds a server's join validation: validateType selects which of singleQuestionVm,
 * multiQuestionVm or questionAttachment applies, while setting keeps the raw values for admins.
 */
package com.u17173.ark_data.vm

import com.u17173.ark_data.enumtype.ValidateQuestionType
import com.u17173.ark_data.model.Attachment

/**
 * 服务器的入群验证
 *
 * @param validateType none、correct_answer、answer、answers、image_answer、reject_all
 * @param setting 管理员可见的验证设置
 * @param singleQuestionVm 单个问题（correct_answer、answer）
 * @param multiQuestionVm 问卷（answers）
 * @param questionAttachment 图片入群的图片（image_answer）
 */
data class ServerValidationVm(
    var validateType: String? = null,
    var setting: Setting,
    var singleQuestionVm: SingleQuestionVm? = null,
    var multiQuestionVm: List<MultiQuestionVm>? = null,
    var questionAttachment: Attachment? = null
) {
    /**
     * Read-only view of validateType that follows each reassignment.
     */
    val type: String?
        get() = validateType

    /**
     * Holds the same kinds of values as Server.Validation's question text, answer, attachment and
     * send channel id.
     */
    data class Setting(
        var validateQuestionText: String? = null,
        var validateAnswer: String? = null,
        var validateQuestionAttachment: Attachment? = null,
        var sendChannelId: String? = null
    )

    /**
     * Both fields default to null, so an instance built without arguments has no question.
     */
    data class SingleQuestionVm(
        var questionText: String? = null,
        var answer: String? = null
    )

    /**
     * @param type ValidateQuestionType：single、multi 或 text
     * @param index 在问卷中的序号
     */
    data class MultiQuestionVm(
        @ValidateQuestionType
        var type: String? = null,
        var question: String? = null,
        var choices: List<String>? = null,
        var index: Int = 0
    )
}
