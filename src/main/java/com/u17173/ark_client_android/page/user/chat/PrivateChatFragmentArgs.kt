/*
 * Carries the five string arguments of the private chat screen across a Bundle. toBundle writes
 * each property under its camelCase key and fromBundle reads them back, so a bundle built by
 * toBundle round-trips to an equal instance. fromBundle is strict: any absent or null key aborts
 * it.
 */
package com.u17173.ark_client_android.page.user.chat

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/**
 * The property order is the constructor order, which PrivateChatActivity fills positionally.
 */
data class PrivateChatFragmentArgs(
    val channelId: String,
    val username: String,
    val userId: String,
    val aroundId: String,
    val avatar: String
) : NavArgs {
    /**
     * It writes all five keys, empty strings included, so fromBundle never throws on a bundle
     * produced here.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("channelId", this.channelId)
        result.putString("username", this.username)
        result.putString("userId", this.userId)
        result.putString("aroundId", this.aroundId)
        result.putString("avatar", this.avatar)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PrivateChatFragmentArgs {
            bundle.classLoader = PrivateChatFragmentArgs::class.java.classLoader
            val __channelId: String
            // Every argument below follows the same rule. A missing key and a key mapped to null
            // each throw IllegalArgumentException, but an empty string is accepted. For example,
            // channelId mapped to "" passes, while a bundle without channelId throws here before
            // the remaining keys are examined.
            if (bundle.containsKey("channelId")) {
                __channelId = bundle.getString("channelId")
                    ?: throw IllegalArgumentException("Argument \"channelId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"channelId\" is missing and does not have an android:defaultValue")
            }

            val __username: String
            if (bundle.containsKey("username")) {
                __username = bundle.getString("username")
                    ?: throw IllegalArgumentException("Argument \"username\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
            }

            val __userId: String
            if (bundle.containsKey("userId")) {
                __userId = bundle.getString("userId")
                    ?: throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
            }

            val __aroundId: String
            if (bundle.containsKey("aroundId")) {
                __aroundId = bundle.getString("aroundId")
                    ?: throw IllegalArgumentException("Argument \"aroundId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"aroundId\" is missing and does not have an android:defaultValue")
            }

            val __avatar: String
            if (bundle.containsKey("avatar")) {
                __avatar = bundle.getString("avatar")
                    ?: throw IllegalArgumentException("Argument \"avatar\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"avatar\" is missing and does not have an android:defaultValue")
            }

            // This line is reached only when all five keys were present and non-null, and the
            // values are passed in declared property order.
            return PrivateChatFragmentArgs(__channelId, __username, __userId, __aroundId, __avatar)
        }
    }
}
