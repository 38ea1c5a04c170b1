/*
 * Test helpers that act for the app's surroundings: driving the main looper on Robolectric's
 * paused clock, granting the permissions a user would, creating UniModule as a mini-program page
 * would, and building .wgt packages. runUntil mixes real waiting with looper idling, so work on
 * background threads can finish and post back. advance moves simulated time for countdowns and
 * delays.
 */
package com.renvimex.io;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.renvimex.io.unimodule.UniModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import com.renvimex.io.api.ApiConstant;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part in tests and in the start run: the main looper on Robolectric's clock, the user's answers. */
public class Host {

    /** Runs the main looper until done holds, while the app's background threads work in real time. */
    public static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        // A 15-second real-time limit, so a stuck condition fails with its label instead of
        // hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs the main-thread messages that are due, including those posted by background
            // threads. It then sleeps 20 ms of real time so those threads can progress before done
            // is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void advance(long millis) {
        // Moves the simulated clock forward and runs every message due by then; 0 just runs what
        // is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user allows what SplashActivity asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** UniModule as the host creates it for a mini-program page (an AppCompatActivity) that calls it. */
    public static UniModule uniModule() throws ReflectiveOperationException {
        // A created and resumed activity backs the WXSDKInstance that the module is bound to.
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        return (UniModule) WXSDKEngine.createModule("UniModule", new WXSDKInstance(page));
    }

    /** The mini-program released through the host, as on an earlier start. */
    public static void releaseMiniProgram() throws IOException {
        File wgt = File.createTempFile("app", ".wgt", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(wgt.toPath(), wgt(ApiConstant.getUniAppid(), "1.0.0"));
        // Puts the mini-program into the SDK's run path, as an earlier download would have,
        // without any request to the backend.
        DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(wgt.getPath(), (code, data) -> null);
    }

    /** A .wgt: a zip holding the manifest.json of the mini-program appId. */
    public static byte[] wgt(String appId, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry manifest = new ZipEntry("manifest.json");
            // A fixed entry time makes the bytes depend only on appId and version, so tests can
            // compare a saved file with a fresh wgt(...) call byte for byte.
            manifest.setTime(0);
            zip.putNextEntry(manifest);
            // A minimal manifest such as {"id": "X", "version": {"name": "1.0.0"}}, with appId and
            // version written in as given.
            zip.write(("{\"id\": \"" + appId + "\", \"version\": {\"name\": \"" + version + "\"}}").getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }
}
