/*
 * Base activity that applies the current skin theme before the window is created, then runs a
 * fixed setup order that subclasses fill in: data check, view lookup, view setup, listener
 * registration and a first skin pass. It registers itself with the shared AppAttriManager, so
 * later skin-mode changes arrive at changeSkinModeTo. That method recolors the rootView background
 * and then hands the same mode to changeViewsSkinModeTo. On destroy it unregisters and walks the
 * view tree to detach background drawables and clear Clearable views.
 */
package cn.galbelor.funny.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.Clearable;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.AppAttriManager;

import com.umeng.analytics.MobclickAgent;

public abstract class ActivityBase extends FragmentActivity implements AppAttriManager.OnChangeSkinModeListener {
	protected AppAttriManager _appAttriManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 先设置主题再创建,才能生效
		_appAttriManager = AppInstances.getAppAttriManager();
		_appAttriManager.registerOnChangeSkinModeListener(this);
		setTheme(_appAttriManager.getCurrentSkinTheme());
		super.onCreate(savedInstanceState);

		// A zero layout id skips setContentView, leaving the content to the subclass.
		if (getLayoutResId() != 0) {
			setContentView(this.getLayoutResId());
		}

		// A false return finishes the activity before any view hook runs, so getViews and the
		// later hooks may assume initData succeeded.
		if (!initData()) {
			finish();
		} else {
			getViews();
			initViews();
			registerListeners();
			changeSkinModeTo(_appAttriManager.getCurrentSkinMode());
		}
	}

	protected abstract boolean initData();

	/**
	 * 由 changeSkinModeTo 调用,切换各视图的皮肤模式
	 */
	protected abstract void changeViewsSkinModeTo(AppAttriManager.SkinModeType type);

	protected abstract int getLayoutResId();

	protected abstract void getViews();

	protected abstract void initViews();

	protected abstract void registerListeners();

	@Override
	public void changeSkinModeTo(AppAttriManager.SkinModeType type) {
		changeRootViewBGBy(type);
		changeViewsSkinModeTo(type);
	}

	protected void changeRootViewBGBy(AppAttriManager.SkinModeType type) {
		// Only layouts with a view of id rootView are recolored; a skin mode other than Day or
		// Night leaves the background unchanged.
		View v = findViewById(R.id.rootView);
		if (v != null) {
			if (type == AppAttriManager.SkinModeType.Day) {
				v.setBackgroundColor(getResources().getColor(R.color.bg_f0));
			} else if (type == AppAttriManager.SkinModeType.Night) {
				v.setBackgroundColor(getResources().getColor(R.color.bg_22));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees each period in which the
		// activity is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate, so this activity stops receiving skin-mode
		// changes.
		_appAttriManager.unregisterOnChangeSkinModeListener(this);
		// 主动调用Drawable.setCallback(null)以清除对Activity的引用
		cleanView(findViewById(R.id.rootView));
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 递归视图并根据需要对视图进行内存清理
	 */
	public static void cleanView(View view) {
		// Depth-first: a view's background callback is dropped and its children are cleaned before
		// its own clear() runs; a null view ends that branch.
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				cleanView(((ViewGroup) view).getChildAt(i));
		}

		if (view instanceof Clearable) {
			((Clearable) view).clear();
		}
	}
}
