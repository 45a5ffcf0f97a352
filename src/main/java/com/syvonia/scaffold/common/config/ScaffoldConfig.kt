/*
 * Contract for applying app options: an implementation receives the Application and a
 * GlobalConfigModule.Builder, and returns a GlobalConfigModule.
 */
package com.syvonia.scaffold.common.config

import android.app.Application

import androidx.annotation.NonNull

import com.syvonia.scaffold.common.config.modlue.GlobalConfigModule

interface ScaffoldConfig {

    fun applyOptions(@NonNull application: Application, @NonNull builder: GlobalConfigModule.Builder): GlobalConfigModule
}
