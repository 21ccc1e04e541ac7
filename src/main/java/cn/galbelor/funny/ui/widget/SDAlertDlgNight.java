/*
 * Shows a modal alert as a full-screen overlay inside the activity's R.id.rootView frame, not as a
 * separate window. The static helpers look for an alert already in that frame by the id
 * view_alert_dlg, dismiss it, then build and show a new one, so at most one alert made through
 * them sits in the frame. Visibility doubles as attachment state: show adds the view to the frame
 * only while it is GONE, and dismiss removes it only while it is VISIBLE. Button clicks, back
 * presses and outside taps each end in dismiss followed by one listener callback.
 */
package cn.galbelor.funny.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.funny.R;

public class SDAlertDlgNight extends FrameLayout implements View.OnClickListener {
    public interface SDAlertDlgClickListener {
        /**
         * Receives true only for the confirm button; the cancel button, a back press and an
         * outside tap all pass false.
         */
        void onAlertDlgClicked(boolean comfirmed);
    }

    private TextView title;
    private View dividerLine;
    private TextView textMessage;
    private CheckBox checkBox;
    private FrameLayout rootView;
    private View alertDlgFrame;
    private SDAlertDlgClickListener listener;
    /**
     * When false, back presses and taps outside the dialog frame are consumed without dismissing;
     * the buttons still dismiss.
     */
    private boolean cancelAble = true;

    public SDAlertDlgNight(Context context) {
        super(context);
    }

    /**
     * Builds the dialog hidden and detached, so callers must call show to attach it. The id set
     * here is what getDlgView later searches for, and showOnlyButton hides the cancel button and
     * its divider so only confirm remains.
     */
    public SDAlertDlgNight(String titleSte, String message, Activity activity, SDAlertDlgClickListener listener, boolean cancelAble, boolean showOnlyButton) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_alert_dlg_night, this);
        this.setId(R.id.view_alert_dlg);
        this.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        // Cached so that show and dismiss attach to and detach from the same frame.
        this.rootView = getRootView(activity);
        this.alertDlgFrame = findViewById(R.id.alertDlgFrame);
        this.title = (TextView) findViewById(R.id.title);
        this.dividerLine = findViewById(R.id.dividerLine);
        this.textMessage = (TextView) findViewById(R.id.textMessage);
        this.checkBox = (CheckBox) findViewById(R.id.checkBox);
        // The checkbox starts hidden, and only showCheckBox reveals it.
        this.checkBox.setVisibility(View.GONE);

        if (showOnlyButton) {
            findViewById(R.id.viewButtonDivider).setVisibility(View.GONE);
            findViewById(R.id.bnCancel).setVisibility(View.GONE);
        }

        findViewById(R.id.bnConfirm).setOnClickListener(this);
        findViewById(R.id.bnCancel).setOnClickListener(this);

        this.cancelAble = cancelAble;

        this.listener = listener;
        textMessage.setText(message);
        title.setText(titleSte);
        // A null title hides both the title and its divider line, leaving only the message.
        if (titleSte == null) {
            title.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    public static SDAlertDlgNight showDlg(String title, String message, Activity activity, SDAlertDlgClickListener listener, boolean cancelAble) {
        // Replacing an alert already in the frame keeps two from stacking; the old one is removed
        // without its listener being called.
        SDAlertDlgNight dlg = getDlgView(activity);
        if (dlg != null) {
            // 先关闭老的
            dlg.dismiss();
        }
        dlg = new SDAlertDlgNight(title, message, activity, listener, cancelAble, false);
        dlg.show();
        return dlg;
    }

    public static SDAlertDlgNight showDlgOnlyOneButtom(String title, String message, Activity activity, SDAlertDlgClickListener listener, boolean cancelAble) {
        SDAlertDlgNight dlg = getDlgView(activity);
        if (dlg != null) {
            // 先关闭老的
            dlg.dismiss();
        }
        dlg = new SDAlertDlgNight(title, message, activity, listener, cancelAble, true);
        dlg.show();
        return dlg;
    }

    /**
     * Same as the five-argument showDlg with cancelAble set to true.
     */
    public static SDAlertDlgNight showDlg(String title, String message, Activity activity, SDAlertDlgClickListener listener) {
        return SDAlertDlgNight.showDlg(title, message, activity, listener, true);
    }

    public void setPositiveBnText(String text) {
        ((TextView) findViewById(R.id.bnConfirm)).setText(text);
    }

    public void setNegativeBnText(String text) {
        ((TextView) findViewById(R.id.bnCancel)).setText(text);
    }

    public void showCheckBox(boolean isChecked, String text) {
        checkBox.setChecked(isChecked);
        checkBox.setText(text);
        checkBox.setVisibility(View.VISIBLE);
    }

    /**
     * Colors the inner alertDlgRoot view instead of this overlay frame.
     */
    @Override
    public void setBackgroundColor(int background) {
        findViewById(R.id.alertDlgRoot).setBackgroundColor(background);
    }

    public boolean isShowCheckBox() {
        return checkBox.getVisibility() == View.VISIBLE;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Returns true whenever an alert is showing, even a non-cancelable one, so the back press is
     * consumed without closing it. Only a cancelable alert is dismissed and reports false to its
     * listener.
     */
    public static boolean onBackPressed(Activity activity) {
        SDAlertDlgNight dlg = getDlgView(activity);
        boolean bProcessed = false;
        if (dlg != null && dlg.isShowing()) {
            bProcessed = true;
            if (dlg.cancelAble) {
                dlg.dismiss();
                if (dlg.listener != null) {
                    dlg.listener.onAlertDlgClicked(false);
                }
            }
        }
        return bProcessed;

    }

    public static boolean isShowing(Activity activity) {
        SDAlertDlgNight dlg = getDlgView(activity);
        return dlg != null && dlg.isShowing();
    }

    /**
     * Returns null when the activity has no rootView frame or when no alert is attached to it.
     */
    public static SDAlertDlgNight getDlgView(Activity activity) {
        View rootView = getRootView(activity);
        if (rootView == null) return null;
        View view = rootView.findViewById(R.id.view_alert_dlg);
        return (SDAlertDlgNight) view;
    }

    private static FrameLayout getRootView(Activity activity) {
        FrameLayout rootView = (FrameLayout) activity.findViewById(R.id.rootView);
        return rootView;
    }

    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * The GONE check stops a second call from adding the same view to the frame twice.
     */
    public void show() {
        if (View.GONE == this.getVisibility()) {
            this.setVisibility(View.VISIBLE);
            this.rootView.addView(this);
        }
    }

    /**
     * Only a visible dialog is removed, so repeated calls do nothing more.
     */
    public void dismiss() {
        if (this.getVisibility() == View.VISIBLE) {
            this.setVisibility(View.GONE);
            this.rootView.removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Compares the raw screen position of a press with the visible bounds of alertDlgFrame. A
        // press inside the frame is ignored; a press outside it dismisses and reports false.
        if (cancelAble) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                alertDlgFrame.getGlobalVisibleRect(rect);
                // 点击区域不包含按钮操作框才 dismiss 点击的周边区域
                if (!rect.contains(x, y)) {
                    dismiss();
                    if (listener != null) {
                        listener.onAlertDlgClicked(false);
                    }
                }
            }
        }

        // Consuming every event keeps touches from reaching views beneath the overlay, even when
        // the dialog is not cancelable.
        return true;
    }


    @Override
    public void onClick(View v) {
        // 点击了特定按钮，需要去取消dialog
        dismiss();
        if (listener != null) {
            // Any button other than bnConfirm, which here means bnCancel, reports false.
            listener.onAlertDlgClicked(v.getId() == R.id.bnConfirm);
        }
    }
}
