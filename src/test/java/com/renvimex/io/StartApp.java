/*
 * Runs one first start of the app as a user would, printing a line per step with the visible
 * views, the countdown text and the advert's size and colour. It grants permissions, sends the
 * connectivity broadcast and waits for the record. It then saves a screenshot of the splash and
 * advances one simulated second at a time until the mini-program is running.
 */
package com.renvimex.io;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvimex.io.activity.SplashActivity;
import com.renvimex.io.module.UniInfoModel;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not part of the test suite: run-app.sh runs it against the backend stand-in. It starts the app from
 * its launcher activity as a user would and prints what the screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built from the launcher intent, so the same activity a user's tap would open is
        // exercised.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        show("launched", splash);
        Host.grantPermissions();
        // Follows the same order as SplashFlowTest.launch: 200 ms of simulated time, then the
        // broadcast.
        Host.advance(200);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        System.out.println("network connected, permissions allowed");
        // Waits in real time for the background download, the release and the LitePal save.
        Host.runUntil("the .wgt downloaded, released and recorded", () -> !LitePal.findAll(UniInfoModel.class).isEmpty());
        Host.advance(2200);
        ImageView advert = splash.findViewById(R.id.iv_advert);
        // Any drawable counts here, unlike the tests' check for a BitmapDrawable.
        Host.runUntil("the ad", () -> advert.getDrawable() != null);
        show("ad shown", splash);
        View root = splash.getWindow().getDecorView();
        // setup() has laid out the decor view, so its size is the window's, and drawing it into a
        // bitmap captures the whole screen.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // A relative path, resolved against the working directory of the run.
        try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/splash.png");
        // Each step advances one simulated second and prints the screen, so the output traces the
        // countdown until the mini-program starts.
        while (DCUniMPSDK.getInstance().getRunningAppid() == null) {
            Host.advance(1000);
            show("a second later", splash);
        }
        System.out.println("mini-program started: " + DCUniMPSDK.getInstance().getRunningAppid() + ", splash finishing: " + splash.isFinishing());
    }

    private static void show(String step, SplashActivity splash) {
        StringBuilder line = new StringBuilder("[" + step + "] visible:");
        for (int id : new int[]{R.id.iv_splash, R.id.ll_img, R.id.iv_advert, R.id.fra_jump, R.id.tv_jump}) {
            View view = splash.findViewById(id);
            // isShown requires this view and all its ancestors to be visible, so views inside a
            // hidden container are left out.
            if (view.isShown()) {
                line.append(' ').append(splash.getResources().getResourceEntryName(id));
            }
        }
        line.append("; countdown: \"").append(((TextView) splash.findViewById(R.id.tv_jump)).getText()).append('"');
        ImageView advert = splash.findViewById(R.id.iv_advert);
        if (advert.getDrawable() instanceof BitmapDrawable) {
            Bitmap ad = ((BitmapDrawable) advert.getDrawable()).getBitmap();
            // Masking with 0xFFFFFF drops the alpha, so opaque blue 0xFF0000FF prints as #0000FF.
            line.append(String.format("; ad: %dx%d image, colour #%06X", ad.getWidth(), ad.getHeight(), ad.getPixel(0, 0) & 0xFFFFFF));
        }
        System.out.println(line);
    }
}
