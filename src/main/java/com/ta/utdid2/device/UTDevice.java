/*
 * Returns a device id, from the stored device record or from the update manager, and falls back to
 * a fixed 24-character string of 'f' when neither gives a non-empty value.
 */
package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.b.a.StringUtils;

public class UTDevice {

    /**
     * 获取设备号，无有效值时返回默认设备号
     */
    public static String getUtdid(Context context) {
        DeviceInfo tmpDeviceInfo = DeviceInfoStore.getDevice(context);
        // A missing record and an empty id both reach the fallback.
        if(tmpDeviceInfo != null && !StringUtils.isEmpty(tmpDeviceInfo.getUtdid())) {
            return tmpDeviceInfo.getUtdid();
        }
        return "ffffffffffffffffffffffff";
    }

    /**
     * 获取用于更新的设备号，无有效值时返回默认设备号
     */
    public static String getUtdidForUpdate(Context context) {
        String utdid = UtdidManager.getInstance(context).getUtdid();
        // Null and empty ids get the same fallback as getUtdid.
        if (utdid == null || StringUtils.isEmpty(utdid))
            return "ffffffffffffffffffffffff";
        return utdid;
    }
}
