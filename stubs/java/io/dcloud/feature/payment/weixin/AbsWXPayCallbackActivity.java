/*
 * Stand-in (billing) for the uni-app host's WeChat pay callback activity: no payment can be made here,
 * so it reports none to the mini-program and finishes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

import io.dcloud.feature.sdk.DCUniMPSDK;

public abstract class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DCUniMPSDK.getInstance().sendUniMPEvent("WeChatPay", "unpaid");
        finish();
    }
}
