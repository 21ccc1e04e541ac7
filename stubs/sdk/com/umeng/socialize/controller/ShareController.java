/*
 * Stand-in for the Umeng social share SDK's share controller. No share platform can be reached
 * here: it keeps the content it was given and the last platform it was asked to post to, and
 * answers every post as a share that did not complete.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ShareController {
    /** The code a post answers with: the share did not complete. */
    public static final int kShareNotSent = 500;

    public static class Config {
        public boolean toastShown = true;

        public void closeToast() {
            toastShown = false;
        }
    }

    private final Config config = new Config();
    public String title;
    public String text;
    public Bitmap image;
    public String targetUrl;
    public SHARE_MEDIA lastPlatform;

    public Config getConfig() {
        return config;
    }

    public void setShareContent(String title, String text, Bitmap image, String targetUrl) {
        this.title = title;
        this.text = text;
        this.image = image;
        this.targetUrl = targetUrl;
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        lastPlatform = platform;
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, kShareNotSent, new SocializeEntity(text, targetUrl));
        }
    }
}
