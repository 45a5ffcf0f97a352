/*
 * Turns server members and users into view models for member lists and message senders, and builds
 * a member record from a user. toUserVm picks one of four private builders by message type, and
 * each gives UserVm a different leading number. toServerUserVm takes a list index letter from the
 * pinyin of the display name. The role, self and member-list mappings show the alias and fall back
 * to the username.
 */
package app.channel.mapper

import android.text.TextUtils
import app.data.UserSession
import app.util.PinyinUtils
import app.util.UuidGenerator
import com.u17173.ark_data.enumtype.MessageType
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.model.ServerUserVm
import com.u17173.ark_data.model.User
import com.u17173.ark_data.vm.AvatarVm
import com.u17173.ark_data.vm.UserVm

class UserMapper {
    companion object converter {
        /**
         * The name falls back to the username only when the alias is null; an empty alias is kept.
         * A pinyin such as "li" that passes startsWithLetter gives 'L'.
         */
        fun toServerUserVm(user: ServerUser): ServerUserVm {
            var pinyin = PinyinUtils.toPinyin(user.alias ?: user.username)
            var first = '#'
            // The index letter stays '#' unless the pinyin is non-empty and starts with a letter.
            if (!TextUtils.isEmpty(pinyin) && PinyinUtils.startsWithLetter(pinyin)) {
                first = pinyin.first().toUpperCase()
            }

            return ServerUserVm(
                user.id,
                user.alias ?: user.username,
                user.avatar,
                first,
                user.roles ?: arrayListOf()
            )
        }

        /**
         * Type 1 gives the system sender, 2 the self style, 4 a subscribed channel, and any other
         * value a sender with roles. Only the system branch ignores serverUser and cannot return
         * null.
         */
        fun toUserVm(serverUser: ServerUser?, @MessageType messageTypeInt: Int): UserVm? {
            return when (messageTypeInt) {
                1 -> toSystemUserVm()
                2 -> toSelfUserVm(serverUser)
                4 -> toSubscribedUserVm(serverUser)
                else -> {
                    toRoleUserVm(serverUser)
                }
            }
        }

        /**
         * Returns null for a null user. Otherwise alis becomes the alias and the other fields are
         * copied from user, with fixed values passed by position between them.
         */
        fun toServerUser(alis: String, user: User?): ServerUser? {
            return user?.let {
                ServerUser(
                    alis,
                    user.avatar,
                    user.districtLabel,
                    user.email,
                    user.gender,
                    false,
                    user.id,
                    true,
                    null,
                    user.summary,
                    user.username
                )
            }
        }

        private fun toRoleUserVm(serverUser: ServerUser?): UserVm? {
            serverUser ?: return null

            // The first role with useBadgeColor becomes the badge role; if there is none, or roles
            // is null, it stays null. A missing gender becomes "secret".
            val badgeRole =  serverUser.roles?.firstOrNull { it.useBadgeColor }
            return UserVm(
                2,
                AvatarVm(
                    serverUser.id,
                    serverUser.avatar,
                    if (TextUtils.isEmpty(serverUser.alias)) serverUser.username else serverUser.alias
                ),
                districtLabel = serverUser.districtLabel,
                username = serverUser.username,
                gender = serverUser.gender ?: "secret",
                isOnline = serverUser.isOnline,
                roles = serverUser?.roles,
                badgeRole = badgeRole
            )
        }

        /**
         * Uses a fresh random id and an empty avatar, and shows "我" in place of the name when the
         * member is the signed-in user.
         */
        private fun toSelfUserVm(serverUser: ServerUser?): UserVm? {
            serverUser ?: return null

            return UserVm(
                3,
                AvatarVm(
                    UuidGenerator.randomUuid(),
                    "",
                    if (UserSession.isCurrentUser(serverUser.id)) "我" else
                        if (TextUtils.isEmpty(serverUser.alias)) serverUser.username else serverUser.alias
                ),
                districtLabel = serverUser.districtLabel,
                username = serverUser.username,
                gender = serverUser.gender ?: "secret",
                isOnline = serverUser.isOnline,
                roles = serverUser.roles
            )
        }

        /**
         * The avatar gets the fixed "subscribed_channel_avatar" value and the alias alone, with no
         * username fallback.
         */
        private fun toSubscribedUserVm(serverUser: ServerUser?): UserVm? {
            if (serverUser == null) {
                return null
            }

            return UserVm(
                0,
                AvatarVm(serverUser.id, "subscribed_channel_avatar", serverUser.alias),
                true
            )
        }

        /**
         * Reads no input: each call makes a new random id and uses the fixed name "系统".
         */
        private fun toSystemUserVm(): UserVm {
            return UserVm(
                1,
                AvatarVm(
                    UuidGenerator.randomUuid(),
                    "",
                    "系统"
                )
            )
        }
    }
}
