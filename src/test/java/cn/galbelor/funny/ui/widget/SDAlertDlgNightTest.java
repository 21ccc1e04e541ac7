/*
 * Robolectric tests for the alert dialog, the edit sheet and the progress overlay. Each test
 * builds activities whose content is a FrameLayout with id rootView, opens a widget, acts on it
 * the way a user would, and checks whether it is still showing and which values reached the
 * listener.
 */
package cn.galbelor.funny.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDAlertDlgNightTest {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time. It
     * records each Boolean answer passed to the dialog listener, in the order the answers arrive.
     */
    private final List<Boolean> answers = new ArrayList<Boolean>();

    private Activity activityWithRoot() {
        // setup() takes the activity through create, start and resume, so it is ready before the
        // widgets are shown on it.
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

        // The second dialog is opened on the same activity after the first one closed, and this
        // time its title is null.
        SDAlertDlgNight.showDlg(null, "Again", activity, answers::add);
        assertTrue(SDAlertDlgNight.onBackPressed(activity));
        assertFalse(SDAlertDlgNight.isShowing(activity));
        // The confirm click must add true, and the back press must then add false, in that order.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    @Config(application = AppController.class)
    public void nightSheetShowsItsItemsAndATappedItemReachesTheListenerWithItsTag() {
        List<Integer> tags = new ArrayList<Integer>();
        SDEditSheetNight sheet = new SDEditSheetNight(activityWithRoot(), tags::add, "分享给好友");
        sheet.addEditItem("微信好友", R.drawable.wx_logo, 1, false);
        // This item is added second, so it is child 1 of the container. It has drawable 0 and tag
        // 4.
        sheet.addEditItem("QQ空间", 0, 4, true);
        sheet.show();
        ViewGroup items = (ViewGroup) sheet.findViewById(R.id.vgActionContainer);
        assertEquals("QQ空间", ((TextView) items.getChildAt(1).findViewById(R.id.tvItem)).getText().toString());

        items.getChildAt(1).findViewById(R.id.linearItem).performClick();
        assertFalse(sheet.isShowing());
        // The listener gets the item's tag (4), not its position in the container (1).
        assertEquals(List.of(4), tags);
    }

    @Test
    public void theProgressOverlayOfTheOutermostScreenShowsToAScreenInsideIt() {
        Activity outer = activityWithRoot();
        Activity inner = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the outer activity has a rootView. The inner activity gets outer as its parent
        // through the Robolectric shadow.
        shadowOf(inner).setParent(outer);
        SDProgressHUD.showProgressHUB(inner);
        assertTrue(SDProgressHUD.isShowing(inner));

        SDProgressHUD.dismiss(inner);
        assertFalse(SDProgressHUD.isShowing(inner));
    }
}
