/*
 * Loads an image from a URL or a file path into a Bitmap, and encodes a Bitmap as PNG bytes.
 */
package com.renvimex.io.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {

    /**
     * 加载本地或网络图片: a url with a scheme (http, file) is opened as a URL, anything else as a file path.
     */
    public static Bitmap getLocalOrNetBitmap(String url) {
        // Try-with-resources closes the stream. decodeStream returns null for data it cannot
        // decode, and an I/O error also yields null, so callers must check the result.
        try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Recycling comes only after
        // compress because compress needs the pixels; the bitmap is unusable afterwards.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
