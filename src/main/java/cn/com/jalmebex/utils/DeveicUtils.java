/*
 * Returns the first non-loopback IPv4 address in the order interfaces and their addresses are
 * listed.
 */
package cn.com.jalmebex.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息工具
 */
public class DeveicUtils {

    /**
     * @return 本机 IPv4 地址(WiFi 或移动网络), 取不到时为 "127.0.0.1"
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Also reached when any exception is thrown during the lookup.
        return "127.0.0.1";
    }
}
