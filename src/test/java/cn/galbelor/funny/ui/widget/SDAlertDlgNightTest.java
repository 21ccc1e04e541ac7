package cn.galbelor.funny.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.galbelor.funny.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDAlertDlgNightTest {
    private final List<Boolean> answers = new ArrayList<Boolean>();

    private Activity activityWithRoot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(R.id.rootView);
        activity.setContentView(root);
        return activity;
    }

    @Test
    public void confirmAnswersTrueAndBackCancelsWithFalse() {
        Activity activity = activityWithRoot();
        SDAlertDlgNight.showDlg("Title", "Message", activity, answers::add);
        assertTrue(SDAlertDlgNight.isShowing(activity));
        SDAlertDlgNight.getDlgView(activity).findViewById(R.id.bnConfirm).performClick();
        assertFalse(SDAlertDlgNight.isShowing(activity));

        SDAlertDlgNight.showDlg(null, "Again", activity, answers::add);
        assertTrue(SDAlertDlgNight.onBackPressed(activity));
        assertFalse(SDAlertDlgNight.isShowing(activity));
        assertEquals(List.of(true, false), answers);
    }
}
