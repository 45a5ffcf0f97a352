/*
 * A District subtype listing its provinces, empty until they are assigned.
 */
package com.u17173.ark_data.model

class Country : District() {
    var districts: List<Province> = emptyList()
}
