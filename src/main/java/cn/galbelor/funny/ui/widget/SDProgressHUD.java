/*
 * Blocking progress overlay: a spinning image with an optional message, added as a full-size child
 * of the activity's R.id.rootView frame. The static methods that look up the overlay first map the
 * activity through UiUtil.getRootActivity and then find the overlay by the id view_progress_hub.
 * Callers therefore never keep a reference, and each root frame holds at most one overlay made
 * through showProgressHUB. showProgressHUB creates or reuses the overlay, updateMessage changes
 * its text, and dismiss stops the spin and removes it.
 */
package cn.galbelor.funny.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.UiUtil;
import cn.galbelor.funny.R;

public class SDProgressHUD extends FrameLayout
{
    private TextView textMessage;
    private ImageView imageProgress;
    private RotateAnimation animation;

    /**
     * Private, so instances come only from showProgressHUB, which assigns the id the lookups
     * depend on. When transparent is true, the background of viewProgressHub is cleared, leaving
     * only the spinner and text.
     */
    private SDProgressHUD(Context context, boolean transparent)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_sd_progress_hud, this, true);
        textMessage = (TextView) findViewById(R.id.textProgress);
        imageProgress = (ImageView) findViewById(R.id.imageProgress);
        if (transparent) {
            findViewById(R.id.viewProgressHub).setBackgroundResource(0);
        }
        buildAni();

    }

    private void buildAni()
    {
        // One full turn about the image center every 1500 ms at constant speed, repeating until
        // clearAnimation.
        animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
    }

    public static SDProgressHUD showProgressHUB(Activity ctx)
    {
        return showProgressHUB(ctx, null, false);
    }

    /**
     * An overlay that is already present only gets its message updated; bTransparent applies only
     * when a new overlay is made.
     */
    public static SDProgressHUD showProgressHUB(Activity ctx, String message, boolean bTransparent)
    {
        SDProgressHUD progressHUD;
        View progressHub;

        ctx = UiUtil.getRootActivity(ctx);
        progressHub = SDProgressHUD.getActivityHubView(ctx);
        if(progressHub != null)
        {
            progressHUD = (SDProgressHUD) progressHub;
            progressHUD.updateMessage(message);
        }
        else
        {
            progressHUD = new SDProgressHUD(ctx, bTransparent);
            progressHUD.updateMessage(message);
            FrameLayout containtView = getActivityRootView(ctx);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            // The id must be set before adding so that later getActivityHubView calls find this
            // overlay.
            progressHUD.setId(R.id.view_progress_hub);
            containtView.addView(progressHUD);

            progressHUD.show();
        }

        return progressHUD;
    }

    private static View getActivityHubView(Activity ctx)
    {
        View rootView = ctx.findViewById(R.id.rootView);
        View progressHub = rootView.findViewById(R.id.view_progress_hub);

        return progressHub;
    }

    private static FrameLayout getActivityRootView(Activity ctx)
    {
        return (FrameLayout) ctx.findViewById(R.id.rootView);
    }

    /**
     * Presence in the root frame is the showing state, since dismiss removes the view.
     */
    public static boolean isShowing(Activity ctx)
    {
        ctx = UiUtil.getRootActivity(ctx);
        View progressHub = getActivityHubView(ctx);
        if(progressHub != null)
        {
            return true;
        }

        return false;
    }

    /**
     * Does nothing when no overlay is attached; otherwise it stops the animation before removing
     * the view.
     */
    public static void dismiss(Activity ctx)
    {
        ctx = UiUtil.getRootActivity(ctx);
        SDProgressHUD progressHUD = (SDProgressHUD) SDProgressHUD.getActivityHubView(ctx);
        if(progressHUD == null) return;

        progressHUD.dismiss();
        FrameLayout rootView = getActivityRootView(ctx);
        rootView.removeView(progressHUD);
    }

    public static void updateMessage(Activity ctx, String message)
    {
        ctx = UiUtil.getRootActivity(ctx);
        SDProgressHUD progressHUD = (SDProgressHUD) SDProgressHUD.getActivityHubView(ctx);
        if(progressHUD == null) return;
        progressHUD.updateMessage(message);
    }

    /**
     * Null or empty hides the text view entirely rather than showing a blank line.
     */
    private void updateMessage(String message)
    {
        if (TextUtils.isEmpty(message))
        {
            textMessage.setVisibility(View.GONE);
        }
        else
        {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(message);
        }
    }

    private void show()
    {
        this.imageProgress.startAnimation(animation);
    }

    private void dismiss()
    {
        this.imageProgress.clearAnimation();
    }

    /**
     * Consumes every touch, so views beneath the overlay cannot be used while it shows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return true;
    }
}
