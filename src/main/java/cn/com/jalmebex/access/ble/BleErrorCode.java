/*
 * Result codes passed to BleCallback: 1 to 4 mark a failure before or during a command, while 997
 * and 998 report the device's OK or FALSE reply to the open command.
 */
package cn.com.jalmebex.access.ble;

public class BleErrorCode {
    /**
     * 命令超时
     */
    public static final int ERROR_CMD_TIMEOUT = 1;

    /**
     * 没有找到蓝牙设备
     */
    public static final int ERROR_NODEVICE = 2;

    /**
     * 没有列表权限
     */
    public static final int ERROR_NOPERMISSION = 3;

    /**
     *  连接超时
     * */
    public static final int ERROR_CONNECT_TIMEOUT = 4;

    /**
     * 发送成功
     * */
    public static final int ERROR_SUCCESS = 997;

    /**
     * 发送失败
     * */
    public static final int ERROR_FAIL = 998;
}
