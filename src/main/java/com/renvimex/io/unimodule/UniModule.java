/*
 * Weex module that JavaScript calls to start a WeChat login, share an image to a WeChat chat, or
 * check for an app update. Each WeChat method creates an IWXAPI for the configured app id and
 * registers it. If the WeChat client is missing, the method shows a toast instead. The update
 * check fetches an UpdateModel off the main thread and compares its version code with the
 * installed one. When the server's code is higher, it shows the UpdateDialog held in
 * mUpdateDialog.
 */
package com.renvimex.io.unimodule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvimex.io.api.ApiConstant;
import com.renvimex.io.http.APIServerOther;
import com.renvimex.io.module.UpdateModel;
import com.renvimex.io.util.BitmapUtil;
import com.renvimex.io.util.UNIAppUtils;
import com.renvimex.io.view.UpdateDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述：uni-App插件
 */
public class UniModule extends WXModule {
    /**
     * Created by the first update response that needs it and reused afterwards, so later checks
     * show the dialog built from that first model.
     */
    private UpdateDialog mUpdateDialog;

    @JSMethod(uiThread = true)
    public void loginWeChat(JSCallback callback) {
        Log.e("TAG", "gggggg");
        IWXAPI api = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), ApiConstant.getWX_APPID(), true);
        api.registerApp(ApiConstant.getWX_APPID());
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mWXSDKInstance.getContext(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            // Scope and state are fixed values, and sendReq hands the request to the installed
            // client.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        }
    }

    @JSMethod(uiThread = true)
    public void shareWeChat(JSONObject options, JSCallback callback) {
        Log.e("TAG", "GGGGG--" + options);

        IWXAPI api = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), ApiConstant.getWX_APPID(), true);
        api.registerApp(ApiConstant.getWX_APPID());
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mWXSDKInstance.getContext(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            // code must arrive as an integer for this unboxing cast; only code 1, an image share,
            // is handled, and any other value does nothing.
            int code = (int) options.get("code");
            if (code == 1) {
                // The bitmap may be fetched over the network, so the work runs on a new thread
                // rather than on the UI thread this method is called on.
                new Thread(() -> {
                    String url = (String) options.get("imgurl");
                    Bitmap bitmap = BitmapUtil.getLocalOrNetBitmap(url);
                    WXImageObject imgObj = new WXImageObject(bitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    //压缩
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
                    // The source is recycled only after both the image object and the 96x96
                    // thumbnail copy have been made from it.
                    bitmap.recycle();
                    msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "img";
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                }).start();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void updateApp(JSCallback callback) {
        Log.e("TAG", "gggggg-----");
        getAppVersion();
    }

    private void getAppVersion() {
        APIServerOther.get().doGetAppUpdate(ApiConstant.API_APP_URL())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(UpdateModel model) {
                        Log.e("TAG", GsonUtils.toJson(model));
                        // The context is cast to Activity, so the Weex instance must be hosted by
                        // one; a failed lookup yields 0, which makes any positive server version
                        // look newer.
                        int versionCode = UNIAppUtils.getAppVersionCode((Activity) mWXSDKInstance.getContext());
                        // Example: installed 12 and server 13 shows the dialog, while server 12 or
                        // lower shows nothing.
                        if (versionCode < model.getVersion_code()) {
                            if (mUpdateDialog == null) {
                                mUpdateDialog = new UpdateDialog(mWXSDKInstance.getContext(), model);
                            }
                            // The isShowing check keeps a second updateApp call from showing the
                            // dialog that is already on screen.
                            if (!mUpdateDialog.isShowing()) {
                                mUpdateDialog.show();
                            }
                        }
                    }

                    // A failed request ends here with no action, so neither a dialog nor a message
                    // appears.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
