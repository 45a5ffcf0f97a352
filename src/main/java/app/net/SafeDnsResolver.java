/*
 * Resolves host names for OkHttp and orders the results so IPv4 addresses come before IPv6 ones.
 * An empty or null host, or a NullPointerException during resolution, falls back to OkHttp's
 * system resolver.
 */
package app.net;

import android.text.TextUtils;

import okhttp3.Dns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持 DNS ipv6/ipv4解析，IPV4 优先
 */

public class SafeDnsResolver implements Dns {


    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {

        if (TextUtils.isEmpty(host)) {

            return Dns.SYSTEM.lookup(host);
        }

        try {

            List<InetAddress> result = new ArrayList<>();

            // An UnknownHostException from getAllByName is not caught here and reaches the caller.
            InetAddress[] addresses = InetAddress.getAllByName(host);

            // 手动添加IPV4判断条件，数据排序
            for (InetAddress address : addresses) {

                // Inserting at index 0 puts IPv4 entries first but reverses their order among
                // themselves; for example, resolved [A4, B4, C6] becomes [B4, A4, C6].
                if (address instanceof Inet4Address) {
                    // 优先使用IPV4
                    result.add(0, address);
                } else {
                    result.add(address);
                }
            }

            return result;

        } catch (NullPointerException e) {
            // 解析抛出 NPE 时回退到系统解析
            return Dns.SYSTEM.lookup(host);
        }
    }
}
