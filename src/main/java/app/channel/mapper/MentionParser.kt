/*
 * Turns editor text and its mention ranges into an EditMention. The result holds the text with
 * each range replaced by a user or channel token, the mentioned users and channels, and whether
 * everyone was mentioned.
 */
package app.channel.mapper

import android.text.TextUtils
import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.model.EditMention
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.vm.MentionRange

class MentionParser {
    companion object{
        fun parseMentions(contentOrigin:String?, mentionRangeList:List<MentionRange>): EditMention {
            val msgMentions = mutableListOf<ServerUser>()
            val msgMentionChannels = mutableListOf<Channel>()
            // Empty or null text gives a default EditMention, and text without ranges comes back
            // unchanged as convertContent.
            if (TextUtils.isEmpty(contentOrigin))
                return EditMention()
            if (contentOrigin == null)
                return EditMention()
            if (mentionRangeList.isEmpty())
                return EditMention(convertContent = contentOrigin)
            val builder = StringBuilder()
            mentionRangeList.reversed()
            var start = 0
            var mentionEveryone = false
            // Ranges are applied in list order, and start tracks the end of the previous range. So
            // they must be ascending, non-overlapping and inside the text, or substring throws.
            // Example: "hi @bob!" with one type 0 range from 3 to 7 and id 42 becomes "hi
            // <@!42>!".
            mentionRangeList.forEach {
                if (it.id == "everyone")
                    mentionEveryone = true
//                type = 0：at，使用 <@!用户id>
//                type = 1：跳转频道，使用 <#!频道id>
                val temp =
                    if (it.type == 0)
                        String.format("<@!%s>", it.id)
                    else
                        String.format("<#!%s>", it.id)
                builder.append(contentOrigin.substring(start, it.from))
                builder.append(temp)
                start = it.to

                if (it.type == 0) {
                    msgMentions.add(
                        ServerUser(username = it.name, id = it.id)
                    )
                } else {
                    msgMentionChannels.add(
                        Channel(id = it.id, title = it.name)
                    )
                }
            }
            val content = builder.append(contentOrigin.substring(start)).toString()
            return EditMention(msgMentions,msgMentionChannels,content,mentionEveryone)
        }
    }
}
