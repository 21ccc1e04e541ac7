/*
 * Static helpers over the Android platform with no state of their own. Screen metrics come from
 * the context's display metrics, and dpToPx builds on the density. The keyboard is shown and
 * hidden through InputMethodManager, and intents add a launcher shortcut or open the package
 * installer. Each call reads the platform afresh.
 */
package cn.cydevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class AndroidPlatformUtil {

    public static int getDeviceScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDeviceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDeviceDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the int cast rounds instead of cutting: 10 dp at density 1.5 is 15.0,
        // giving 15; 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5.
        return (int) (dp * getDeviceDensity(context) + 0.5f);
    }

    /**
     * The Wi-Fi MAC address as the platform reports it.
     */
    public static String getMacAddress(Context context) {
        // The service is fetched from the application context, whatever context the caller passes.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token names the activity's window; flag 0 closes the keyboard
        // however it was opened.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showSoftInput(View view, Context context) {
        // Focus comes first, since showSoftInput acts for the view that holds focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks the launcher to put a home-screen shortcut that starts activityClass.
     */
    public static void addShortcut(Context context, int iconResId, Class<?> activityClass, String name) {
        Intent launch = new Intent(context, activityClass);
        launch.setAction(Intent.ACTION_MAIN);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start the activity the way a
        // launcher icon does.
        launch.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconResId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        context.sendBroadcast(shortcut);
    }

    /**
     * Opens the system installer on the apk file.
     */
    public static void openApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
