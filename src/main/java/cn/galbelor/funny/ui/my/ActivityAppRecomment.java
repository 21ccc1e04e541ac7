/*
 * Shows a recommended-apps web page in a WebView and downloads any APK the page links to, showing
 * progress in a status-bar notification and then opening the system installer. The WebView's
 * download listener picks a name for the file and starts a DownloadTask. The task's progress
 * callbacks and its finish callback post messages to mHandler, which updates or clears
 * notification id 0 and then launches the installer. _downloadTask and _currentApkName are shared
 * across these steps: a non-null task means a download is running, and the APK name must stay
 * fixed until that download finishes.
 */
package cn.galbelor.funny.ui.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import cn.cydevex.netlib.DownloadTask;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.FormatUtils;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 推荐软件
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class ActivityAppRecomment extends ActivityBase
		implements CompoundButton.OnCheckedChangeListener, DownloadTask.ProgressListener, View.OnClickListener {

	// Set in getViews; onCreate uses it right after super.onCreate, so it must be assigned by
	// then.
	private WebView _webView;
	private NavigationBar _navBar;
	// Non-null only while a download runs: set in downloadApp and cleared in onTaskFinish, which
	// limits downloads to one at a time.
	private DownloadTask _downloadTask;
	// Used to build the APK path in both downloadApp and openInstallViewBy, so it must not change
	// while a download runs.
	private String _currentApkName;
	private NotificationManager notifiManager;
	// Created on the first progress message and then reused for every later update.
	private Notification notification;
	// Shared with the notification; its progress text, bar and visibility are changed in place.
	private RemoteViews contentView;

	public static void open(Activity activity){
		Intent intent = new Intent(activity, ActivityAppRecomment.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = _webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);// 启用DOM存储
		_webView.loadUrl("http://apps.example/tuijian/android.html");
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each clicked link inside this WebView; returning true tells the WebView
				// the app has handled the URL.
				view.loadUrl(url);
				return true;
			}
		});
		/**
		 * WebView点击下载apk的监听
		 */
		_webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Rejects a second download while one is still running, so _currentApkName cannot
				// change under the first download.
				if (_downloadTask != null) {
					ToastUtil.showLENGTH_SHORT("正在下载");
				}else {
					String str = null;
					try {
						str = URLDecoder.decode(url,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// 从链接参数 name= 中取出apk名称, 链接没有时取它的文件名
					String[] parts = str.split("\\u003F");
					// Example: for ".../Foo.apk?name=Bar", parts[1] is "name=Bar", so at is 0 and
					// the name becomes "Bar" (at + 5 skips "name="). Everything after name= up to
					// the end of the URL is kept.
					int at = parts.length > 1 ? parts[1].indexOf("name=") : -1;
					// If there is no query part, the last path segment is used without ".apk":
					// ".../dl/Foo.apk" gives "Foo".
					_currentApkName = at >= 0 ? parts[1].substring(at + 5) : parts[0].substring(parts[0].lastIndexOf('/') + 1).replaceFirst("\\.apk$", "");
					Log.e("myMessage", "_currentApkName"+_currentApkName);
					downloadApp(url);
				}
			}
		});
		_webView.requestFocus();
	}

	/**
	 * 下载apk文件
	 * @param downloadUrl apk的下载地址
	 */
	private void downloadApp(String downloadUrl) {
		String localPath = AppInstances.getPathManager().appDir() + _currentApkName + ".apk";
		HttpEngine httpEngine = AppInstances.getHttpEngine();

		// 下载apk文件
		_downloadTask = new DownloadTask(downloadUrl, httpEngine, localPath, null, false, false, new HttpTask.Listener() {
			@Override
			public void onTaskFinish(HttpTask task) {
				// Cleared before the result is checked, so a new download can start after either
				// success or failure.
				_downloadTask = null;
				if (task.m_result._succ) {
					ToastUtil.showLENGTH_SHORT("下载完成请安装");
					// Sends message 0 to mHandler, which removes the notification and opens the
					// installer.
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.sendToTarget();
				} else {
					ToastUtil.showLENGTH_SHORT(task.m_result.errMsg());
				}
			}
		});
		_downloadTask.setProgressListener(this);
		_downloadTask.execute();
		ToastUtil.showLENGTH_SHORT("开始下载...");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_app_recommend;
	}

	@Override
	protected boolean initData() {
		notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);// 得到一个通知管理者然后再创建通知
		return true;
	}

	@Override
	protected void getViews() {
		_webView = (WebView) findViewById(R.id.webView);
		_navBar = (NavigationBar) findViewById(R.id.navBar);
	}

	@Override
	protected void initViews() {
		contentView = new RemoteViews(AppController.instance().getPackageName(), R.layout.notify_update);// 相对应的布局文件,通知条布局
	}

	@Override
	protected void registerListeners() {
		_navBar.getLeftView().setOnClickListener(this);
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType mode) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onDownloadProgressUpdate(int totalBytes, int downloadBytes) {
		// Progress reaches the notification through mHandler instead of updating it here. The byte
		// counts travel in arg1 and arg2.
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = totalBytes;
		msg.arg2 = downloadBytes;
		msg.sendToTarget();

	}

	// Built with the no-argument constructor, so it handles messages on the thread that created
	// the activity. Message 0 means the download finished and message 1 carries progress.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notifiManager.cancel(0);
				openInstallViewBy();
				break;

			case 2:
				notifiManager.cancel(0);// 移除删除相应的通知
				break;

			case 1:
				// 更新界面 下载进度
				int total_bytes = msg.arg1;
				int download_bytes = msg.arg2;
				if (notification == null) {
					notification = new Notification();
					notification.icon = R.drawable.ic_launcher;
					notification.contentView = contentView;
				}
				// Example: with total 4000000 and downloaded 1000000, the bar gets max 4000000 and
				// position 1000000 (25%). When downloaded is at least total, including 0 of 0, the
				// finished view is shown instead.
				if (download_bytes < total_bytes) {
					notification.tickerText = _currentApkName;

					String downloadedSize = FormatUtils.formatBytesToMB(download_bytes);
					String totalSize = FormatUtils.formatBytesToMB(total_bytes);
					String progress = downloadedSize + "/" + totalSize;
					contentView.setTextViewText(R.id.tvProgress, progress);
					contentView.setProgressBar(R.id.pBar, total_bytes, download_bytes, false);// 显示确定进度的进度条
				} else {
					// Auto-cancel makes the finished notification go away when the user taps it.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					contentView.setViewVisibility(R.id.linearDownloading, View.GONE);// 隐藏下载信息
					contentView.setViewVisibility(R.id.tvDownloaded, View.VISIBLE);
					notification.contentView = contentView;

					notification.when = System.currentTimeMillis();

					// Tapping the finished notification sends this broadcast action instead of
					// opening an activity.
					Intent intent = new Intent("cn.galbelor.ting.antuoInstall");
					PendingIntent pIntent = PendingIntent.getBroadcast(ActivityAppRecomment.this, 0, intent,
							Intent.FLAG_ACTIVITY_NEW_TASK);
					notification.setLatestEventInfo(ActivityAppRecomment.this, _currentApkName, "下载完成!", pIntent);
				}
				// Every update uses id 0, the same id that messages 0 and 2 cancel.
				notifiManager.notify(0, notification);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 系统跳转到安装界面
	 */
	public void openInstallViewBy() {
		String apkFileName = AppInstances.getPathManager().appDir() + _currentApkName + ".apk";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Viewing the file with the APK MIME type asks the system to open its package installer
		// for that file.
		intent.setDataAndType(Uri.fromFile(new File(apkFileName)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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

}
