/*
 * Shows one saved article by putting an ArticleDetailFragment into the layout's root view. The
 * only thing passed from the list is the article's ID. open starts the activity with the ID as an
 * extra. initData reads it, and initViews adds the fragment built from it. The navigation bar's
 * left item closes the page.
 */
package cn.galbelor.funny.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;

/**
 * One saved article with its comments, in the same fragment as the home screen's pages. The
 * fragment fetches the article by its id, so the page shows what the server holds now.
 */
public class FavouriteArticleActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Intent extra key; open and initData must use the same one.
     */
    private static final String kExtraArticleID = "articleID";

    private long _articleID;
    private NavigationBar navBar;

    public static void open(Activity activity, ArticleBaseInfo articleBaseInfo) {
        Intent intent = new Intent(activity, FavouriteArticleActivity.class);
        // Only the ID crosses the intent, so what the page shows is whatever the fragment loads
        // for that ID.
        intent.putExtra(kExtraArticleID, articleBaseInfo._id);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_favoutite_article;
    }

    @Override
    protected boolean initData() {
        // Without the extra, the ID is 0 and the fragment is asked for article 0.
        _articleID = getIntent().getLongExtra(kExtraArticleID, 0);
        return true;
    }

    @Override
    protected void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
    }

    @Override
    protected void initViews() {
        // The fragment goes into R.id.rootView, which must exist in activity_favoutite_article.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rootView, ArticleDetailFragment.newInstanceWithAid(_articleID))
                .commit();
    }

    @Override
    protected void registerListeners() {
        navBar.getLeftView().setOnClickListener(this);
    }

    /**
     * Left empty, so a skin change does not restyle this page's own views.
     */
    @Override
    protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType type) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The navigation bar's left view is expected to have this ID, since registerListeners
            // sets the listener on getLeftView.
            case R.id.vgNavbarLeft:
                finish();
                break;
            default:
                break;
        }
    }
}
