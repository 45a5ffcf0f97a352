package com.u17173.ark_data.vm

import android.text.SpannableStringBuilder
import com.u17173.ark_data.enumtype.MessageState
import com.u17173.ark_data.model.ServerUser

/**
 * 系统提醒：新成员加入的欢迎消息
 *
 * @param welcomeText 欢迎语
 * @param welcodeUser 新加入的成员
 */
data class SystemRemindVm(
    override var id: String = "",
    override var clientId: String = "",
    override var pinned: Boolean = false,
    override var user: UserVm? = null,
    override var time: TimeVm? = null,
    override var continuous: Boolean = false,
    override var edited: Boolean = false,
    override var state: Int = MessageState.succeed,
    override var reactions: MutableList<ReactionVm> = mutableListOf(),
    override var type: Int = 0,
    var welcomeText: SpannableStringBuilder? = null,
    var welcodeUser: ServerUser? = null,
    override var content: String? = null,
    override var pos: Int = 0,
    override var subscribeChannel: Boolean = false,
    override var channelId: String = "",
    override var quoteMessage: MessageVm? = null,
    override var pinnedUserName: String? = null,
    override var highlight: Boolean = false,
    override var pinnedUserId: String? = null
) : MessageVm()
