/*
 * Holds a district's id and name plus its selection flag and position; the class is open for
 * subclassing.
 */
package com.u17173.ark_data.model

import com.google.gson.annotations.Expose

open class District(
    var id: String? = null,
    var name: String? = null,
    @Expose
    var selected: Boolean = false,
    @Expose
    var pos: Int = 0
)
