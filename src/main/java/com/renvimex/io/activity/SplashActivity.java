/*
 * Runs the launch screen: after a 200 ms delay it listens for connectivity broadcasts. Once a
 * network is active it stops listening, asks for storage, camera and location permissions, and on
 * grant fetches a banner list and a mini-app version record. That record is compared with the one
 * stored via LitePal. A new or changed version is downloaded as a .wgt file and released into the
 * DCUniMPSDK run path, and then the stored version is updated. startIntent then shows the ad view
 * and starts the countdown, and either its end or a tap on the skip frame launches the mini-app
 * and finishes this activity.
 */
package com.renvimex.io.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;
import com.renvimex.io.R;
import com.renvimex.io.api.ApiConstant;
import com.renvimex.io.app.MyApplication;
import com.renvimex.io.download.DownloadManager;
import com.renvimex.io.http.APIServerOther;
import com.renvimex.io.loadingdialog.CustomLoadingDialog;
import com.renvimex.io.module.BannerModel;
import com.renvimex.io.module.UniInfoModel;
import com.renvimex.io.util.FileUtils;
import com.renvimex.io.util.TimeCountUtils;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.litepal.LitePal;

public class SplashActivity extends AppCompatActivity implements TimeCountUtils.onHandleCountTime {

    @BindView(R.id.ll_img)
    LinearLayout llSplash;
    @BindView(R.id.iv_splash)
    ImageView ivSplash;
    @BindView(R.id.fra_jump)
    FrameLayout mFrajump;
    @BindView(R.id.tv_jump)
    TextView mTvjump;
    @BindView(R.id.iv_advert)
    ImageView mIvadvert;

    /**
     * Rows read from LitePal for the app id of the latest server record; downUniApp clears and
     * refills this list on every call.
     */
    private List<UniInfoModel> localInfoModels = new ArrayList<>();
    /**
     * Banner groups from the server; loadImageUrl only uses the image list of the first group.
     */
    private List<BannerModel> mList = new ArrayList<>();
    /**
     * Shared by the delayed receiver registration and by startIntent's delayed reveal; onDestroy
     * removes all its pending callbacks so neither runs after the activity is gone.
     */
    private Handler mHandler;
    private CustomLoadingDialog mTipDialog;
    private TimeCountUtils mTimeCountUtils;
    /**
     * Non-null only while registered; it is set to null once a network is seen so onDestroy does
     * not unregister it a second time, which would throw.
     */
    private NetworkReceiver mReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        mTipDialog = new CustomLoadingDialog(this);
        mHandler = new Handler();
        mHandler.postDelayed(() -> {
            initReceiver();
        }, 200);
        // Created here but not started; startIntent starts it, and its ticks and completion arrive
        // in doOnCountTime and doAfterCountTime.
        mTimeCountUtils = new TimeCountUtils(5, 1000, this);

    }


    private void initReceiver()
    {
        mReceiver=new NetworkReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver,filter);
    }


    /**
     * Tapping the skip frame launches the mini-app at once instead of waiting for the countdown to
     * end.
     */
    @OnClick({R.id.fra_jump})
    public void onClick(View v) {
        if (v.getId() == R.id.fra_jump) {
            startUniApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       if (mReceiver!=null){
           unregisterReceiver(mReceiver);
       }
       mTimeCountUtils.cancelCountTime();
       mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void doOnCountTime(int time) {
        // Shows the remaining count passed in by the timer after the skip label.
        mTvjump.setText("跳过广告 " + time);
    }

    @Override
    public void doAfterCountTime() {
        startUniApp();
    }


    private class NetworkReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no active network the dialog is shown and the receiver stays registered, so a
            // later connectivity change repeats this check. The first broadcast that finds a
            // network unregisters it, so permissions are requested only once.
            if (intent!=null&&intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo==null){
                    showTipsDialog2("请打开网络连接!");
                }else {
                    unregisterReceiver(this);
                    mReceiver = null;
                    requestPermissions();
                }
            }
        }
    }


    public void requestPermissions() {
        // Below API 23 permissions are granted at install time, so both requests start directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On denial the dialog only offers the app settings page; the network requests start
            // only from onGranted.
            PermissionUtils.permission("STORAGE", "CAMERA", "LOCATION")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // The two requests run independently: the banner only fills the ad
                            // image, while the version check decides when startIntent runs.
                            getBanner();
                            getUniAppVersion();
                        }

                        @Override
                        public void onDenied() {
                            showTipsDialog();
                        }
                    })
                    .request();
        } else {
            getBanner();
            getUniAppVersion();
        }
    }


    private void getUniAppVersion() {
        APIServerOther.get().doGetUniAppUpdate(ApiConstant.API_UNI_URL())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UniInfoModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UniInfoModel uniInfoModel) {
                        Log.e("TAG", GsonUtils.toJson(uniInfoModel));
                        downUniApp(uniInfoModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flow stops here on any request failure, since startIntent is reached
                        // only through downUniApp.
                        showTipsDialog2("请求数据出错,请重新打开!");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Chooses between reusing the released package and downloading a new one. Only the first
     * stored row is compared, because the loop always breaks. For example, stored "1.0.0" against
     * server "1.0.1" deletes the old files and downloads again, while equal versions go straight
     * to startIntent.
     */
    private void downUniApp(UniInfoModel uniInfoModel) {
        localInfoModels.clear();
        localInfoModels.addAll(LitePal.where("appId=?", uniInfoModel.getAppId()).find(UniInfoModel.class));
        if (localInfoModels.size() == 0) {
            Log.e("TAG", "用户未下载数据");
            downloadUniApp(uniInfoModel);
        } else {
            for (UniInfoModel currentModel : localInfoModels) {
                if (currentModel.getAppId().equals(uniInfoModel.getAppId()) && !currentModel.getCurrentVersion().equals(uniInfoModel.getCurrentVersion())) {
                    //删除历史版本Wgt,重新下载
                    Log.e("TAG", "用户须要更新数据");
                    FileUtils.deleteDir();
                    downloadUniApp(uniInfoModel);
                } else {
                    Log.e("TAG", "用户不须要更新数据");
                    startIntent();
                }
                break;
            }
        }
    }


    private void downloadUniApp(UniInfoModel model) {
        // The file name is the app id plus ".wgt"; initUniApp rebuilds the same name under the
        // "app" folder of the disk file directory, so the two paths must stay in step.
        DownloadManager manager = new DownloadManager(model.getAppId() + ".wgt");
        manager.setProgressListener((current, total, finished) -> {
            // Only the callback with finished set releases the package; intermediate progress
            // reports are ignored.
            if (finished) {
                initUniApp(model, new File(FileUtils.getDiskFileDir(MyApplication.getInstance()) + "/app", model.getAppId() + ".wgt"));
            }
        });
        manager.start(model.getDownloadUrl());
    }

    //初始化UniApp
    private void initUniApp(UniInfoModel model, File wgtFile) {
        try {
            DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(wgtFile.getPath(), (code, data) -> {
                // Code 1 is the success case, and only then is the version persisted. A failed
                // release therefore leaves the old version or no row stored, and the next launch
                // downloads again.
                if (code == 1) {
                    List<UniInfoModel> models = LitePal.where("appId=?", model.getAppId()).find(UniInfoModel.class);
                    // Existing rows for this app id get only currentVersion updated, which avoids
                    // duplicate rows; when there are none, the server record itself is saved.
                    if (models.size() > 0) {
                        for (UniInfoModel infoModel : models) {
                            ContentValues values = new ContentValues();
                            values.put("currentVersion", model.getCurrentVersion());
                            LitePal.update(UniInfoModel.class, values, infoModel.getId());
                        }
                    } else {
                        model.save();
                    }
                    startIntent();
                } else {
                    Log.e("TAG", "资源释放失败");
                    // Posted to the UI thread so the dialog is built there, whichever thread runs
                    // this callback.
                    runOnUiThread(() -> showTipsDialog2("资源释放失败,请重新打开!"));
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
            showTipsDialog2("资源释放失败,请重新打开!");
        }
    }


    /**
     * Non-cancelable; the confirm button opens this app's system settings page so the user can
     * grant the missing permissions.
     */
    private void showTipsDialog() {
        MessageDialog.build(this)
                .setCancelable(false)
                .setTitle("提示信息")
                .setTitleTextInfo(new TextInfo().setFontSize(15))
                .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setCancelButton("取消")
                .setMessageTextInfo(new TextInfo().setFontSize(14))
                .setOkButton("确定", (baseDialog, v) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    return false;
                })
                .show();
    }

    /**
     * Shows a non-cancelable message with one confirm button; nothing in this class resumes the
     * flow after it.
     */
    private void showTipsDialog2(String msg) {
        MessageDialog.build(this)
                .setCancelable(false)
                .setTitle("提示信息")
                .setTitleTextInfo(new TextInfo().setFontSize(15))
                .setMessage(msg)
                .setMessageTextInfo(new TextInfo().setFontSize(14))
                .setOkButton("确定", (baseDialog, v) -> false)
                .show();
    }


    public void startIntent() {
        // After 2200 ms the static splash image is swapped for the ad layout and the skip frame,
        // and the countdown starts. The delay is posted on mHandler so onDestroy can cancel it.
        mHandler.postDelayed(() -> {
            ivSplash.setVisibility(View.GONE);
            llSplash.setVisibility(View.VISIBLE);
            mTvjump.setVisibility(View.VISIBLE);
            mFrajump.setVisibility(View.VISIBLE);
            mTimeCountUtils.startCountTime();
        }, 2200);
    }

    private void startUniApp() {
        try {
            // The app id comes from ApiConstant.getUniAppid(), not from the downloaded model.
            DCUniMPSDK.getInstance().startApp(this, ApiConstant.getUniAppid());
            // Finishing removes the splash from the back stack so pressing back does not return to
            // it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            showTipsDialog2("启动失败,请重新打开!");
        }
    }


    private void getBanner() {
        APIServerOther.get().doGetAppBanner(ApiConstant.API_APP_BANNER())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BannerModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BannerModel> models) {
                        Log.e("TAG", GsonUtils.toJson(models));
                        mList.clear();
                        mList.addAll(models);
                        loadImageUrl();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A banner failure is only logged, and the ad image keeps its layout
                        // default.
                        Log.e("TAG", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void loadImageUrl() {
        // Falls back to the bundled drawable when the list or the first group's image list is
        // empty.
        if (mList.size() != 0 && mList.get(0).getImgList().size() != 0) {
            Log.e("TAG", "加载网络图片");
            BannerModel model = mList.get(0);
            Random random = new Random();
            // nextInt(size) picks an index in [0, size); for example, three images give 0, 1 or 2,
            // so each launch may show a different image.
            int number = random.nextInt(model.getImgList().size());
            // skipMemoryCache forces a fresh load each time, and a failed load shows the bundled
            // drawable.
            Glide.with(this).asBitmap().load(model.getImgList().get(number).getImgpath())
                    .error(R.drawable.icon_guang_gao)
                    .skipMemoryCache(true)
                    .into(mIvadvert);
        } else {
            Log.e("TAG", "加载本地图片");
            Glide.with(this).asBitmap().load(R.drawable.icon_guang_gao).into(mIvadvert);
        }
    }
}
