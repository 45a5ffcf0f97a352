/*
 * Forwards every log line it receives to DebugLog under the "okhttp" tag.
 */
package app.network

import app.util.DebugLog
import j.m0.a.b

class OkHttpLogger : b {
    override fun a(log: String) {
        DebugLog.log("okhttp", log)
    }
}
