package com.taldania.inble.listener;

/**
 * Description : scanning listener
 */
public interface ScanListener {
}
