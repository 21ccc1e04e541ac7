package cn.galbelor.funny.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.ui.my.account.AccountScreens;
import cn.galbelor.funny.ui.my.account.ActivityLogin;
import cn.galbelor.funny.ui.read.ViewArticleMoreActions;
import com.umeng.fb.FeedbackActivity;
import standin.Settings;

/**
 * The jobs of issue 8, each from the home screen (through its avatar to the My page where the
 * job starts there) and on by tapping what the screens show, against the stand-in server.
 */
public class MyPageJobsTest extends AccountScreens {
    private static final String kGuestName = "登录后可同步您的订阅";

    @Test
    public void myPageShowsAGuestAndThenTheMemberFromMemberInfo() {
        ActivityMy my = myPage();
        assertEquals(kGuestName, text(my, R.id.tvBaseName));
        tap(my, R.id.tvFavoutite); // a guest's favourites ask for a login
        logIn(open(my, ActivityLogin.class), kPhone, kPassword);
        assertEquals("阿槽", text(my, R.id.tvBaseName));

        // Renamed on another device: the My page opened again shows what member_info says now.
        server.members.byId.get(1001L).addProperty("name", "改过的名字");
        my.onBackPressed();
        closed(my);
        my = myPage();
        ActivityMy shown = my;
        AppTestSupport.waitFor(() -> "改过的名字".equals(text(shown, R.id.tvBaseName)));
        // The member's avatar (picture 501), as the stand-in draws it: one colour from its id.
        showsColor((ImageView) my.findViewById(R.id.ivAvatar), 0xff000000 | java.awt.Color.HSBtoRGB((501 * 0.137f) % 1f, 0.5f, 0.85f));
        tap(my, R.id.vgNavbarRight);
        assertNotNull(open(my, ActivitySetting.class));
    }

    @Test
    public void settingsShowVersionSendAGuestToLogInAndStartLikeAndRecommend() {
        ActivitySetting setting = settings(myPage());
        assertEquals("1.0", text(setting, R.id.tvVersion));
        assertEquals("未登录", text(setting, R.id.tvMarkLogin));
        assertEquals(View.GONE, setting.findViewById(R.id.bnLogout).getVisibility());

        tap(setting, R.id.tvGiveALike);
        Intent like = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("market://details?id=cn.galbelor.funny", like.getDataString());
        tap(setting, R.id.tvRecommend);
        Intent share = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://download.example"));

        tap(setting, R.id.relaMyAccount);
        logIn(open(setting, ActivityLogin.class), kPhone, kPassword);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.bnLogout).getVisibility());
        logOut(setting);
        assertTrue(AppInstances.getAccount().isGuest());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndOpenedToInstall() throws Exception {
        ActivitySetting setting = settings(myPage());
        AppTestSupport.waitFor(() -> setting.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE);
        tap(setting, R.id.relaCheckUpdate);
        assertEquals("槽点新版1.1", text(setting, R.id.title));
        assertEquals(server.settings.update.get("detail").getAsString(), text(setting, R.id.textMessage));
        tap(setting, R.id.bnConfirm);

        downloaded(setting, "caodian.apk", 300000, "0.00MB/0.29MB");
    }

    @Test
    public void pictureModeChosenFromTheArticlePanelIsKeptAndPagesFollowIt() {
        assertTrue(firstPage().contains("class=\"image load\""));
        ViewArticleMoreActions panel = showPanel();
        assertEquals("最佳效果", ((TextView) panel.findViewById(R.id.tvImageMode)).getText().toString());
        panel.findViewById(R.id.frameChangeImageMode).performClick();
        ActivityNetSetting net = open(home, ActivityNetSetting.class);
        assertTrue(net.findViewById(R.id.ivBest).isSelected());
        tap(net, R.id.relaGood);
        closed(net);
        assertEquals("极省流量", ((TextView) panel.findViewById(R.id.tvImageMode)).getText().toString());
        assertEquals(1, prefs().getInt("key_html_data_image", 0));

        startApp();
        assertTrue(firstPage().contains("class=\"image no\""));
    }

    @Test
    public void recommendedAppDownloadsFromItsPageWithProgress() throws Exception {
        ActivityMy my = myPage();
        tap(my, R.id.tvAppRecommend);
        ActivityAppRecomment apps = open(my, ActivityAppRecomment.class);
        WebView web = (WebView) apps.findViewById(R.id.webView);
        assertEquals(Settings.kPageUrl, shadowOf(web).getLastLoadedUrl());

        // The WebView has no engine here: the page is read as it would load it, and its first
        // download link tapped hands the download to the app.
        String page;
        try (InputStream in = new URL(Settings.kPageUrl).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        shadowOf(web).getDownloadListener().onDownloadStart(link.group(1), "", "", "application/vnd.android.package-archive", 0);

        downloaded(apps, "记账本.apk", 120000, "0.00MB/0.11MB");
    }

    @Test
    public void feedbackStartsTheFeedbackScreen() {
        ActivityMy my = myPage();
        tap(my, R.id.tvFeedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articlePanelSwitchesNightModeAndFontSizeForTheScreensThatFollow() {
        ViewArticleMoreActions panel = showPanel();
        View night = panel.findViewById(R.id.vNightMode);
        night.performClick();
        assertTrue(night.isSelected());
        assertEquals(2, prefs().getInt("key_save_mode", 0));
        assertEquals(home.getResources().getColor(R.color.bg_33),
                ((ColorDrawable) panel.findViewById(R.id.viewContainer).getBackground()).getColor());
        panel.findViewById(R.id.tvFontHuge).performClick();
        assertTrue(panel.findViewById(R.id.tvFontHuge).isSelected());
        assertFalse(panel.findViewById(R.id.tvFontMiddle).isSelected());
        assertEquals(4, prefs().getInt("key_html_data_font", 0));

        ActivityMy my = myPage();
        assertEquals(my.getResources().getColor(R.color.bg_22),
                ((ColorDrawable) my.findViewById(R.id.rootView).getBackground()).getColor());
        assertEquals(View.VISIBLE, my.findViewById(R.id.ivAvatar_mask).getVisibility());
        my.onBackPressed();
        closed(my);
        startApp();
        assertTrue(firstPage().contains("<body class=\"night font4\">"));
    }

    /** The panel shown over the home screen's article page, as the README's example does. */
    private ViewArticleMoreActions showPanel() {
        ViewArticleMoreActions panel = new ViewArticleMoreActions(home);
        panel.show(home);
        return panel;
    }

    /** The page that the home screen's first article page built, once it is built. */
    private String firstPage() {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        AppTestSupport.waitFor(() -> {
            WebView page = (WebView) pager.findViewById(R.id.webview);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null;
        });
        return shadowOf((WebView) pager.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    private static SharedPreferences prefs() {
        return AppInstances.getCommonPreference();
    }

    /**
     * Lets the download into the app's folder run to its end without running the app's main
     * thread, then runs the app's messages one at a time until the first progress shows in the
     * notify_update notification; then waits for the app to take the notification down and open
     * the saved file, of the size given, to install.
     */
    private static void downloaded(Activity screen, String fileName, int size, String firstProgress) throws InterruptedException {
        File file = new File(AppInstances.getPathManager().appDir() + fileName);
        long end = System.currentTimeMillis() + 20000;
        while (!file.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        while (shadowOf(nm).getAllNotifications().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals(size, ((ProgressBar) shown.findViewById(R.id.pBar)).getMax());
        assertEquals(firstProgress, ((TextView) shown.findViewById(R.id.tvProgress)).getText().toString());

        told("下载完成请安装");
        AppTestSupport.waitFor(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertEquals(Uri.fromFile(file), shadowOf(screen).getNextStartedActivity().getData());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(size, file.length());
    }
}
