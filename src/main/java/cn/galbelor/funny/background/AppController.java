package cn.galbelor.funny.background;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.UUID;

/**
 * The application. It starts the account refresh before entry and, once, the device-info report
 * after entry.
 */
public class AppController extends Application implements IController {
    private static final String kKeyDeviceID = "device_id";
    private static AppController sInstance;
    private boolean _entered;

    public static AppController instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * The same "common" file as AppInstances.getCommonPreference().
     */
    public SharedPreferences getCommonPreference() {
        return AppInstances.getCommonPreference();
    }

    /**
     * Made once per install and kept in the common preferences.
     */
    public String deviceID() {
        SharedPreferences pref = getCommonPreference();
        String id = pref.getString(kKeyDeviceID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString(kKeyDeviceID, id).commit();
        }
        return id;
    }

    /**
     * The channel the package was built for, from the manifest's UMENG_CHANNEL meta-data.
     */
    public String packageChannel() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    @Override
    public void preloadBeforeEnterApp() {
        AppInstances.getAccount().updateAccountData();
    }

    @Override
    public void initWhenEnterApp() {
        if (!_entered) {
            _entered = true;
            AppInstances.getUpLoadUserInfoManager(this).reportInfo();
        }
    }

    @Override
    public void clearWhenExitApp() {
        AppInstances.clear();
    }
}
