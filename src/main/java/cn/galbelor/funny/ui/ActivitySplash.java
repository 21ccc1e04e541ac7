/*
 * Splash screen that shows a layout for a fixed delay, then opens ArticleListActivity and
 * finishes. Timing and work go through MyHandler, which holds only a weak reference to the
 * activity, so messages for a collected instance are ignored. When the window gains focus, a
 * preload message updates the online analytics config, tries to add a launcher shortcut and asks
 * AppController to preload. The delayed welcome-over message sent from onCreate performs the
 * screen switch.
 */
package cn.galbelor.funny.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.ui.homepage.ArticleListActivity;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ActivitySplash extends Activity {
    private static final int kPreLoadData = 26;
    private static final int kWelcomeOver = 27;

    private Handler handler = new MyHandler(this);

    /**
     * Application context kept in a static so the handler can build the intent; it is set in
     * onCreate before any message is posted.
     */
    private static Context sCtx;

    static class MyHandler extends Handler {
        // 弱引用
        WeakReference<ActivitySplash> mActivity;

        MyHandler(ActivitySplash activity) {
            mActivity = new WeakReference<ActivitySplash>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivitySplash theActivity = mActivity.get();
            if (theActivity != null) {
                if (kPreLoadData == msg.what) {
                    MobclickAgent.updateOnlineConfig(theActivity);
                    theActivity.tryAddShortcut();
                    AppController.instance().preloadBeforeEnterApp();
                } else {
                    Intent intent = new Intent(ActivitySplash.sCtx, ArticleListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    theActivity.startActivity(intent);
                    theActivity.finish();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sCtx = getApplicationContext();
        // The switch fires 1200 ms after creation whether or not preload has finished.
        handler.sendEmptyMessageDelayed(kWelcomeOver, 1200);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Focus can be gained more than once, so preload may run again; the shortcut step is
            // guarded by its own preference flag.
            handler.sendEmptyMessage(kPreLoadData);
        }
    }

    public void tryAddShortcut() {
        // 添加
        SharedPreferences pf = AppController.instance().getCommonPreference();
        String key = "addShortcut";
        // The flag is committed before the shortcut call, so a call that fails is not retried on
        // later launches.
        if (!pf.getBoolean(key, false)) {
            // 只尝试一次
            SharedPreferences.Editor editor = pf.edit();
            editor.putBoolean(key, true);
            editor.commit();
            AndroidPlatformUtil.addShortcut(this, R.drawable.ic_launcher, ActivitySplash.class,
                    getString(R.string.app_name));
        }
    }
}
