/* Stand-in for the uni-app host's module API (com.taobao.weex, not served here): a mini-program page, whose context is its activity. */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
