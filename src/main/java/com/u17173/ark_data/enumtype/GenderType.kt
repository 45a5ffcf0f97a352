/*
 * String gender values, with SECRET as the third option. SOURCE retention keeps the annotation out
 * of compiled classes.
 */
package com.u17173.ark_data.enumtype

@Retention(AnnotationRetention.SOURCE)
annotation class GenderType {
    companion object {

        /**
         * 男
         */
        const val MALE = "male"

        /**
         * 女
         */
        const val FEMALE = "female"

        /**
         * 其它
         */
        const val SECRET = "secret"
    }
}
