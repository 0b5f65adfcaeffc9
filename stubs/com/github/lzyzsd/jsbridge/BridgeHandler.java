// Stand-in for JsBridge's handler type: answers a call from the page; function takes the answer
// back to the page's callback.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
