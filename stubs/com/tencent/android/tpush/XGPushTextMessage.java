// Stands in for Tencent XG push's XGPushTextMessage (com.tencent.android.tpush; not served by Maven): a pass-through
// message; the app reads none of its members.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
