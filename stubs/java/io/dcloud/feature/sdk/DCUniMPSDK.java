/*
 * Stand-in for DCloud's uni-app host (io.dcloud, not served by any registry here). Release unpacks a
 * .wgt (a zip with a manifest.json whose "id" is the app id) into the host's run folder,
 * files/apps/<id>; startApp starts a released mini-program (it becomes the running one) and fails for
 * one not released; sendUniMPEvent hands an event to the running mini-program, kept in getEvents().
 */
package io.dcloud.feature.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private final Map<String, Object> events = new LinkedHashMap<>();
    private Context context;
    private String runningAppid;

    public interface ICallBack {
        Object onCallBack(int code, Object data);
    }

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context;
        runningAppid = null;
        events.clear();
    }

    private File runPath(String appid) {
        return new File(context.getFilesDir(), "apps/" + appid);
    }

    /** Calls back 1 with the app id once released, or -1 with the reason. */
    public void releaseWgtToRunPathFromePath(String wgtPath, ICallBack callBack) {
        try (ZipFile wgt = new ZipFile(wgtPath)) {
            String appid = new JSONObject(new Scanner(wgt.getInputStream(wgt.getEntry("manifest.json")), "UTF-8")
                    .useDelimiter("\\A").next()).getString("id");
            for (Enumeration<? extends ZipEntry> entries = wgt.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(runPath(appid), entry.getName());
                file.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    Files.copy(wgt.getInputStream(entry), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            callBack.onCallBack(1, appid);
        } catch (Exception e) {
            callBack.onCallBack(-1, e.toString());
        }
    }

    /**
     * The context argument is ignored: the run folder comes from the context given to initialize,
     * and no activity is opened, whereas DCloud's startApp shows the mini-program on screen.
     */
    public void startApp(Context context, String appid) throws Exception {
        if (!new File(runPath(appid), "manifest.json").exists()) {
            throw new Exception(appid + " is not released");
        }
        runningAppid = appid;
    }

    public String getRunningAppid() {
        return runningAppid;
    }

    /** false when no mini-program runs to receive it. */
    public boolean sendUniMPEvent(String event, Object data) {
        if (runningAppid == null) {
            return false;
        }
        events.put(event, data);
        return true;
    }

    public Map<String, Object> getEvents() {
        return events;
    }
}
