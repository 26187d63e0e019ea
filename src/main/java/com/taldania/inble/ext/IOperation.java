/*
 * Declares the BLE operations a client drives, from scanning and connecting to writing string or
 * byte data, registering an OnOperationListener and releasing.
 */
package com.taldania.inble.ext;

public interface IOperation {

    /**
     * 开始扫描
     */
    void scan(boolean isCallback, Long delayDuration);

    void stopScan();

    void connect(String mac);

    void disconnect();

    void write(String data);

    void write(byte[] bytes);

    void callback(final OnOperationListener listener);

    void release();
}
