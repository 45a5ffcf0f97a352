/*
 * Reads the pinned-message screen's navigation arguments from a Bundle into an immutable value.
 * Any key that is absent falls back to an empty string or false.
 */
package com.u17173.ark_client_android.page.channel.chat.pinned

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class PinnedMessageFragmentArgs(
        val channelTitle: String = "",
        val hasMessageMangerPermission: Boolean = false,
        val aroundId : String = ""
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PinnedMessageFragmentArgs {
            // The class loader is set before any value is read, so stored values are resolved with
            // this app's loader.
            bundle.classLoader = PinnedMessageFragmentArgs::class.java.classLoader
            val __channelTitle : String
            // A missing key yields "", but a key that is present with a null value throws, so
            // absence and an explicit null are handled differently.
            if (bundle.containsKey("channelTitle")) {
                __channelTitle = bundle.getString("channelTitle") ?: throw IllegalArgumentException("Argument \"channelTitle\" is marked as non-null but was passed a null value.")
            } else {
                __channelTitle = ""
            }
            val __hasMessageMangerPermission : Boolean
            // A missing key gives false, so only a stored true yields true.
            if (bundle.containsKey("hasMessageMangerPermission")) {
                __hasMessageMangerPermission = bundle.getBoolean("hasMessageMangerPermission")
            } else {
                __hasMessageMangerPermission = false
            }
            val __aroundId : String
            if (bundle.containsKey("aroundId")) {
                __aroundId = bundle.getString("aroundId") ?: throw IllegalArgumentException("Argument \"aroundId\" is marked as non-null but was passed a null value.")
            } else {
                __aroundId = ""
            }
            return PinnedMessageFragmentArgs(__channelTitle, __hasMessageMangerPermission, __aroundId)
        }
    }
}
