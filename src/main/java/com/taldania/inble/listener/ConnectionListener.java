package com.taldania.inble.listener;

/**
 * Description : connection listener
 */
public interface ConnectionListener {
}
