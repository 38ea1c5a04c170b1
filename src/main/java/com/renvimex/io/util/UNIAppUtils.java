/*
 * Version helpers for the update flow. They read the installed version code and read one from an
 * apk archive on disk. They also decide whether the cached renvimex.apk in the download
 * directory's app folder is newer than the installed app. checkApk deletes a cached apk that is
 * not newer.
 */
package com.renvimex.io.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.renvimex.io.app.MyApplication;

import java.io.File;

public class UNIAppUtils {
    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getAppVersionCode(Activity mActivity) {
        //获取packagemanager的实例
        int versionCode = 0;
        // 0 is returned when the package lookup throws.
        PackageManager packageManager = mActivity.getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //通过路径获取APK的信息
    public static int getVersionCodeByPath(Context context, String apkPath) {
        //包管理对象
        PackageManager pm = context.getPackageManager();
        //通过包管理器得到Apk包的信息
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        // Reads the archive's package info without installing it; checkApk calls this only after
        // seeing that the file exists, and its catch absorbs any failure.
        return info.versionCode;
    }
    /**
     * 检测本地 apk 版本
     * @return
     */
    public static boolean checkApk(Context context) {
        boolean hasNewerApk = false;
        /**
         * 1、检查本地是否有安装包
         * 2、校验是否是最新版本
         */
        final int appVersionCode = AppUtils.getAppVersionCode();
        try {
            File apkFile = new File(FileUtils.getDiskFileDir(MyApplication.getInstance())+"/app", "renvimex.apk");
            Log.e("File exists----", "apk--" + apkFile.exists());
            if (apkFile.exists()) {
                // The path is rebuilt from the passed context, while the existence check used the
                // application instance; both go through getDiskFileDir.
                int oldVersionCode =getVersionCodeByPath(context, FileUtils.getDiskFileDir(context)+"/app/"+"renvimex.apk");
                Log.e("oldVersionCode----", "apk--" + oldVersionCode);
                // native 版本大于等于缓存包版本
                if (appVersionCode >= oldVersionCode) {
                    // Example: installed 12 with cached 12 deletes the file and returns false,
                    // while cached 13 keeps it and returns true.
                    boolean delete = apkFile.delete(); // 删除旧安装包
                    LogUtils.e(delete ? "老版本删除成功":"老版本删除失败");
                } else {
                    hasNewerApk = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasNewerApk;
    }

    /**
     * 获取存放在本地磁盘的apk文件
     * @return
     */
    public static File getApkFromDisk() {
        try {
            File file = new File(FileUtils.getDiskFileDir(MyApplication.getInstance())+"/app", "renvimex.apk");
            LogUtils.e("File exists----", "apk--" + file.exists());
            // null means there is no cached apk, or building the path threw.
            if (file.exists()) {
                return file;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
