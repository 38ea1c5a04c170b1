/*
 * Gson target for the app-update check. The field names must match the JSON keys exactly, so
 * renaming version_code, forcedUpgrade, update_log or apk_file_url breaks parsing.
 */
package com.renvimex.io.module;

public class UpdateModel {
    private int version_code;
    private boolean forcedUpgrade;
    private String update_log;
    private String apk_file_url;

    public int getVersion_code() {
        return version_code;
    }

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public String getApk_file_url() {
        return apk_file_url;
    }
}
