/*
 * URL constants for the terms, privacy and join-validation example pages. INVITE_URL is only a
 * relative path fragment, not a full address.
 */
package com.u17173.ark_data.enumtype

annotation class WebPageUrl {
    companion object {

        /**
         * 用户协议
         */
        const val USER_SERVICE_PROTOCOL = "https://app.example/pages/terms"

        /**
         * 隐私协议
         */
        const val USER_PRIVACY_PROTOCOL = "https://app.example/pages/privacy"

        /**
         * 邀请链接
         */
        const val INVITE_URL = "i/"

        const val JOIN_VALIDATION_EXAMPLE = "https://app.example/pages/join_validation_example"


    }
}
