/*
 * Handler bound to the main looper that passes each message to one replaceable listener.
 */
package com.vv.sgclibrary.ble.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 主线程的静态Handler，消息交给监听者处理
 */
public class MyHandler extends Handler {
    private OnHandlerListener mListener;

    public MyHandler(Context context) {
        // Messages run on the main thread whichever thread sends them.
        super(context.getMainLooper());
    }

    public void setOnHandlerListener(OnHandlerListener listener) {
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before a listener is set are dropped.
        if (mListener != null) {
            mListener.handlerMessage(msg);
        }
    }

    public interface OnHandlerListener {
        void handlerMessage(Message msg);
    }
}
