package cn.galbelor.funny.ui.homepage;

import android.view.View;

/**
 * What remains of the tabbed home page: the no-interest panel that it shows over an article, and
 * the call the panel makes when it is done, which hides it.
 */
public class ActivityHomePage {
    private static View sNoInterestView;

    public static void showNoInterestView(ViewNoInterest view, long articleID) {
        view.setArticleID(articleID);
        view.setVisibility(View.VISIBLE);
        sNoInterestView = view;
    }

    public static void disableNoInterestView() {
        if (sNoInterestView != null) {
            sNoInterestView.setVisibility(View.GONE);
            sNoInterestView = null;
        }
    }
}
