// Stand-in for Weex's JSCallback (com.taobao.weex.bridge): the JS function a module method answers through.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
