/*
 * Request body for creating or editing a server, also parcelled between settings pages. Parcelize
 * writes the primary-constructor properties, and Gson serializes the backing fields. iconKey,
 * coverKey, validateType and validateSendChannelId have no backing field and only read and write
 * icon, cover, type and sendChannelId. Each ValidationSetting setter switches the join-validation
 * type and fills only the fields that type uses.
 */
package com.u17173.ark_data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 创建/修改服务器的请求体，也经 Intent（post_server_params）在设置页之间传递。
 *
 * The second constructor takes the creation form's names (info, name, game_code, cover_img).
 * iconKey and coverKey are the names the edit pages use for icon and cover.
 */
@Parcelize
data class PostServer(
    var intro: String? = "",
    var title: String? = "",
    var tagId: String? = "",
    var icon: String? = "",
    var secretCode: String? = "",
    var defaultReachedChannelId: Int? = null,
    var defaultChannelId: Int? = null,
    var searchType: Int = 0,
    var cover: String? = "",
    var links: MutableList<Server.Link> = mutableListOf(),
    var validation: ValidationSetting? = null
) : Parcelable {

    /**
     * Fields the form does not supply keep their defaults: searchType 0, empty links, and null
     * channel ids and validation.
     */
    constructor(
        info: String?,
        name: String?,
        tagId: String?,
        icon: String?,
        game_code: String?,
        cover_img: String?
    ) : this(intro = info, title = name, tagId = tagId, icon = icon, secretCode = game_code, cover = cover_img)

    /**
     * With no backing field, setting iconKey is the same as setting icon, and nothing extra is
     * parcelled or serialized.
     */
    var iconKey: String?
        get() = icon
        set(value) {
            icon = value
        }

    var coverKey: String?
        get() = cover
        set(value) {
            cover = value
        }

    /**
     * 入群验证设置
     *
     * @param type 验证方式：none、correct_answer、answer、answers、image_answer、reject_all
     * @param sendChannelId 验证答案发送到的频道
     */
    @Parcelize
    data class ValidationSetting(
        @SerializedName("validate_type")
        var type: String? = "none",
        var validateQuestionText: String? = null,
        var validateAnswer: String? = null,
        @SerializedName("validate_send_channel_id")
        var sendChannelId: String? = null,
        var validateQuestionAttachment: Attachment? = null
    ) : Parcelable {

        /**
         * JSON still uses validate_type and validate_send_channel_id from the annotations on the
         * backing properties.
         */
        var validateType: String?
            get() = type
            set(value) {
                type = value
            }

        var validateSendChannelId: String?
            get() = sendChannelId
            set(value) {
                sendChannelId = value
            }

        /** 提问入群：问题发到指定频道由管理员审核 */
        fun setAnswer(question: String, sendChannelId: String) {
            // Fields not set here, such as validateAnswer or an attachment, keep earlier values.
            type = "answer"
            validateQuestionText = question
            this.sendChannelId = sendChannelId
        }

        /** 多个问题入群 */
        fun setAnswers(question: String, sendChannelId: String) {
            type = "answers"
            validateQuestionText = question
            this.sendChannelId = sendChannelId
        }

        /** 暗号入群：答对即加入 */
        fun setCorrectAnswer(question: String, answer: String) {
            // sendChannelId is left untouched, so a channel set earlier stays in the body.
            type = "correct_answer"
            validateQuestionText = question
            validateAnswer = answer
        }

        /** 图片入群：图片为 validateQuestionAttachment */
        fun setImageAnswer(sendChannelId: String) {
            // Question text and answer keep earlier values; the image itself goes in
            // validateQuestionAttachment separately.
            type = "image_answer"
            this.sendChannelId = sendChannelId
        }
    }
}
