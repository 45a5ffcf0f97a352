/*
 * Server icon, id and nullable title, made Parcelable through the Parcelize annotation.
 */
package com.u17173.ark_data.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CommonServer(var icon: String, var id: String, var title: String?) : Parcelable
