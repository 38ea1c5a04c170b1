/*
 * Tests the in-app update path that a mini-program triggers through UniModule.updateApp. It covers
 * the version check against MockWebServer, the UpdateDialog it may show, the storage permission
 * request, the APK download with progress and the install intent, and the no-network case. It also
 * tests CustomLoadingDialog on its own. The server answers queued responses in order, so each test
 * enqueues the version JSON before the check and the APK before pressing update.
 */
package com.renvimex.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.renvimex.io.loadingdialog.CustomLoadingDialog;
import com.renvimex.io.view.CircleProgressBar;
import com.renvimex.io.view.UpdateDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9, 10 and 13: UniModule.updateApp, UpdateDialog and CustomLoadingDialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    /**
     * The body served as the APK; the saved file must equal it byte for byte.
     */
    private static final byte[] APK = "a newer apk".getBytes();
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Redirects ApiConstant's URLs to this server for the version check.
        System.setProperty("renvimex.baseUrl", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The mini-program calls updateApp and the backend answers versionCode; the dialog that shows, or null. */
    private UpdateDialog updateApp(int versionCode, boolean forced) throws Exception {
        // Queued for the next request: forcedUpgrade and the update log shape the dialog, and
        // apk_file_url points back at this server.
        server.enqueue(new MockResponse().setBody("{\"version_code\":" + versionCode + ",\"forcedUpgrade\":" + forced
                + ",\"update_log\":\"修复已知问题\",\"apk_file_url\":\"" + server.url("/renvimex.apk") + "\"}"));
        // Counted before the call, so the wait below detects this request and not an earlier one.
        int requests = server.getRequestCount();
        Host.uniModule().updateApp(null);
        Host.runUntil("the version check", () -> server.getRequestCount() > requests);
        // Gives the response real time to be handled off the main thread before its result is
        // posted; advance(0) then runs that posted work.
        Thread.sleep(300);
        Host.advance(0);
        // Null when no dialog has shown in this test; otherwise the most recent dialog.
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlyNewerVersionShowsDialog() throws Exception {
        // A server version code of 1 shows no dialog and 2 shows one, so only a code above the
        // app's own triggers the dialog.
        assertNull(updateApp(1, false));
        UpdateDialog dialog = updateApp(2, false);
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
        // Without a forced upgrade, the close button dismisses the dialog.
        dialog.findViewById(R.id.ib_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpgradeHidesCloseAndSwallowsBack() throws Exception {
        UpdateDialog dialog = updateApp(2, true);
        assertEquals(View.GONE, dialog.findViewById(R.id.ib_close).getVisibility());
        // A full back press, key down then key up; a forced dialog ignores it and keeps showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void updateAsksForStorageThenDownloadsAndInstalls() throws Exception {
        UpdateDialog dialog = updateApp(2, false);
        // Queued second, so the download request made after the click gets the APK.
        server.enqueue(new MockResponse().setBody(new Buffer().write(APK)));
        dialog.findViewById(R.id.btn_update).performClick();
        // The progress area appears as soon as update is pressed, before the storage permission is
        // answered.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_progress).getVisibility());
        // The click starts the storage permission request as a UtilsTransActivity.
        UtilsTransActivity permissionActivity = Robolectric.buildActivity(UtilsTransActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Host.grantPermissions();
        // Clears the permission activity's intent, so the next started activity checked below is
        // the install intent.
        shadowOf(app).clearNextStartedActivities();
        // Permissions are granted before the result arrives, so the app reads them as allowed and
        // starts the download.
        permissionActivity.onRequestPermissionsResult(shadowOf(permissionActivity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        Host.runUntil("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The APK is handed over through the utilcode FileProvider; everything from
        // /external_files_path/ onward is cut off so only the authority is compared.
        assertEquals("content://com.renvimex.io.utilcode.fileprovider", install.getData().toString().replaceAll("/external_files_path/.*", ""));
        assertTrue(install.getData().getPath().endsWith("/app/renvimex.apk"));
        // The test expects the save directory to be the external files Download directory, with
        // app/ and the file name from the URL.
        assertArrayEquals(APK, Files.readAllBytes(new File(dialog.getContext().getExternalFilesDir("Download"), "app/renvimex.apk").toPath()));
        // The final done report sets the ring to 100.
        assertEquals(100, ((CircleProgressBar) dialog.findViewById(R.id.seekbar_car_room)).getProgress());
        // No update notification remains once the install starts.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void updateWithoutNetworkShowsDialog() throws Exception {
        UpdateDialog dialog = updateApp(2, false);
        // The network is cut after the dialog shows, so only the update button's own check sees
        // it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.btn_update).performClick();
        // The dialog says the current network is unavailable.
        assertEquals("当前网络不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loadingDialogShowsTipAndClosesOnlyOnBack() {
        CustomLoadingDialog dialog = new CustomLoadingDialog(Robolectric.setupActivity(android.app.Activity.class));
        dialog.show();
        dialog.setTip(R.string.start_downloading);
        // Runs any queued main-thread work so the tip text is current before it is read.
        Host.advance(0);
        assertEquals("正在下载", ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).getText().toString());
        // Touching outside does not close the dialog; back does.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
