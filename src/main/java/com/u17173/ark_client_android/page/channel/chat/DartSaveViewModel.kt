/*
 * Keeps one message draft per channel in the saved state handle, keyed by channel id plus a fixed
 * suffix; an empty id stores and returns nothing.
 */
package com.u17173.ark_client_android.page.channel.chat

import android.text.TextUtils
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.u17173.ark_data.model.Draft

class DartSaveViewModel(private val stateHandle: SavedStateHandle) : ViewModel() {
    fun getDraft(channelId: String): Draft? {
        if (TextUtils.isEmpty(channelId)) return null
        return stateHandle[channelId + "chat_message_draft"]
    }

    fun saveDraft(channelId: String, draft: Draft) {
        if (TextUtils.isEmpty(channelId)) return
        var char = draft.content.lastOrNull()
        // A trailing '#' or '@' gets a space appended, so "hi @" is saved as "hi @ ".
        if (char == '#' || char == '@') {
            draft.content += " "
        }
        stateHandle[channelId + "chat_message_draft"] = draft
    }


}
