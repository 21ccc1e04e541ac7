/*
 * Activity shell that hosts a subclass-supplied QueryListView inside a frame under a navigation
 * bar, following the base setup order. getViews inserts the list into the frame, and initViews
 * titles the bar and calls initQueryListView. When the base onCreate returns, refresh is called.
 * Tapping the bar's left view closes the activity.
 */
package cn.galbelor.funny.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.cydevex.ui.widget.headfooterlistview.QueryListView;
import cn.galbelor.funny.R;
import cn.galbelor.funny.ui.widget.NavigationBar;

public abstract class ActivityQueryListViewContainer extends ActivityBase
		implements View.OnClickListener {

	protected FrameLayout frameContainer;
	protected NavigationBar navBar;
	private QueryListView queryListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When initData succeeded, the list is already added and initialized here, so refresh can
		// load into it.
		refresh();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_query_listview_container;
	}

	@Override
	protected void getViews() {
		frameContainer = (FrameLayout) findViewById(R.id.frameContainer);
		navBar = (NavigationBar) findViewById(R.id.navBar);

		queryListView = getQueryListView();
		// getQueryListView is called once here, and the returned view is the one later used by
		// initQueryListView and refresh.
		frameContainer.addView(queryListView);
	}

	@Override
	protected void initViews() {
		navBar.setLeftTextView(setTitle());
		initQueryListView();
	}

	@Override
	protected void registerListeners() {
		navBar.getLeftView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.vgNavbarLeft:
				finish();
                break;
		}
	}

	// 返回要放入容器中的列表视图
	protected abstract QueryListView getQueryListView();

	protected abstract String setTitle();

	/*
	* 刷新
	* */
	protected abstract void refresh();

	/*
	* 初始化
	* */
	protected abstract void initQueryListView();

}
