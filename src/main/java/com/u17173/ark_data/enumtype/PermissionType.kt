/*
 * String permission keys for server, channel, member, invite, role and violation-content
 * management, plus mentioning everyone, creating messages, visiting channels and inviting. Most
 * keys are the constant name in lowercase. MESSAGE_MANAGE maps to violation_manage and INVITE_JOIN
 * to invite, so compare against the constants rather than deriving keys from names.
 */
package com.u17173.ark_data.enumtype

/**
 * 权限
 */
annotation class PermissionType {
    companion object {

        /**
         *  提及所有频道内用户
         */
        const val MENTION_EVERYONE = "mention_everyone"


        /**
         * 服务器管理
         */
        const val SERVER_MANAGE = "server_manage"


        /**
         * 频道管理
         */
        const val CHANNEL_MANAGE = "channel_manage"

        /**
         * 成员管理
         */
        const val MEMBER_MANAGE = "member_manage"
        /**
         *邀请管理
         */
        const val INVITE_MANAGE = "invite_manage"
        /**
         * 身份组管理
         */
        const val ROLE_MANAGE = "role_manage"

        /**
         * 违规内容管理
         */
        const val MESSAGE_MANAGE = "violation_manage"


        /**
         * 创建对话
         */
        const val CREATE_MESSAGE = "create_message"

        /**
         * 访问频道
         */
        const val VISIT_CHANNEL = "visit_channel"


        /**
         *  邀请加入
         */
        const val INVITE_JOIN = "invite"


    }
}
