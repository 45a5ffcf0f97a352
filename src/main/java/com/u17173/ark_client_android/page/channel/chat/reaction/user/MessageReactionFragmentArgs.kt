/*
 * Holds the single navigation argument for the reaction screen and rebuilds it from a Bundle. The
 * messageId key must be present, but its value may be null.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.user

import android.os.Bundle
import androidx.navigation.NavArgs

data class MessageReactionFragmentArgs(
    val messageId: String?
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MessageReactionFragmentArgs {
            // Sets the class loader before any read so the bundle can unmarshal its contents.
            bundle.classLoader = MessageReactionFragmentArgs::class.java.classLoader
            val __messageId : String?
            if (bundle.containsKey("messageId")) {
                __messageId = bundle.getString("messageId")
            } else {
                throw IllegalArgumentException("Required argument \"messageId\" is missing and does not have an android:defaultValue")
            }
            return MessageReactionFragmentArgs(__messageId)
        }
    }
}
