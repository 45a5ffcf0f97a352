/*
 * A District subtype that adds no members, told apart only by its class.
 */
package com.u17173.ark_data.model

class City : District()
