package cn.galbelor.funny.background.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.controller.ShareController;

/**
 * Holds the share controller and hands it what an article share carries.
 */
public class SocialShareManager {
    public final ShareController mController = new ShareController();

    public void setShareImageAndTextData(Activity activity, String title, String content, Bitmap image, String targetUrl) {
        mController.setShareContent(title, content, image, targetUrl);
    }
}
