/*
 * Carries the navigation argument for the channel chat page, a nullable aroundId, rebuilt from a
 * Bundle by fromBundle.
 */
package com.u17173.ark_client_android.page.channel.chat

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChannelChatFragmentArgs(

    val aroundId: String?
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChannelChatFragmentArgs {
            bundle.setClassLoader(ChannelChatFragmentArgs::class.java.classLoader)
            val __aroundId : String?
            if (bundle.containsKey("aroundId")) {
                __aroundId = bundle.getString("aroundId")
            } else {
                throw IllegalArgumentException("Required argument \"aroundId\" is missing and does not have an android:defaultValue")
            }
            return ChannelChatFragmentArgs(__aroundId)
        }
    }
}
