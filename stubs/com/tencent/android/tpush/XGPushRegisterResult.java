// Stands in for Tencent XG push's XGPushRegisterResult (com.tencent.android.tpush; not served by Maven): the app reads
// none of its members.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
