/*
 * Drives SplashActivity end to end under Robolectric against a MockWebServer that answers by
 * request path. Each test chooses the backend's answers, the stored record, the network state and
 * the permissions. It then launches the splash, delivers the connectivity broadcast and checks the
 * dialogs, the saved .wgt, the LitePal record, the countdown text, the advert image and whether
 * the mini-program started. Paths with no registered response get 404, which is how a failed
 * request is produced.
 */
package com.renvimex.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.renvimex.io.activity.SplashActivity;
import com.renvimex.io.api.ApiConstant;
import com.renvimex.io.app.MyApplication;
import com.renvimex.io.module.UniInfoModel;
import com.renvimex.io.util.FileUtils;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 6: SplashActivity from the launcher, against a local backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashFlowTest {
    /**
     * Read from the same property-backed setting the app uses, so the served JSON and package ids
     * match what the app expects.
     */
    private static final String APP_ID = ApiConstant.getUniAppid();
    /**
     * Per-test responses, keyed by exact request path and filled in before launch.
     */
    private final Map<String, MockResponse> responses = new HashMap<>();
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Unregistered paths get a 404, so each test serves only the endpoints it needs.
                return responses.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start();
        // Points every ApiConstant URL at this server; the trailing slash from url("/") keeps the
        // appended paths valid.
        System.setProperty("renvimex.baseUrl", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void serveUniApp(String version) throws Exception {
        // Version JSON whose downloadUrl points back at this server, where the matching package is
        // served. For example, version 2.0.0 serves wgt(APP_ID, "2.0.0").
        json("/api/uniapp/version", "{\"appId\":\"" + APP_ID + "\",\"currentVersion\":\"" + version
                + "\",\"downloadUrl\":\"" + server.url("/app.wgt") + "\"}");
        responses.put("/app.wgt", new MockResponse().setBody(new Buffer().write(Host.wgt(APP_ID, version))));
    }

    private void json(String path, String body) {
        responses.put(path, new MockResponse().setBody(body));
    }

    /** Opens the splash and delivers the connectivity broadcast. */
    private void launch() {
        // setup() takes the activity through creation, start and resume.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 200 ms of simulated time runs whatever the splash schedules before the broadcast
        // arrives.
        Host.advance(200);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers that the broadcast queued, without moving the clock.
        Host.advance(0);
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private File wgtFile() {
        // The location where the tests expect the downloaded package: the app's disk directory,
        // then app/, then the appId with .wgt.
        return new File(FileUtils.getDiskFileDir(app) + "/app", APP_ID + ".wgt");
    }

    private String countdown() {
        return ((TextView) splash.findViewById(R.id.tv_jump)).getText().toString();
    }

    private void storeRecord(String version) {
        // Gson fills the LitePal model and save() inserts it, as though an earlier start had
        // recorded this version; no downloadUrl is set.
        GsonUtils.fromJson("{\"appId\":\"" + APP_ID + "\",\"currentVersion\":\"" + version + "\"}", UniInfoModel.class).save();
    }

    @Test
    public void launcherOpensSplashUnderMyApplication() {
        // The intent the launcher would send for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Robolectric creates the application class that the manifest names, so this checks the
        // manifest wiring.
        assertTrue(app instanceof MyApplication);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_splash).getVisibility());
        // Before any network or permission step, only the splash image shows.
        for (int hidden : new int[]{R.id.ll_img, R.id.fra_jump, R.id.tv_jump}) {
            assertEquals(View.GONE, splash.findViewById(hidden).getVisibility());
        }
    }

    @Test
    public void noNetworkShowsDialog() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        // The dialog asks the user to turn on the network.
        assertEquals("请打开网络连接!", latestDialogMessage());
    }

    @Test
    public void deniedPermissionsOfferTheSettingsPage() {
        launch();
        // The permission request is started as a UtilsTransActivity, which is built from that
        // intent so its result can be delivered by hand.
        Intent request = shadowOf(app).getNextStartedActivity();
        UtilsTransActivity permissionActivity = Robolectric.buildActivity(UtilsTransActivity.class, request).setup().get();
        // No permissions were granted in this test, so the result counts as a denial and the app
        // shows a prompt dialog.
        permissionActivity.onRequestPermissionsResult(shadowOf(permissionActivity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示信息", shadowOf(dialog).getTitle().toString());
        // The positive button opens this app's details page in system settings and closes the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.renvimex.io", settings.getDataString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void firstRunDownloadsReleasesRecordsCountsDownAndStarts() throws Exception {
        // With no record and no package yet, the app must download, release and record version
        // 1.0.0.
        serveUniApp("1.0.0");
        Host.grantPermissions();
        launch();
        // The record is the last visible effect of the download path, so polling for it waits out
        // the background work.
        Host.runUntil("the record", () -> !LitePal.findAll(UniInfoModel.class).isEmpty());
        assertEquals("1.0.0", LitePal.findAll(UniInfoModel.class).get(0).getCurrentVersion());
        assertArrayEquals(Host.wgt(APP_ID, "1.0.0"), Files.readAllBytes(wgtFile().toPath()));
        // After 2200 ms of simulated time the countdown shows its first value.
        Host.advance(2200);
        // Each simulated second lowers the number by one, from 5 to 1, and the mini-program must
        // not start while the count runs.
        for (int i = 5; i >= 1; i--) {
            assertEquals("跳过广告 " + i, countdown());
            assertNull(DCUniMPSDK.getInstance().getRunningAppid());
            Host.advance(1000);
        }
        // After the fifth second the mini-program is running and the splash is finishing.
        assertEquals(APP_ID, DCUniMPSDK.getInstance().getRunningAppid());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sameVersionSkipsDownloadAndSkipBoxStartsAtOnce() throws Exception {
        // The record and the released package are both at 1.0.0, matching the server, so nothing
        // should be downloaded.
        storeRecord("1.0.0");
        Host.releaseMiniProgram();
        serveUniApp("1.0.0");
        Host.grantPermissions();
        launch();
        // The record already exists, so waiting on it would pass at once; instead the test waits
        // until at least two requests have reached the server.
        Host.runUntil("the version check", () -> server.getRequestCount() >= 2);
        Host.advance(2200);
        assertEquals("跳过广告 5", countdown());
        // No .wgt was written, which shows the download was skipped.
        assertTrue(!wgtFile().exists());
        // Tapping the skip box starts the mini-program at once, while the countdown still shows 5.
        splash.findViewById(R.id.fra_jump).performClick();
        assertEquals(APP_ID, DCUniMPSDK.getInstance().getRunningAppid());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void otherVersionReplacesWgtAndUpdatesRecord() throws Exception {
        // A record and a saved package at 1.0.0, while the server offers 2.0.0.
        storeRecord("1.0.0");
        wgtFile().getParentFile().mkdirs();
        Files.write(wgtFile().toPath(), Host.wgt(APP_ID, "1.0.0"));
        serveUniApp("2.0.0");
        Host.grantPermissions();
        launch();
        // Polls until the stored version changes; the checks below require the record to be
        // updated rather than a second one added, and the file to hold the new package.
        Host.runUntil("the update", () -> LitePal.findAll(UniInfoModel.class).get(0).getCurrentVersion().equals("2.0.0"));
        assertEquals(1, LitePal.findAll(UniInfoModel.class).size());
        assertArrayEquals(Host.wgt(APP_ID, "2.0.0"), Files.readAllBytes(wgtFile().toPath()));
    }

    @Test
    public void failedRequestShowsErrorDialog() throws Exception {
        // Nothing is registered, so every request gets 404.
        Host.grantPermissions();
        launch();
        Host.runUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog reports a data request error and asks the user to reopen the app.
        assertEquals("请求数据出错,请重新打开!", latestDialogMessage());
    }

    @Test
    public void bannerShowsServerImage() throws Exception {
        // An 8x8 solid blue PNG served at /b.png; its first pixel identifies it on screen.
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        responses.put("/b.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // A banner list with one image whose imgpath points at that PNG.
        assertEquals(Color.BLUE, advertPixel("[{\"imgList\":[{\"imgpath\":\"" + server.url("/b.png") + "\"}]}]"));
    }

    @Test
    public void emptyBannerListShowsIcon() throws Exception {
        // An empty list gives an ad whose first pixel is 255,152,0, the same as a banner with no
        // images.
        assertEquals(Color.rgb(255, 152, 0), advertPixel("[]"));
    }

    @Test
    public void bannerWithoutImagesShowsIcon() throws Exception {
        assertEquals(Color.rgb(255, 152, 0), advertPixel("[{\"imgList\":[]}]"));
    }

    /** The first pixel of the ad that shows when the backend's banner list is bannerJson. */
    private int advertPixel(String bannerJson) throws Exception {
        json("/api/app/banner", bannerJson);
        serveUniApp("1.0.0");
        Host.grantPermissions();
        launch();
        // A full first start is needed before the ad appears, so the test waits for the record and
        // then moves 2200 ms past the splash.
        Host.runUntil("the record", () -> !LitePal.findAll(UniInfoModel.class).isEmpty());
        Host.advance(2200);
        ImageView advert = splash.findViewById(R.id.iv_advert);
        // The image may load off the main thread, so the test polls until the drawable is a
        // bitmap.
        Host.runUntil("the ad", () -> advert.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) advert.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
