/* Stand-in for the uni-app host's module API (com.taobao.weex, not served here): a native module, given the page's instance when the host creates it. */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
