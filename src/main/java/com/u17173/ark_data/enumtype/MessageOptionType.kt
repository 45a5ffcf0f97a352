/*
 * Integer command codes for the actions offered on a message: copying text or links, saving images
 * or files, collecting stickers, quoting, viewing or pinning reactions, editing, deleting, saving
 * as a QR code, multi-select and sharing a single message. The codes run 0 to 12 without gaps.
 * COLLECT_STICKER and COLLECT are separate codes, so the not-yet-collected and already-collected
 * states can be told apart.
 */
package com.u17173.ark_data.enumtype

/**
 * 消息操作指令
 */
annotation class MessageOptionType {
    companion object {


        /**
         * 复制内容
         */
        const val COPY_TEXT = 0

        /**
         * 复制链接
         */
        const val COPY_LINK = 1

        /**
         * 保存图片，文件
         */
        const val SAVE = 2

        /**
         * 收藏表情
         */
        const val COLLECT_STICKER = 3

        /**
         * 收藏表情（已收藏）
         */
        const val COLLECT = 4

        /**
         * 引用回复
         */
        const val QUOTE = 5

        /**
         * 查看完整表情回应
         */
        const val ALL_REACTION_EMOJIS = 6

        /**
         * 置顶/取消置顶表情回应
         */
        const val PINNED = 7

        /**
         * 编辑
         */
        const val EDIT = 8

        /**
         * 删除（撤回）
         */
        const val DELETE = 9

        /**
         * 保存为二维码
         */
        const val QR_CODE = 10

        /**
         * 多选表情
         */
        const val MULTIPLE_SELECT = 11


        /**
         * 单个消息分享
         */
        const val SHARE_SINGLE_MESSAGE = 12
    }
}
