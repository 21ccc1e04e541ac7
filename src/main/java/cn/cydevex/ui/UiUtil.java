package cn.cydevex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class UiUtil {

    /**
     * The outermost parent of an activity embedded in others, or the activity itself.
     */
    public static Activity getRootActivity(Activity activity) {
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    /**
     * Measures every child exactly to the group's measured size.
     */
    public static void measureChildViews(ViewGroup group) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(group.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(group.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < group.getChildCount(); ++i) {
            group.getChildAt(i).measure(widthSpec, heightSpec);
        }
    }
}
