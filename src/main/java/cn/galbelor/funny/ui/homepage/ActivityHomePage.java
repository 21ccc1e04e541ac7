package cn.galbelor.funny.ui.homepage;

/**
 * What remains of the tabbed home page: the call the no-interest panel makes when it is done.
 * The home screen of this app is ArticleListActivity, which shows no such panel, so there is
 * nothing to hide.
 */
public class ActivityHomePage {

    public static void disableNoInterestView() {
    }
}
