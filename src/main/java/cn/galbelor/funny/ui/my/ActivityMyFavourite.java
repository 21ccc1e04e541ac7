/*
 * Lists the user's favourite articles from the shared FavouriteListManager through an
 * ArticleAdapter built on that manager. Creating the page asks the manager to update, and the
 * manager's onListUpdate callback refreshes the adapter, so rows redraw when the data arrives. A
 * tap opens the article; a long press asks for confirmation, removes the favourite and refreshes
 * the list if that succeeds. The page is the manager's list listener from registerListeners until
 * onDestroy.
 */
package cn.galbelor.funny.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cydevex.data.list.BaseList;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.manager.FavouriteListManager;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.homepage.ArticleAdapter;
import cn.galbelor.funny.ui.homepage.FavouriteArticleActivity;
import cn.galbelor.funny.ui.widget.NavigationBar;

public class ActivityMyFavourite extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, BaseList.OnListUpdateListener {
    private ArticleAdapter adapter;
    private ListView listView;
    private FavouriteListManager favouriteListManager;
    private NavigationBar navBar;

    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityMyFavourite.class);
        context.startActivity(intent);
    }

    /**
     * favouriteListManager is assigned in initData, so it must already be set by the time update()
     * runs after super.onCreate; the result comes back through onListUpdate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favouriteListManager.update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyProfile, UMAnalyticsHelper.kTagMyProfileMyCollectionEnter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_favourite_list;
    }

    @Override
    protected boolean initData() {
        favouriteListManager = AppInstances.getFavouriteListManager();
        // The adapter is built on the manager itself, so a manager change followed by
        // notifyDataSetChanged is enough to redraw the rows.
        adapter = new ArticleAdapter(AppController.instance(), favouriteListManager);
        return true;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.ls_myfavourite);
        //获取页面title
        navBar = (NavigationBar) findViewById(R.id.navBar);

    }

    @Override
    protected void initViews() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {
        // Only the left view of the navigation bar is hooked; onClick finishes the page when it
        // sees that view's id, vgNavbarLeft.
        navBar.getLeftView().setOnClickListener(this);

        listView.setOnItemLongClickListener(onItemLongClickListener);
        listView.setOnItemClickListener(this);
        favouriteListManager.registerOnListUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        favouriteListManager.unregisterOnListUpdateListener(this);
    }

    /**
     * Empty: this page changes nothing when the skin changes.
     */
    @Override
    protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType mode) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vgNavbarLeft:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the manager's items directly, since no header views are
        // added to this list.
        ArticleBaseInfo articleBaseInfo = favouriteListManager.itemAt(position);
        FavouriteArticleActivity.open(this, articleBaseInfo);
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyProfile, UMAnalyticsHelper.kTagMyProfileMyCollectionArticleClick);
    }


    @Override
    public void onListUpdate() {
        adapter.notifyDataSetChanged();
    }

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The article comes from the row's tag, not from the position, so each row view must
            // carry its ArticleBaseInfo as its tag.
            final ArticleBaseInfo articleBaseInfo = (ArticleBaseInfo) view.getTag();
            SDAlertDlg.showDlg("取消收藏", "您确定要取消收藏吗？", ActivityMyFavourite.this, new SDAlertDlg.SDAlertDlgClickListener() {
                @Override
                public void onAlertDlgClicked(boolean isConfirm) {
                    if (isConfirm) {
                        // Removal runs through a callback, and the list refreshes only when the
                        // manager reports success; the delete event is reported as soon as the
                        // user confirms, whatever the outcome.
                        favouriteListManager.removeFavourite(articleBaseInfo, new FavouriteListManager.FavouriteTaskListener() {
                            @Override
                            public void result(boolean succ, String errMessage) {
                                if (succ) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        UMAnalyticsHelper.reportEvent(ActivityMyFavourite.this, UMAnalyticsHelper.kEventMyProfile, UMAnalyticsHelper.kTagMyProfileMyCollectionDeleteClick);
                    }
                }
            }).setPositiveBnText("确定");
            // Returning true consumes the long press, so the normal item click does not also fire.
            return true;
        }
    };

}
