/*
 * Builds a welcome reminder with a fresh random id, storing the same greeting as styled text and
 * as plain content.
 */
package app.channel.mapper

import android.text.SpannableStringBuilder
import android.text.TextUtils
import app.util.UuidGenerator
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.vm.SystemRemindVm

class SystemRemindMapper {
    companion object converter {
        fun toSystemRemindVm(welcodeUser: ServerUser?): SystemRemindVm {
            return SystemRemindVm(UuidGenerator.randomUuid()).also {
                it.welcodeUser = welcodeUser
                // Replaces the passed user's username with a non-empty alias, which also changes
                // the caller's object.
                welcodeUser?.username = if (TextUtils.isEmpty(welcodeUser?.alias)) welcodeUser?.username else welcodeUser?.alias
                val welcomeName =
                    if (!TextUtils.isEmpty(welcodeUser?.summary)) welcodeUser?.summary.let {
                        // A summary over 24 characters is cut to its first 23 plus "..."; a
                        // shorter one is shown whole, in parentheses.
                        if (welcodeUser!!.summary!!.length > 24) "(${welcodeUser.summary?.substring(
                            0,
                            23
                        )}...)" else "(${welcodeUser.summary})"
                    } else ""
                it.welcomeText = SpannableStringBuilder(
                    "欢迎${"@"}${welcodeUser?.username}${welcomeName}加入我们!"
                )
                it.content = "欢迎${"@"}${welcodeUser?.username}${welcomeName}加入我们!"
            }
        }
    }
}
