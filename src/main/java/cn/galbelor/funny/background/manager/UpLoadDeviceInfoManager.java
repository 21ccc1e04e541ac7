/*
 * Gathers device and app details once, when the instance is built, and posts them as JSON to the
 * server's user-info statistics endpoint. getInstance lazily creates one shared instance, whose
 * constructor runs initData, so every later report reuses the same captured values. reportInfo
 * fills common header fields and then adds "device" and "app_setup" objects. It starts a PostTask
 * only when none is pending. onTaskFinish passes the outcome to the registered listener and then
 * clears the task. Root status is kept in a static field, so every instance reuses the first
 * probe's result.
 */
package cn.galbelor.funny.background.manager;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.Util;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadDeviceInfoManager implements HttpTask.Listener {

    /**
     * Called when a report ends: succ is the task's success flag, and errMsg is null on success or
     * the task's error message on failure.
     */
    public interface OnUploadFinishListener {
        void onCheckUploadFinish(boolean succ,String errMsg);
    }

    private static UpLoadDeviceInfoManager _upLoadUserInfoManager;
    /**
     * Holds the post in flight; while it is non-null, new reports are refused until onTaskFinish
     * or cancel clears it.
     */
    private HttpTask _task;
    private Context _context;

    private OnUploadFinishListener _onUploadFinishListener;
    private String _model;
    private String _os;
    private String _osVer;
    private String _resolution;
    private int _dpi;
    private int _isJailbreak;
    private String _mac;
    private String _carrier;
    private TelephonyManager _telephonyManager;
    private String _appKey;
    private String _appName;
    private String _appVer;
    private String _package;
    private String _channel;
    private static int systemRootState = -1;    //是否root,-1:未判断 0:否 1:是
    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;

    public static UpLoadDeviceInfoManager getInstance(Context context) {
        // Only the first caller's context is kept; context arguments passed to later calls are
        // ignored.
        if (_upLoadUserInfoManager == null) {
            _upLoadUserInfoManager = new UpLoadDeviceInfoManager(context);
        }

        return _upLoadUserInfoManager;
    }

    private UpLoadDeviceInfoManager(Context context) {
        _context = context;
        initData();
    }

    private void initData() {
        _telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        _model = Build.MODEL;
        _os = "Android";
        _osVer = android.os.Build.VERSION.RELEASE;
        // Height comes first, so a screen 1080 wide and 1920 tall gives "1920x1080".
        _resolution = AndroidPlatformUtil.getDeviceScreenHeight(_context) + "x" + AndroidPlatformUtil.getDeviceScreenWidth(_context);
        _dpi = AndroidPlatformUtil.getDeviceDensityDpi(_context);
        _mac = AndroidPlatformUtil.getMacAddress(_context);
        // Goes through the static cache, so the su probe runs only the first time any instance
        // asks.
        _isJailbreak = isRootSystem();
        _carrier = getProvidersName();    //获取运营商信息

        //应用信息
        _appKey = "caodian";
        _appName = "槽点";
        _appVer = Util.getAppVersionName(_context);
        // Package name and channel are read from the AppController singleton rather than from the
        // stored context.
        _package = AppController.instance().getPackageName();
        _channel = AppController.instance().packageChannel();
    }

    /**
     * get opertator providers
     */
    private String getProvidersName() {
        String ProvidersName = "unknown";
        // getSubscriberId can return null when no subscriber ID is available, and the check below
        // then leaves "unknown".
        String IMSI = _telephonyManager.getSubscriberId();
        //  IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通
        if (IMSI != null && !"".equals(IMSI)) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }
        }
        return ProvidersName;
    }

    public void registerOnUploadFinishListener(OnUploadFinishListener onUploadFinishListener) {
        this._onUploadFinishListener = onUploadFinishListener;
    }

    public void unRegisterOnUploadFinishListener() {
        this._onUploadFinishListener = null;
    }

    public void reportInfo() {
        JSONObject postData = new JSONObject();
        // Header fields go in first, and fillReportBody then adds to that same object.
        ServerConfig.fillHeaderInfo(postData);
        postData = fillReportBody(postData);
        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/stat/report_user_info");
        // When a report is already in flight this call does nothing, so repeated calls send one
        // request until _task is cleared.
        if (_task == null) {
            _task = new PostTask(url, engine, postData, this);
            _task.execute();
        }
    }

    /**
     * If a put throws JSONException, the trace is printed and postData is returned as filled so
     * far, which may lack both the device and app_setup objects.
     */
    private JSONObject fillReportBody(JSONObject postData) {
        try {
            JSONObject deviceJsonObject = new JSONObject();
            JSONObject appJsonObject = new JSONObject();
            /**
             * 设备信息
             */
            deviceJsonObject.put("model", _model);
            deviceJsonObject.put("os", _os);
            deviceJsonObject.put("os_ver", _osVer);
            deviceJsonObject.put("resolution", _resolution);
            deviceJsonObject.put("dpi", _dpi);
            deviceJsonObject.put("is_jailbreak", _isJailbreak);
            deviceJsonObject.put("mac", _mac);
            deviceJsonObject.put("carrier", _carrier);

            /**
             * app信息
             */
            appJsonObject.put("app_key", _appKey);
            appJsonObject.put("app_name", _appName);
            appJsonObject.put("app_ver", _appVer);
            appJsonObject.put("package", _package);
            appJsonObject.put("channel", _channel);
            postData.put("device", deviceJsonObject);
            postData.put("app_setup", appJsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postData;
    }

    /**
     * Also called after a task completes; clearing _task here is what lets the next reportInfo
     * start a new post.
     */
    public void cancel() {
        if (_task != null) {
            _task.cancel();
            _task = null;
        }
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            // With no listener registered, the result is dropped.
            if (_onUploadFinishListener != null) {
                _onUploadFinishListener.onCheckUploadFinish(true, null);
            }
        } else {
            if (_onUploadFinishListener != null) {
                _onUploadFinishListener.onCheckUploadFinish(false, task.m_result.errMsg());
            }
        }
        cancel();
    }

    /**
     * 检测手机是否获取root权限
     */
    public int isRootSystem() {
        // Returns the cached answer from an earlier probe; the field is static, so all instances
        // share it.
        if (systemRootState == kSystemRootStateEnable) {
            return kSystemRootStateEnable;
        } else if (systemRootState == kSystemRootStateDisable) {
            return kSystemRootStateDisable;
        }
        // Root counts as present when a file named su exists in any of these five directories; the
        // first match ends the search.
        String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                File file = new File(kSuSearchPaths[i] + "su");
                if (file != null && file.exists()) {
                    systemRootState = kSystemRootStateEnable;
                    return kSystemRootStateEnable;
                }
            }
        } catch (Exception e) {
        }
        systemRootState = kSystemRootStateDisable;
        return kSystemRootStateDisable;
    }
}
