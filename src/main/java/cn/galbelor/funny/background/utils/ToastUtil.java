/*
 * Shows a short toast through the app controller, so callers need no Context of their own.
 */
package cn.galbelor.funny.background.utils;

import android.widget.Toast;

import cn.galbelor.funny.background.AppController;

public class ToastUtil {
    public static void showLENGTH_SHORT(String msg) {
        AppController.instance().showToast(msg, Toast.LENGTH_SHORT);
    }
}
