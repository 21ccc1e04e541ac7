/*
 * Runs the settings screen: it shows login state and app version, opens the account or login
 * screen, opens the market page, shares a recommendation text, logs out after a confirm dialog,
 * and checks for and downloads a new version. The update path runs through
 * CheckUpdateManager.execute, whose result arrives in onCheckUpdateFinish and is kept in
 * _canUpdate, _reportDataUnit and downloadUrl. Confirming the update dialog starts a DownloadTask.
 * Its progress and finish callbacks post messages to mHandler, which draws a notification from
 * contentView and finally calls openInstallViewBy. initViews reads account from initData and the
 * views from getViews, so both must run first; the listeners added in registerListeners are
 * removed in onDestroy.
 */
package cn.galbelor.funny.ui.my;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.cydevex.netlib.DownloadTask;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.Util;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.Account;
import cn.galbelor.funny.background.data.ReportDataUnit;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.manager.CheckUpdateManager;
import cn.galbelor.funny.background.utils.FormatUtils;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.my.account.ActivityLogin;
import cn.galbelor.funny.ui.my.account.ActivityMyAccount;
import cn.galbelor.funny.ui.widget.NavigationBar;
import cn.galbelor.funny.ui.widget.SDAlertDlgNight;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 设置
 */
public class ActivitySetting extends ActivityBase implements
		View.OnClickListener, CheckUpdateManager.OnUpdateStateChangeListener,
		CheckUpdateManager.OnCheckUpdateListener, DownloadTask.ProgressListener, HttpTask.Listener,
		SDAlertDlg.SDAlertDlgClickListener {

	private NavigationBar navBar;
	private Button bnLogout;
	private RelativeLayout relaMyAccount;
	private TextView tvGiveALike;
	private TextView tvRecommend;
	private TextView tvMarkLogin;
	private RelativeLayout relaCheckUpdate;
	private TextView tvVersion;
	private ImageView ivNew;

	private Account account;
	private AppAttriManager appAttriManager;
	private CheckUpdateManager checkUpdate_manager;
	private boolean _canUpdate;
	private ReportDataUnit _reportDataUnit;
	/**
	 * Non-null only while a download runs: set when the user confirms the update and reset in
	 * onTaskFinish, and onClick uses it to refuse a second download.
	 */
	private DownloadTask _downloadTask;// 后台下载新的版本

	private NotificationManager notifiManager;
	private Notification notification;
	private RemoteViews contentView;
	/**
	 * Static so that the static openInstallViewBy can reach an Activity; it holds whichever
	 * instance last ran initData.
	 */
	private static Activity staActivity;
	/**
	 * Request code for the login screen; onActivityResult matches against it to know a login came
	 * back.
	 */
	private final int LOGINED_REQUEST_CODE = 24;
	/**
	 * Filled only when a check reports an available update; the download started from the dialog
	 * reads it.
	 */
	private String downloadUrl = null;

	/**
	 * The parameter shadows the field, so the caller's code, not 24, is returned in the caller's
	 * onActivityResult.
	 */
	public static void open(Activity activity, int LOGINED_REQUEST_CODE) {
		Intent in = new Intent(activity, ActivitySetting.class);
		activity.startActivityForResult(in, LOGINED_REQUEST_CODE);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_setting;
	}

	@Override
	protected boolean initData() {
		account = AppInstances.getAccount();
		appAttriManager = AppInstances.getAppAttriManager();
		checkUpdate_manager = AppInstances.getsCheckUpdateManager();
		// Starts a check as soon as the screen opens; the outcome comes back through
		// onCheckUpdateFinish.
		checkUpdate_manager.execute();
		notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		staActivity = this;
		return true;
	}

	@Override
	protected void getViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		bnLogout = (Button) findViewById(R.id.bnLogout);
		relaMyAccount = (RelativeLayout) findViewById(R.id.relaMyAccount);
		tvGiveALike = (TextView) findViewById(R.id.tvGiveALike);
		tvMarkLogin = (TextView) findViewById(R.id.tvMarkLogin);
		relaCheckUpdate = (RelativeLayout) findViewById(R.id.relaCheckUpdate);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvRecommend = (TextView) findViewById(R.id.tvRecommend);
		ivNew = (ImageView) findViewById(R.id.ivNew);
	}

	@Override
	protected void initViews() {
		// Guests see the not-logged-in label and no logout button; logged-in users get the
		// opposite, and this runs again after a successful login.
		if (account.isGuest()) {
			bnLogout.setVisibility(View.GONE);
			tvMarkLogin.setText("未登录");
		} else {
			bnLogout.setVisibility(View.VISIBLE);
			tvMarkLogin.setVisibility(View.GONE);
		}

		tvVersion.setText(Util.getAppVersionName(AppController
				.instance()));

		// A single RemoteViews is built here and then changed in place by mHandler for every
		// progress update and the final state.
		contentView = new RemoteViews(AppController.instance().getPackageName(),
				R.layout.notify_update);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventSetting,
				UMAnalyticsHelper.kTagSettingEnter);
	}

	@Override
	protected void registerListeners() {
		navBar.getLeftView().setOnClickListener(this);
		bnLogout.setOnClickListener(this);
		relaMyAccount.setOnClickListener(this);
		tvGiveALike.setOnClickListener(this);
		relaCheckUpdate.setOnClickListener(this);
		tvRecommend.setOnClickListener(this);

		// Registered here and unregistered in onDestroy so the manager does not keep calling a
		// destroyed activity.
		checkUpdate_manager.registerOnUpdateStateChangeListener(this);
		checkUpdate_manager.notifyUpdateState();
		checkUpdate_manager.registerOnCheckUpdateListener(this);
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType mode) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkUpdate_manager.unRegisterOnUpdateStateListener(this);
		checkUpdate_manager.unRegisterOnCheckUpdateListener();
	}

	@Override
	public void onClick(View v) {
		// Back and unmatched ids keep this initial tag, and the event is still reported after the
		// switch.
		String tag = "";
		switch (v.getId()) {
		case R.id.vgNavbarLeft:
			finish();
			break;
		case R.id.relaMyAccount:
			tag = UMAnalyticsHelper.kTagSettingMyAccount;
			if (!account.isGuest()) {
				ActivityMyAccount.open(this);
			} else {
				ActivityLogin.open(this, LOGINED_REQUEST_CODE);
			}
			break;
		case R.id.tvGiveALike:
			tag = UMAnalyticsHelper.kTagSettingEvaluation;
			doGivieALike();
			break;
		case R.id.tvRecommend:
			tag = UMAnalyticsHelper.kTagSettingShare;
			onRecommendClick();
			break;
		case R.id.relaCheckUpdate:
			tag = UMAnalyticsHelper.kTagSettingCheckUpdate;
			// While a download runs the click only shows a toast; break leaves the switch, so the
			// event below is still reported.
			if (_downloadTask != null) {
				ToastUtil.showLENGTH_SHORT("正在下载");
				break;
			}
			// _canUpdate reflects the last finished check; the dialog reports back to this
			// activity's onAlertDlgClicked.
			if (_canUpdate) {
				SDAlertDlg.showDlg("槽点新版" + _reportDataUnit.versionName,
						_reportDataUnit.details, this, this, true);
			} else {
				ToastUtil.showLENGTH_SHORT("当前已经是最新版本!");
			}
			// After either branch a progress HUD is shown and a fresh check starts;
			// onCheckUpdateFinish dismisses the HUD.
			SDProgressHUD.showProgressHUB(this);
			checkUpdate_manager.execute();
			break;
		case R.id.bnLogout:
			tag = UMAnalyticsHelper.kTagSettingLogout;
			onClickLogout();
			break;

		default:
			break;
		}
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventSetting,
				tag);
	}

	/**
	 * 给个赞
	 */
	private void doGivieALike() {
		// A market URI built from this package name; ACTION_VIEW lets whichever app handles that
		// scheme open the store page.
		String str = "market://details?id=" + getPackageName();
		Intent localIntent = new Intent(Intent.ACTION_VIEW);
		localIntent.setData(Uri.parse(str));
		startActivity(localIntent);
	}

	private void onClickLogout() {
		// The skin mode only picks which dialog class is shown; both listeners do the same thing:
		// confirm logs out, reports and closes the screen, cancel only reports.
		if (AppInstances.getAppAttriManager().currentSkinIsDayMode()) {
			SDAlertDlg.showDlg("提示", "确认退出槽点?", this,
					new SDAlertDlg.SDAlertDlgClickListener() {

						@Override
						public void onAlertDlgClicked(boolean isConfirm) {
							if (isConfirm) {
								account.logout();
								UMAnalyticsHelper.reportEvent(
										ActivitySetting.this,
										UMAnalyticsHelper.kEventSetting,
										UMAnalyticsHelper.kTagSettingLogoutYes);
								finish();
							} else {
								UMAnalyticsHelper.reportEvent(
										ActivitySetting.this,
										UMAnalyticsHelper.kEventSetting,
										UMAnalyticsHelper.kTagSettingLogoutNo);
							}
						}
					});
		} else {
			SDAlertDlgNight.showDlg("提示", "确认退出槽点?", this,
					new SDAlertDlgNight.SDAlertDlgClickListener() {

						@Override
						public void onAlertDlgClicked(boolean isConfirm) {
							if (isConfirm) {
								account.logout();
								UMAnalyticsHelper.reportEvent(
										ActivitySetting.this,
										UMAnalyticsHelper.kEventSetting,
										UMAnalyticsHelper.kTagSettingLogoutYes);
								finish();
							} else {
								UMAnalyticsHelper.reportEvent(
										ActivitySetting.this,
										UMAnalyticsHelper.kEventSetting,
										UMAnalyticsHelper.kTagSettingLogoutNo);
							}
						}
					});
		}

	}

	private void onRecommendClick() {
		// Share text comes from a remote config parameter, and the built-in text is used when that
		// is null or empty.
		String reExtraText = MobclickAgent.getConfigParams(this,
				"recommend_to_friend_text");

		if (TextUtils.isEmpty(reExtraText))
			reExtraText = "嗨，我正在使用槽点，你也试试吧。下载地址: http://download.example";

		final Intent reIntent = new Intent(Intent.ACTION_SEND);
		reIntent.setType("text/plain");
		reIntent.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
		reIntent.putExtra(Intent.EXTRA_TEXT, reExtraText);
		reIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser is titled with this activity's title.
		startActivity(Intent.createChooser(reIntent, getTitle()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a matching request code with RESULT_OK refreshes the views, switching them from
		// guest to logged-in.
		if (LOGINED_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
			initViews();
		}
	}

	@Override
	public void onCheckUpdateFinish(boolean res, boolean canUpdate,
			ReportDataUnit data, String errorMsg) {
		SDProgressHUD.dismiss(this);// 关闭进度条
		// Overwritten on every result, including failures, so a failed check leaves _canUpdate as
		// whatever the manager passed.
		_canUpdate = canUpdate;
		if (res) {
			if (canUpdate) {
				// Saved only when an update exists; otherwise the previous data and URL stay as
				// they were.
				_reportDataUnit = data;
				downloadUrl = data.url;
				// Inside the canUpdate branch this always shows the new-version mark.
				ivNew.setVisibility(canUpdate ? View.VISIBLE : View.GONE);
			}
		} else {
			ToastUtil.showLENGTH_SHORT(errorMsg);
		}
	}

	@Override
	public void onAlertDlgClicked(boolean isConfirm) {
		String tag;
		if (isConfirm) {
			// appDir plus a fixed file name; openInstallViewBy builds the same path, so the two
			// must stay identical.
			String path = AppInstances.getPathManager().appDir() + "caodian.apk";
			HttpEngine engine = AppInstances.getHttpEngine();
			// This activity is the task listener (onTaskFinish) and also the progress listener set
			// on the next line.
			_downloadTask = new DownloadTask(downloadUrl, engine, path, null,
					false, false, this);
			_downloadTask.setProgressListener(this);
			_downloadTask.execute();
			ToastUtil.showLENGTH_SHORT("开始下载...");
			tag = UMAnalyticsHelper.kTagSettingUpdateYes;
		} else {
			tag = UMAnalyticsHelper.kTagSettingUpdateNo;
		}
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventSetting,
				tag);
	}

	/**
	 * Created with no Looper, so it binds to the thread that builds the activity; download
	 * callbacks post here so notification work happens on that thread. what 0 means finished, 1
	 * means progress (arg1 total, arg2 downloaded), 2 means cancel the notification.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Every update uses notification id 0, so cancelling 0 removes the progress
				// notification before the installer opens.
				notifiManager.cancel(0);
				openInstallViewBy();
				break;
			case 1:// 在通知栏更新下载进度
				int totalBytes = msg.arg1;
				int downloadBytes = msg.arg2;
				// Built once on the first progress message and reused for each later update.
				if (notification == null) {
					notification = new Notification();
					notification.icon = R.drawable.ic_launcher;
					notification.contentView = contentView;
					notification.tickerText = getResources().getText(
							R.string.app_name);
				}
				// Example: totalBytes 5242880 and downloadBytes 1048576 set the bar's max to
				// 5242880 with progress 1048576, one fifth full, plus a downloaded/total text.
				// Once downloadBytes reaches or passes totalBytes the finished branch runs.
				if (downloadBytes < totalBytes) {
					String downloadedSizeStr = FormatUtils
							.formatBytesToMB(downloadBytes);
					String totalSizeStr = FormatUtils
							.formatBytesToMB(totalBytes);
					String progress = downloadedSizeStr + "/" + totalSizeStr;
					contentView.setTextViewText(R.id.tvProgress, progress);
					contentView.setProgressBar(R.id.pBar, totalBytes,
							downloadBytes, false);
				} else {// 下载完成
					// Switches the layout to its finished view and makes the notification
					// auto-cancel; tapping it sends a broadcast, and FLAG_CANCEL_CURRENT replaces
					// any earlier PendingIntent for the same request.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					contentView.setViewVisibility(R.id.linearDownloading,
							View.GONE);
					contentView.setViewVisibility(R.id.tvDownloaded,
							View.VISIBLE);
					notification.contentView = contentView;
					notification.when = System.currentTimeMillis();
					Intent notificationIntent = new Intent(
							"cn.galbelor.ting.antuoInstall");
					PendingIntent contentItent = PendingIntent.getBroadcast(
							ActivitySetting.this, 0, notificationIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					notification.setLatestEventInfo(ActivitySetting.this,
							getResources().getText(R.string.app_name),
							"下载完成!", contentItent);
				}
				notifiManager.notify(0, notification);
				break;
			case 2:// 取消通知
				notifiManager.cancel(0);
				break;
			}
		};
	};

	@Override
	public void onTaskFinish(HttpTask task) {
		// Cleared before the result is checked, so after success or failure the check-update row
		// can start a new download.
		_downloadTask = null;
		if (task.m_result._succ) {
			ToastUtil.showLENGTH_SHORT("下载完成请安装");
			// what 0 makes mHandler cancel the notification and open the installer.
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.sendToTarget();
		} else {
			ToastUtil.showLENGTH_SHORT(task.m_result.errMsg());
		}
	}

	@Override
	public void onDownloadProgressUpdate(int totalBytes, int downloadBytes) {
		// Byte counts are ints, so they fit directly into arg1 and arg2.
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = totalBytes;
		msg.arg2 = downloadBytes;
		msg.sendToTarget();
	}

	/**
	 * Static and depends on staActivity, so it works only after some instance has run initData.
	 */
	public static void openInstallViewBy() {
		String path = AppInstances.getPathManager().appDir() + "caodian.apk";
		AndroidPlatformUtil.openApk(staActivity, new File(path));
	}

	@Override
	public void onUpdateStateChanged() {
		// Reads the manager's canUpdate field directly rather than this activity's _canUpdate.
		ivNew.setVisibility(checkUpdate_manager.canUpdate ? View.VISIBLE
				: View.GONE);
	}

}
