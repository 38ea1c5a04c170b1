/*
 * Supplies the backend endpoint URLs and the app identifiers as static getters. Every call reads
 * its system property anew, so tests can redirect the app by setting renvimex.baseUrl before any
 * request is built.
 */
package com.renvimex.io.api;

/**
 * 描述：接口地址与微信、uni-app配置
 * Each value is a setting: the system property "renvimex.<name>" overrides its default.
 */
public class ApiConstant {

    private static String setting(String name, String defaultValue) {
        return System.getProperty("renvimex." + name, defaultValue);
    }

    public static String BASE_URL() {
        return setting("baseUrl", "http://localhost:8080/");
    }

    //uni-App版本信息
    public static String API_UNI_URL() {
        return BASE_URL() + "api/uniapp/version";
    }

    //启动页广告
    public static String API_APP_BANNER() {
        return BASE_URL() + "api/app/banner";
    }

    //App版本信息
    public static String API_APP_URL() {
        return BASE_URL() + "api/app/version";
    }

    public static String getUniAppid() {
        return setting("uniAppId", "__UNI__RENVIMEX");
    }

    public static String getWX_APPID() {
        return setting("wxAppId", "wx0000000000000000");
    }

    public static String getWX_SECRET() {
        return setting("wxSecret", "");
    }

    public static String getWX_API_HOST() {
        return setting("wxApiHost", "https://api.weixin.qq.com");
    }
}
