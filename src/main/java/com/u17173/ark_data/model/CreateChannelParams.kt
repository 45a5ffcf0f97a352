/*
 * Wraps a CreateChannelBody under one channel property, nesting it one level.
 */
package com.u17173.ark_data.model

data class CreateChannelParams(var channel: CreateChannelBody)
