/*
 * Carries one download's state between DownloadManager and FileUtils.writeCache: the target path,
 * fixed at construction, and the byte counts.
 */
package com.renvimex.io.module;

public class DownloadInfo {
    private final String savePath;
    /**
     * Set from the response before writing starts; it is -1 when the server sent no length.
     */
    private long contentLength;
    private long readLength;

    public DownloadInfo(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getReadLength() {
        return readLength;
    }
}
