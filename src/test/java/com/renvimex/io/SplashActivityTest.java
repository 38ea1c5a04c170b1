package com.renvimex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;



import com.renvimex.io.activity.SplashActivity;
import com.renvimex.io.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensSplashUnderMyApplication() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(app instanceof MyApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fra_jump).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_jump).getVisibility());
    }
}
