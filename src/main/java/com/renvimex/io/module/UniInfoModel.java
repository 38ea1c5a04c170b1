/*
 * LitePal-backed record of a mini-program version. The tests store it, find it and compare its
 * currentVersion, and Gson can fill it from version JSON.
 */
package com.renvimex.io.module;

import org.litepal.crud.LitePalSupport;

public class UniInfoModel extends LitePalSupport {
    private long id;
    private String appId;
    private String currentVersion;
    private String downloadUrl;

    public long getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
