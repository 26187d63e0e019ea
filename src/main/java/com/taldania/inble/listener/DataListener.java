package com.taldania.inble.listener;

/**
 * Description : data listener
 */
public interface DataListener {
}
