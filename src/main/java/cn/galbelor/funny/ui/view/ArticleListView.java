/*
 * Wraps a query-backed list view for articles: init builds an ArticleAdapter over the given
 * QueryList and hands both to the parent, and a tapped row opens its article in
 * FavouriteArticleActivity. Pull-down refresh, pull-up load more and refreshRecommend each run the
 * parent's loading and then send one analytics event whose tag says how it was triggered.
 */
package cn.galbelor.funny.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.ui.Clearable;
import cn.cydevex.ui.widget.headfooterlistview.QueryListView;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.homepage.ArticleAdapter;
import cn.galbelor.funny.ui.homepage.FavouriteArticleActivity;

public class ArticleListView extends QueryListView implements AdapterView.OnItemClickListener, Clearable{

    /**
     * Used for the adapter, analytics calls and opening the activity; onItemClick casts it to
     * Activity, so the view must be created with an Activity context.
     */
    private Context _context;

    public ArticleListView(Context context) {
        super(context);
        _context = context;
    }

    public ArticleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    /**
     * Call once before use; with enableLoadMore false the footer is disabled.
     */
    public void init(boolean enableLoadMore, QueryList<ArticleBaseInfo> articleList) {
        ArticleAdapter articleAdapter = new ArticleAdapter(_context, articleList);
        super.init(articleList, articleAdapter);
        if (!enableLoadMore) {
            disableFooterView();
        }
        listView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list's header rows, so those are subtracted to get the adapter
        // index: with one header, a tap at position 3 reads item 2.
        ArticleBaseInfo articleBaseInfo = (ArticleBaseInfo) _adapter.getItem(position - listView().getHeaderViewsCount());
        FavouriteArticleActivity.open((Activity) _context, articleBaseInfo);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        reportRefreshRecommend(UMAnalyticsHelper.kTagHomepagePullDown);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        reportRefreshRecommend(UMAnalyticsHelper.kTagHomepagePullUp);
    }

    /**
     * 刷新推荐接口 按钮上报
     * */
    public void refreshRecommend(String tag) {
        // Scrolls to the top and shows the indicator so a button refresh looks like a pull-down;
        // super.doRefresh is called so the pull-down tag is not reported as well.
        listView().setSelection(0);
        listView().showRefresh();
        super.doRefresh();
        reportRefreshRecommend(tag);
    }

    public void reportRefreshRecommend(String tag) {
        UMAnalyticsHelper.reportEvent(_context, UMAnalyticsHelper.kEventHomepage,
                tag);
    }
}
