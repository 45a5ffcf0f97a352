package com.syvonia.scaffold.common.config

import android.app.Application

/**
 * Holds the application for code that has no context of its own; set once when the app starts.
 */
class AppManager private constructor() {
    lateinit var app: Application

    companion object {
        @get:JvmName("instanceOf")
        val instance: AppManager by lazy { AppManager() }

        @JvmStatic
        fun getInstance(): AppManager = instance
    }
}
