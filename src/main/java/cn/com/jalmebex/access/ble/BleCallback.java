/*
 * Receives the outcome of a Bluetooth door-open round as text plus an error code.
 */
package cn.com.jalmebex.access.ble;

public interface BleCallback {
    void onResult(String result, int errorcode) throws InterruptedException;
}
