/*
 * Exercises the app's WeChat paths under Robolectric: the mini-program module's loginWeChat and
 * shareWeChat, the answers WeChat hands to WXEntryActivity, and WXPayEntryActivity. setUp makes
 * the mini-program the running one, so each event the app sends through DCUniMPSDK.sendUniMPEvent
 * lands in the shared events map that the tests check. installWeChat fakes a WeChat install that
 * the opensdk accepts. sentToWeChat takes the intent the opensdk started for a request. answer
 * pushes a BaseResp back through the opensdk's own MMessageActV2 channel into a newly built
 * WXEntryActivity.
 */
package com.renvimex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.renvimex.io.api.ApiConstant;
import com.renvimex.io.wxapi.WXEntryActivity;
import com.renvimex.io.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8, 11 and 12: UniModule's WeChat calls, WXEntryActivity and WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * DCUniMPSDK keeps one final map and initialize only clears it, so this reference, taken when
     * the test is constructed, stays the live record of events.
     */
    private final Map<String, Object> events = DCUniMPSDK.getInstance().getEvents();

    /**
     * sendUniMPEvent drops events while no app id is running, so each test starts the mini-program
     * first. startApp throws unless the app's manifest.json is already in the run folder, which is
     * why the release comes before it.
     */
    @Before
    public void setUp() throws Exception {
        Host.releaseMiniProgram();
        DCUniMPSDK.getInstance().startApp(app, ApiConstant.getUniAppid());
    }

    /** WeChat installed, signed as the opensdk checks. */
    private void installWeChat() throws Exception {
        // The opensdk's private WX_APP_SIGNATURE constant is read by reflection, so the fake
        // package carries exactly the signature the opensdk compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Without this package, loginWeChat takes the not-installed branch that the first test
        // checks.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** The request that went out to WeChat. */
    private Bundle sentToWeChat() throws InterruptedException {
        // peek leaves the intent queued, so the getNextStartedActivity call below still gets it,
        // and then removes it.
        Host.runUntil("the request to WeChat", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    /** WeChat hands its answer to WXEntryActivity. */
    private WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The opensdk's intent handling rejects a reply without this token value, which WeChat's
        // own replies carry.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + ApiConstant.getWX_APPID();
        args.bundle = bundle;
        // MMessageActV2 only starts an intent for the target package's .wxapi.WXEntryActivity.
        // Robolectric records that intent without launching anything, so the activity is built
        // from the recorded intent and taken through setup().
        MMessageActV2.send(app, args);
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loginWithoutWeChatShowsToast() throws Exception {
        // No WeChat package is installed in this test, so the module shows the toast instead of
        // sending a request.
        Host.uniModule().loginWeChat(null);
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSendsAuthRequest() throws Exception {
        installWeChat();
        Host.uniModule().loginWeChat(null);
        SendAuth.Req req = new SendAuth.Req(sentToWeChat());
        assertEquals("snsapi_userinfo", req.scope);
    }

    @Test
    public void shareCode1SendsImageWithThumbnailOtherCodeNothing() throws Exception {
        installWeChat();
        File image = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 300 by 200 image scaled with its aspect ratio kept would become 96 by 64. The 96
            // by 96 thumbnail asserted below shows that the thumbnail is brought to a fixed square
            // size.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject options = new JSONObject();
        options.put("code", 2);
        options.put("imgurl", image.getPath());
        Host.uniModule().shareWeChat(options, null);
        // Code 2 must start nothing, and the null check below only sees intents started up to that
        // moment, hence the pause.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        options.put("code", 1);
        Host.uniModule().shareWeChat(options, null);
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(96, thumb.getWidth());
        assertEquals(96, thumb.getHeight());
    }

    @Test
    public void authOkSendsUserInfoToMiniProgram() throws Exception {
        MockWebServer weChatApi = new MockWebServer();
        // MockWebServer answers in enqueue order, so the app's first request gets the token body
        // and its second gets the user info.
        weChatApi.enqueue(new MockResponse().setBody("{\"access_token\":\"token1\",\"openid\":\"openid1\"}"));
        weChatApi.enqueue(new MockResponse().setBody("{\"openid\":\"openid1\",\"nickname\":\"Li\"}"));
        // url("") ends with a slash, and stripping it leaves only scheme, host and port.
        System.setProperty("renvimex.wxApiHost", weChatApi.url("").toString().replaceAll("/$", ""));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code1";
        WXEntryActivity activity = answer(resp);
        Host.runUntil("the user info", () -> events.containsKey("WeChatInFor"));
        assertEquals("{\"openid\":\"openid1\",\"nickname\":\"Li\"}", events.get("WeChatInFor"));
        assertTrue(weChatApi.takeRequest().getPath().contains("code=code1"));
        // The second request uses the access_token and openid taken from the first response body.
        assertEquals("/sns/userinfo?access_token=token1&openid=openid1", weChatApi.takeRequest().getPath());
        assertTrue(activity.isFinishing());
        weChatApi.shutdown();
    }

    @Test
    public void failedTokenRequestShowsToastAndFinishes() throws Exception {
        MockWebServer weChatApi = new MockWebServer();
        // The server is started only to obtain a real address and is then shut down, so the token
        // request fails to connect.
        weChatApi.start();
        System.setProperty("renvimex.wxApiHost", weChatApi.url("").toString().replaceAll("/$", ""));
        weChatApi.shutdown();
        // A fresh SendAuth.Resp has errCode 0, the success code, so the app goes on to request the
        // token.
        WXEntryActivity activity = answer(new SendAuth.Resp());
        Host.runUntil("the toast", () -> "请求授权失败,请重新授权".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareDeniedAndCancelledReachMiniProgram() {
        // A default SendMessageToWX.Resp also has errCode 0 and should give WeChatShare, the first
        // key checked below.
        answer(new SendMessageToWX.Resp());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(denied);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(cancelled).isFinishing());
        // The events map is a LinkedHashMap, so the key set lists the events in the order they
        // were sent.
        assertEquals("[WeChatShare, WeChatRefuse, WeChatCancel]", events.keySet().toString());
    }

    @Test
    public void payCallbackOpensAndReportsNoPayment() throws Exception {
        // The manifest must export WXPayEntryActivity, because WeChat, which is another app,
        // starts it.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WXPayEntryActivity.class), 0).exported);
        // The activity is started with no intent from WeChat. AbsWXPayCallbackActivity's onCreate
        // sends WeChatPay "unpaid" and finishes.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
        assertEquals("unpaid", events.get("WeChatPay"));
    }
}
