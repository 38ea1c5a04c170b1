/*
 * Boots the app process: it publishes the Application as a static singleton, initialises the
 * database, utility and mini-program SDKs, and registers the module that mini-program pages call.
 */
package com.renvimex.io.app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.renvimex.io.unimodule.UniModule;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.litepal.LitePal;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK inits so that code they trigger, and DownloadManager's save path, can
        // reach getInstance(); it is null until onCreate runs.
        instance = this;
        LitePal.initialize(this);
        Utils.init(this);
        DCUniMPSDK.getInstance().initialize(this);
        // "UniModule" is the name that Host.uniModule() passes to createModule.
        WXSDKEngine.registerModule("UniModule", UniModule.class);
    }
}
