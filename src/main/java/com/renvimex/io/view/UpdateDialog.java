/*
 * Shows an app update prompt with the model's update log. The update button either installs an APK
 * that is already present or downloads one through DownloadManager, after checking the network and
 * storage permission. The dialog registers itself as both the download progress listener and its
 * own button-click listener, so an update click reaches onButtonClick, which calls manager.start
 * with the model's APK URL. Progress comes back through progressChanged, which drives the circular
 * bar and a progress notification. On completion it restores the button, schedules installation
 * after a short delay and dismisses. In forced-upgrade mode the close control is hidden and the
 * back key is consumed.
 */
package com.renvimex.io.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialog.v3.MessageDialog;
import com.renvimex.io.R;
import com.renvimex.io.download.DownloadManager;
import com.renvimex.io.http.RxObserver;
import com.renvimex.io.interfaces.OnUpdateClickListener;
import com.renvimex.io.module.UpdateModel;
import com.renvimex.io.util.FileUtils;
import com.renvimex.io.util.UNIAppUtils;
import com.renvimex.io.util.UNIPermissionUtils;
import com.renvimex.io.util.UPDATENotificationUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class UpdateDialog extends Dialog implements View.OnClickListener, DownloadManager.ProgressListener, OnUpdateClickListener {

    /**
     * Set to this dialog itself in init, so both CANCEL and UPDATE clicks end up in onButtonClick,
     * where only UPDATE does any work.
     */
    private OnUpdateClickListener buttonClickListener;
    private Context context;
    /**
     * Title for the progress notification, loaded once from resources in init.
     */
    private String downloading;
    private DownloadManager manager;
    private CircleProgressBar mCircleProgressBar;
    private Button update;
    private LinearLayout mLLPro;
    private UpdateModel updateModel;
    private String downloadPath;
    /**
     * Copied from the model in init; decides whether the close control, the back key and a close
     * click can dismiss the dialog.
     */
    private boolean forcedUpgrade;

    /**
     * The model must be stored before init runs, because init reads forcedUpgrade from it and
     * initView reads the update log.
     */
    public UpdateDialog(@NonNull Context context,@NonNull UpdateModel model) {
        super(context, R.style.dialog_bottom_in);
        this.updateModel = model;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        downloading = context.getResources().getString(R.string.start_downloading);

        // The manager gets this dialog both as its progress listener and as its dialog reference,
        // so the download started in onButtonClick reports back through progressChanged.
        manager = new DownloadManager("renvimex.apk");
        manager.setProgressListener(this);
        manager.setUpdateDialog(UpdateDialog.this);
        // Target folder under the app's disk file dir; later compared with the external cache dir
        // path to decide whether storage permission must be checked.
        downloadPath = FileUtils.getDiskFileDir(context)+"/app";
        forcedUpgrade = updateModel.isForcedUpgrade();
        buttonClickListener = this;
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        setContentView(mView);
        setWindowSize();
        initView(mView);

    }

    /**
     * 初始化
     *
     * @param mView
     */
    private void initView(View mView) {
        View ib_close = mView.findViewById(R.id.ib_close);
        TextView tv_description = mView.findViewById(R.id.tv_description);
        update = mView.findViewById(R.id.btn_update);
        mCircleProgressBar = mView.findViewById(R.id.seekbar_car_room);
        mLLPro = mView.findViewById(R.id.ll_progress);
        View line = mView.findViewById(R.id.line);
        mCircleProgressBar.setProgressBarBgColor(Color.parseColor("#999999"));
        mCircleProgressBar.setProgressColor(Color.parseColor("#E31937"));
        update.setOnClickListener(this);
        ib_close.setOnClickListener(this);
        if (forcedUpgrade) {
            line.setVisibility(View.GONE);
            ib_close.setVisibility(View.GONE);
            // Returning true only for KEYCODE_BACK consumes that key, so a forced dialog cannot be
            // closed with back; all other keys pass through unhandled.
            this.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
        tv_description.setText(updateModel.getUpdate_log());
    }

    private void setWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Width is 80 percent of the screen, e.g. a 1080 px wide screen gives (int)(1080 * 0.8) =
        // 864 px; height wraps the content.
        wl.width = (int) (ScreenUtils.getScreenWidth() * 0.8f);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_close) {
            // In forced mode a close click does not dismiss, yet CANCEL is still delivered, and
            // onButtonClick ignores it.
            if (!forcedUpgrade) {//用户选择不更新
                dismiss();
            }
            if (buttonClickListener != null) {
                buttonClickListener.onButtonClick(CANCEL);
            }

        } else if (id == R.id.btn_update) {
            //判断文件是否存在
            boolean isInstall = UNIAppUtils.checkApk(context);
            // When checkApk reports an APK already present, it is installed from the manager's
            // save path and the dialog closes without downloading again.
            if (isInstall) {
                AppUtils.installApp(manager.getInfo().getSavePath());
                dismiss();
                return;
            }
            if (NetworkUtils.isConnected()) {
                // The toast names whether the download runs over Wi-Fi or mobile data, based on
                // the current network type.
                ToastUtils.showLong("当前使用" + (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI ? "无线WIFI" : "手机流量") + "更新");
                //通知更新
                if (NotificationUtils.areNotificationsEnabled()) {
                    UPDATENotificationUtils.showNotification(context, R.drawable.renvimex_logo, "喔油更新", "开始下载");
                }
                //检查权限
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Both branches swap the button for the progress layout; forced mode also disables
                // the button so it cannot be pressed again.
                if (forcedUpgrade) {
                    update.setEnabled(false);
                    update.setVisibility(View.GONE);
                    mLLPro.setVisibility(View.VISIBLE);
                } else {
                    update.setVisibility(View.GONE);
                    mLLPro.setVisibility(View.VISIBLE);
                }
                //下载目录为外部缓存目录时无需申请存储权限
                if (downloadPath.equals(context.getExternalCacheDir().getPath()) || UNIPermissionUtils.checkPermissions(context, permissions)) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onButtonClick(UPDATE);
                    }
                } else {
                    // The runtime request is made only on Android M and later; below that this
                    // branch starts nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SimpleCallback() {


                            @Override
                            public void onGranted() {
                                // After the grant, the click is forwarded to onButtonClick, which
                                // starts the download.
                                buttonClickListener.onButtonClick(UPDATE);
                            }

                            @Override
                            public void onDenied() {
                                ToastUtils.showShort("权限拒绝将无法使用");
                            }
                        }).request();
                    }
                }
            } else {
                //提示文字
                MessageDialog.show((AppCompatActivity) context, "提示", "当前网络不可用");
            }
        }
    }

    @Override
    public void progressChanged(final long read, final long contentLength, final boolean done) {
        // The multiplication is done in long before the integer division, e.g. read 512 of
        // contentLength 2048 gives 51200 / 2048 = 25.
        final int progress = (int) ((read * 100) / contentLength);
        // Posting to the bar's view makes setProgress run on the UI thread, whatever thread
        // reported the progress.
        mCircleProgressBar.post(() -> mCircleProgressBar.setProgress(progress));

        if (done) {
            update.setVisibility(View.VISIBLE);
            mLLPro.setVisibility(View.GONE);
            update.setEnabled(true);
            // After a 500 ms timer observed on the main thread, the APK is installed from the save
            // path, the dialog is dismissed and the notification is cancelled.
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new RxObserver<Long>() {
                        @Override
                        protected void doSuccess(Long aLong) {
                            LogUtils.e(read, contentLength, "应用下载完成");
                            AppUtils.installApp(manager.getInfo().getSavePath());
                            UpdateDialog.this.dismiss();
                            UPDATENotificationUtils.cancelNotification(context);
                        }

                        @Override
                        protected void doError(String errMsg, int errCode) {

                        }
                    });
            // Runs right away, before the timer fires, so the dialog is already gone when
            // installation starts.
            dismiss();
        } else {
            // Each unfinished report updates the notification after 100 ms on an io thread,
            // passing contentLength and read cast to int as maximum and current value.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.io()).
                    subscribe(new RxObserver<Long>() {
                        @Override
                        protected void doSuccess(Long aLong) {
                            UPDATENotificationUtils.showProgressNotification(UpdateDialog.this.context, R.drawable.renvimex_logo, UpdateDialog.this.downloading, progress + "%", (int) contentLength, (int) read);

                        }

                        @Override
                        protected void doError(String errMsg, int errCode) {

                        }
                    });
        }
    }

    @Override
    public void onButtonClick(int which) {
        if (which == UPDATE) {
            // Starts the download from the model's APK URL; CANCEL and any other value do nothing
            // here.
            manager.start(updateModel.getApk_file_url());
        }
    }
}
