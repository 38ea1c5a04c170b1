/*
 * Reports whether every requested runtime permission is granted; before Android 6.0 permissions
 * are granted at install, so the check is skipped and true is returned.
 */
package com.renvimex.io.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class UNIPermissionUtils {
    public static boolean checkPermissions(Context context, String... permissions) {
        if (isOverMarshmallow()) {
            for (String permission : permissions) {
                // Returns at the first denied permission; an empty list yields true.
                if (ContextCompat.checkSelfPermission(context , permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
