package cn.cydevex.ui.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.common_lib.R;

/**
 * A dialog drawn over the activity: it is added to the activity's FrameLayout with id rootView,
 * and found there again by the id view_alert_dlg, so at most one shows at a time. A tap on either
 * button or, when cancelable, outside the dialog closes it and tells the listener.
 */
public class SDAlertDlg extends FrameLayout implements View.OnClickListener {
    public interface SDAlertDlgClickListener {
        void onAlertDlgClicked(boolean confirmed);
    }

    private final FrameLayout rootView;
    private final View alertDlgFrame;
    private final SDAlertDlgClickListener listener;
    private final boolean cancelable;

    private SDAlertDlg(String title, String message, Activity activity, SDAlertDlgClickListener listener, boolean cancelable) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_alert_dlg, this);
        setId(R.id.view_alert_dlg);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootView = (FrameLayout) activity.findViewById(R.id.rootView);
        alertDlgFrame = findViewById(R.id.alertDlgFrame);
        this.listener = listener;
        this.cancelable = cancelable;

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(title);
        if (title == null) {
            textTitle.setVisibility(View.GONE);
            findViewById(R.id.dividerLine).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.textMessage)).setText(message);
        findViewById(R.id.checkBox).setVisibility(View.GONE);
        findViewById(R.id.bnConfirm).setOnClickListener(this);
        findViewById(R.id.bnCancel).setOnClickListener(this);
    }

    public static SDAlertDlg showDlg(String title, String message, Activity activity, SDAlertDlgClickListener listener) {
        return showDlg(title, message, activity, listener, true);
    }

    /**
     * A dialog already showing in the activity is closed first, without telling its listener.
     */
    public static SDAlertDlg showDlg(String title, String message, Activity activity, SDAlertDlgClickListener listener,
                                     boolean cancelable) {
        View old = activity.findViewById(R.id.view_alert_dlg);
        if (old instanceof SDAlertDlg) {
            ((SDAlertDlg) old).dismiss();
        }
        SDAlertDlg dlg = new SDAlertDlg(title, message, activity, listener, cancelable);
        dlg.rootView.addView(dlg);
        return dlg;
    }

    public void setPositiveBnText(String text) {
        ((TextView) findViewById(R.id.bnConfirm)).setText(text);
    }

    public void dismiss() {
        rootView.removeView(this);
    }

    private void close(boolean confirmed) {
        dismiss();
        if (listener != null) {
            listener.onAlertDlgClicked(confirmed);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches never reach the views below.
        if (cancelable && event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            alertDlgFrame.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                close(false);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        close(v.getId() == R.id.bnConfirm);
    }
}
