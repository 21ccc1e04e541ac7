package cn.cydevex.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

    /**
     * @return the versionName of the context's package, or "" when it can't be read
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
