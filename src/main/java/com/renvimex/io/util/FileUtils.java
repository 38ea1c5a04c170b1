/*
 * Resolves the app's download directory and works with files in its app subfolder. writeCache
 * streams a response body into a file, starting at the offset already downloaded. getApkFromDisk
 * looks for a cached apk, and deleteDir removes a cached wgt package. All these paths come from
 * getDiskFileDir, so its storage choice decides where every file lives.
 */
package com.renvimex.io.util;

import android.content.Context;
import android.os.Environment;

import com.renvimex.io.api.ApiConstant;
import com.renvimex.io.app.MyApplication;
import com.renvimex.io.module.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Objects;

import okhttp3.ResponseBody;

/**
 * 描述：文件处理工具类
 */
public class FileUtils {

    /**
     * 获取目录
     * @param context
     * @return
     */
    public static String getDiskFileDir(Context context) {
        String cachePath;
        // The external app-specific Downloads folder is used when storage is mounted or is not
        // removable; requireNonNull turns a null directory into an exception instead of a bad
        // path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = Objects.requireNonNull(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }

    public static void writeCache(ResponseBody response, File file, DownloadInfo info) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        long allLength;
        // A stored length of 0 counts as unknown, so the response's own length is used instead.
        if (info.getContentLength() == 0) {
            allLength = response.contentLength();
        } else {
            allLength = info.getContentLength();
        }
        // A length of -1 is not known either: the body is read whole to learn it.
        if (allLength < 0) {
            response = ResponseBody.create(response.contentType(), response.bytes());
            // Example: 1000 bytes already read plus a 4000-byte body gives allLength 5000.
            allLength = info.getReadLength() + response.contentLength();
        }
        // Mode rwd writes file content changes straight through to the storage device.
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
        FileChannel channelOut = randomAccessFile.getChannel();
        try {
            // Only the region from the read offset up to allLength is mapped. For example, offset
            // 1000 with total 5000 maps 4000 bytes, and the loop fills them in order.
            MappedByteBuffer mappedBuffer = channelOut.map(FileChannel.MapMode.READ_WRITE,
                    info.getReadLength(), allLength - info.getReadLength());
            byte[] buffer = new byte[1024 * 4];
            int len;
            while ((len = response.byteStream().read(buffer)) != -1) {
                mappedBuffer.put(buffer, 0, len);
            }
        } finally {
            response.byteStream().close();
            if (channelOut != null) {
                channelOut.close();
            }
            randomAccessFile.close();
        }
    }

    /**
     * 获取存放在本地磁盘的apk文件
     * @return
     */
    public static File getApkFromDisk() {
        try {
            File file = new File(getDiskFileDir(MyApplication.getInstance()) + "/app",
                    "tuyoo.apk");
            // null means there is no cached apk, or building the path threw.
            if (file.exists()) {
                return file;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 删除wgt文件
     * @return
     */
    public static boolean deleteDir() {
        File f = new File(FileUtils.getDiskFileDir(MyApplication.getInstance()) + "/app", ApiConstant.getUniAppid() + ".wgt");
        if (f.exists()) {
            // true means the file existed before the call.
            f.delete();
            return true;
        } else {
            return false;
        }
    }
}
