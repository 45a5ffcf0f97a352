/*
 * A source-only annotation whose companion holds the three string values a questionnaire
 * question's type takes.
 */
package com.u17173.ark_data.enumtype

/**
 * 入群问卷的题目类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ValidateQuestionType {
    companion object {
        /**
         * 单选
         */
        const val SINGLE = "single"

        /**
         * 多选
         */
        const val MULTI = "multi"

        /**
         * 填空
         */
        const val TEXT = "text"
    }
}
