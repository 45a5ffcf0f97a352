/*
 * Generic wrapper that carries a single mutable payload in its data property.
 */
package com.u17173.ark_data.model

data class CommonResult<T>(var data: T)
