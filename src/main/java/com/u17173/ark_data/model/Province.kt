/*
 * A District that also lists its cities, an empty list until set.
 */
package com.u17173.ark_data.model

class Province : District() {
    var districts: List<City> = emptyList()
}
