/* Stand-in for the uni-app host's module API (com.taobao.weex, not served here): the mini-program's callback. */
package com.taobao.weex.bridge;

/**
 * Declares no methods, whereas Weex's JSCallback has invoke and invokeAndKeepAlive.
 */
public interface JSCallback {
}
