package com.taldania.inble.listener;

/**
 * Description : state listener
 */
public interface StateListener {
}
