/*
 * Downloads one URL to a fixed file under the app's disk directory and feeds byte counts to a
 * listener on the main thread. start() enqueues an OkHttp call and wraps the response body in a
 * counting source. FileUtils.writeCache drains that source to the save path, and each chunk read
 * posts a progress report. A final report with done set follows only after writeCache returns. Any
 * failure, including a non-2xx status, ends in onFailure, which closes the optional update dialog
 * instead.
 */
package com.renvimex.io.download;

import android.os.Handler;
import android.os.Looper;

import com.renvimex.io.app.MyApplication;
import com.renvimex.io.module.DownloadInfo;
import com.renvimex.io.util.FileUtils;
import com.renvimex.io.view.UpdateDialog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 描述：文件下载，保存到 FileUtils.getDiskFileDir(app) + "/app/" + 文件名
 * Progress is reported on the main thread; done comes once the file is whole.
 */
public class DownloadManager {

    public interface ProgressListener {
        void progressChanged(long read, long contentLength, boolean done);
    }

    /**
     * Holds the save path, fixed at construction, and the content length once the response
     * arrives.
     */
    private final DownloadInfo info;
    /**
     * OkHttp callbacks arrive on its own threads, so every listener and dialog call is posted
     * through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressListener progressListener;
    private UpdateDialog updateDialog;

    public DownloadManager(String fileName) {
        info = new DownloadInfo(FileUtils.getDiskFileDir(MyApplication.getInstance()) + "/app/" + fileName);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    //下载失败时关闭更新对话框
    public void setUpdateDialog(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public void start(String url) {
        // Uses a new client per call; enqueue returns at once and the callbacks below run off the
        // main thread.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (updateDialog != null) {
                    // Posted because the dialog must be dismissed on the main thread; the listener
                    // gets no done report on failure.
                    mainHandler.post(updateDialog::dismiss);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is turned into an IOException so it takes the same failure
                    // path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // OkHttp reports -1 when the server sends no length, and that value is passed
                    // on as the total.
                    long total = body.contentLength();
                    info.setContentLength(total);
                    FileUtils.writeCache(progressBody(body, total), new File(info.getSavePath()), info);
                    // Reached only after the whole body has been written, so done=true always
                    // comes after every partial report.
                    report(total, total, true);
                } catch (IOException e) {
                    // Calling the callback's own onFailure keeps one failure path for status, read
                    // and write errors.
                    onFailure(call, e);
                }
            }
        });
    }

    private ResponseBody progressBody(ResponseBody body, long total) {
        BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            // Running byte total for this one body, starting at zero.
            long read;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long count = super.read(sink, byteCount);
                // End of stream returns -1 and is not reported. For example, a 10240-byte body
                // read as 8192 then 2048 reports 8192/10240 and 10240/10240, both with done false.
                if (count > 0) {
                    read += count;
                    report(read, total, false);
                }
                return count;
            }
        });
        // Re-wraps the counting source with the original content type and length, so writeCache
        // reads through it.
        return ResponseBody.create(body.contentType(), total, source);
    }

    private void report(long read, long total, boolean done) {
        if (progressListener != null) {
            mainHandler.post(() -> progressListener.progressChanged(read, total, done));
        }
    }
}
