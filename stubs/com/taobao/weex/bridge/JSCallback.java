// Stand-in for the Weex engine's JS callback (Weex, a renderer, can't be had).
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
