/*
 * Timeouts and scan duration in milliseconds, shared as mutable static fields.
 */
package cn.com.jalmebex.access.ble;

public class BleConfig {
    public static long TIMEOUT_CONNECT = 3000;//连接蓝牙超时时长
    public static long TIMEOUT_CMD = 2000;//发送命令超时时长
    public static long TIME_SACN = 1500;//1500 扫描设备时长
}
