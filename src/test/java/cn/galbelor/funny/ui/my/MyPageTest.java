package cn.galbelor.funny.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.FavouriteListManager;
import cn.galbelor.funny.db.SimpleTable;
import cn.galbelor.funny.ui.homepage.FavouriteArticleActivity;
import cn.galbelor.funny.ui.my.account.AccountScreens;
import cn.galbelor.funny.ui.my.account.ActivityLogin;
import cn.galbelor.funny.ui.read.ViewArticleMoreActions;
import com.umeng.fb.FeedbackActivity;
import standin.Settings;

/**
 * The jobs of issue 8, each from the home screen (through its avatar to the My page where the
 * job starts there) and on by tapping what the screens show, against the stand-in server; then the
 * rules under them: an update only when the server's version is newer, no file left by a failed
 * download, a removed favourite staying removed.
 */
public class MyPageTest extends AccountScreens {
    /**
     * The name the My page shows for a guest; it is replaced by the member's name after login.
     */
    private static final String kGuestName = "登录后可同步您的订阅";

    @Test
    public void myPageShowsAGuestAndThenTheMemberFromMemberInfo() {
        ActivityMy my = myPage();
        assertEquals(kGuestName, text(my, R.id.tvBaseName));
        // As a guest, the favourites row leads to the login screen that the next line opens.
        tap(my, R.id.tvFavoutite); // a guest's favourites ask for a login
        logIn(open(my, ActivityLogin.class), kPhone, kPassword);
        assertEquals("阿槽", text(my, R.id.tvBaseName));

        // Renamed on another device: the My page opened again shows what member_info says now.
        server.members.byId.get(1001L).addProperty("name", "改过的名字");
        my.onBackPressed();
        // The My page is left and opened again, so it must take the new name from member_info
        // afresh.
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
    public void favouritesListNewestFirstOpenOneAndRemoveOneWithALongPress() {
        // Favourited in the order 1, 4, 2, yet the list below is in publish-time order 4, 2, 1.
        favourite(1L, 4L, 2L); // on another device, in this order
        ActivityMy my = myPage();
        logIn(my, kPhone, kPassword);
        ActivityMyFavourite favourites = favourites(my, 3);
        ListView list = (ListView) favourites.findViewById(R.id.ls_myfavourite);
        assertEquals(title(4), rowTitle(list, 0)); // by publish time, the newest first
        assertEquals(title(2), rowTitle(list, 1));
        assertEquals(title(1), rowTitle(list, 2));

        // Row 1 holds article 2, so it opens article 2's page.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        FavouriteArticleActivity article = open(favourites, FavouriteArticleActivity.class);
        WebView page = (WebView) article.findViewById(R.id.webview);
        AppTestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(title(2)));
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        // The comment container gets a child only after the page-finished callback above.
        AppTestSupport.waitFor(() -> ((ViewGroup) article.findViewById(R.id.frameCommentContainer)).getChildCount() > 0);
        article.finish();
        closed(article);

        // Removing row 0 takes out article 4, leaving article 2 first and the server holding 1 and
        // 2.
        removeWithALongPress(favourites, 0);
        assertEquals(title(2), rowTitle(list, 0));
        assertEquals(Set.of(1L, 2L), server.articles.favourites.get(1001L).keySet());
    }

    @Test
    public void settingsShowVersionSendAGuestToLogInAndStartLikeAndRecommend() {
        ActivitySetting setting = settings(myPage());
        // The app's own version, also used by the update test for a server version that is not
        // newer.
        assertEquals("1.0", text(setting, R.id.tvVersion));
        assertEquals("未登录", text(setting, R.id.tvMarkLogin));
        assertEquals(View.GONE, setting.findViewById(R.id.bnLogout).getVisibility());

        tap(setting, R.id.tvGiveALike);
        Intent like = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("market://details?id=cn.galbelor.funny", like.getDataString());
        tap(setting, R.id.tvRecommend);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, and its
        // text holds the download link.
        Intent share = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://download.example"));

        // As a guest, the account row opens login; after logging in, the logout button shows.
        tap(setting, R.id.relaMyAccount);
        logIn(open(setting, ActivityLogin.class), kPhone, kPassword);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.bnLogout).getVisibility());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndOpenedToInstall() throws Exception {
        ActivitySetting setting = settings(myPage());
        // The new-version mark shows only after the update check has come back with a newer
        // version.
        AppTestSupport.waitFor(() -> setting.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE);
        tap(setting, R.id.relaCheckUpdate);
        // The dialog title carries the server's version, 1.1, and its body carries the server's
        // detail text.
        assertEquals("槽点新版1.1", text(setting, R.id.title));
        assertEquals(server.settings.update.get("detail").getAsString(), text(setting, R.id.textMessage));
        tap(setting, R.id.bnConfirm);

        // 300000 bytes is 300000 / 1048576 ≈ 0.286 MB, shown as 0.29MB, with 0.00MB done at the
        // first progress.
        downloaded(setting, "caodian.apk", 300000, "0.00MB/0.29MB");
    }

    @Test
    public void pictureModeChosenFromTheArticlePanelIsKeptAndPagesFollowIt() {
        // In the default picture mode the page marks pictures with the load class.
        assertTrue(firstPage().contains("class=\"image load\""));
        ViewArticleMoreActions panel = showPanel();
        assertEquals("最佳效果", ((TextView) panel.findViewById(R.id.tvImageMode)).getText().toString());
        panel.findViewById(R.id.frameChangeImageMode).performClick();
        // Tapping the panel's picture-mode row opens the network setting screen, where the best
        // mode starts selected.
        ActivityNetSetting net = open(home, ActivityNetSetting.class);
        assertTrue(net.findViewById(R.id.ivBest).isSelected());
        tap(net, R.id.relaGood);
        closed(net);
        assertEquals("极省流量", ((TextView) panel.findViewById(R.id.tvImageMode)).getText().toString());
        // The chosen mode is stored as 1 in the common preferences and the panel's label follows
        // it.
        assertEquals(1, prefs().getInt("key_html_data_image", 0));

        startApp();
        // After the app starts again, its pages mark pictures with the no class, following the
        // stored mode.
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
        // The first href is handed to the WebView's download listener as an APK download of
        // unknown length.
        shadowOf(web).getDownloadListener().onDownloadStart(link.group(1), "", "", "application/vnd.android.package-archive", 0);

        // 120000 bytes is about 0.114 MB, shown as 0.11MB.
        downloaded(apps, "记账本.apk", 120000, "0.00MB/0.11MB");
    }

    @Test
    public void emptyFilesAreDownloadedAndOpenedToInstallToo() throws Exception {
        server.settings.files.replaceAll((file, size) -> 0); // the first progress has all 0 bytes
        ActivitySetting setting = settings(myPage());
        AppTestSupport.waitFor(() -> setting.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE);
        tap(setting, R.id.relaCheckUpdate);
        tap(setting, R.id.bnConfirm);
        // A null first progress means the notification shows the downloaded state at once instead
        // of a progress bar.
        downloaded(setting, "caodian.apk", 0, null);

        // The name query of the link decides the saved file's name.
        downloaded(appPageDownloads("http://apps.example/download/tianqi.apk?name=weather"), "weather.apk", 0, null);
    }

    @Test
    public void aRecommendedAppLinkWithoutANameIsSavedUnderItsFileName() throws Exception {
        // With no name query, the file is saved under the last path part of the link; 80000 bytes
        // is about 0.076 MB, shown as 0.08MB.
        downloaded(appPageDownloads("http://apps.example/download/tianqi.apk"), "tianqi.apk", 80000, "0.00MB/0.08MB");
    }

    @Test
    public void feedbackStartsTheFeedbackScreen() {
        ActivityMy my = myPage();
        tap(my, R.id.tvFeedback);
        // Only the component of the started intent is checked; the feedback screen itself is not
        // built.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articlePanelSwitchesNightModeAndFontSizeForTheScreensThatFollow() {
        ViewArticleMoreActions panel = showPanel();
        View night = panel.findViewById(R.id.vNightMode);
        night.performClick();
        assertTrue(night.isSelected());
        // Night mode is stored as 2 under key_save_mode, and the panel takes the night background
        // colour at once.
        assertEquals(2, prefs().getInt("key_save_mode", 0));
        assertEquals(home.getResources().getColor(R.color.bg_33),
                ((ColorDrawable) panel.findViewById(R.id.viewContainer).getBackground()).getColor());
        panel.findViewById(R.id.tvFontHuge).performClick();
        assertTrue(panel.findViewById(R.id.tvFontHuge).isSelected());
        assertFalse(panel.findViewById(R.id.tvFontMiddle).isSelected());
        // The huge font is stored as 4 under key_html_data_font, and only its button stays
        // selected.
        assertEquals(4, prefs().getInt("key_html_data_font", 0));

        ActivityMy my = myPage();
        // A My page opened afterwards follows the stored night mode: a night background and the
        // avatar mask shown.
        assertEquals(my.getResources().getColor(R.color.bg_22),
                ((ColorDrawable) my.findViewById(R.id.rootView).getBackground()).getColor());
        assertEquals(View.VISIBLE, my.findViewById(R.id.ivAvatar_mask).getVisibility());
        my.onBackPressed();
        closed(my);
        startApp();
        // After the app starts again, the page's body class joins night mode with font 4.
        assertTrue(firstPage().contains("<body class=\"night font4\">"));
    }

    @Test
    public void noUpdateIsOfferedWhenTheServersVersionIsNotNewer() {
        ActivityMy my = myPage();
        ActivitySetting setting = settings(my);
        AppTestSupport.waitFor(() -> setting.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE);
        // The first settings visit sees the newer version 1.1; the screen is closed before the
        // server changes.
        setting.finish();
        closed(setting);

        // With the server now at the app's own version, the next check stores false under
        // can_update.
        server.settings.update.addProperty("ver", "1.0"); // the app's own
        ActivitySetting again = settings(my);
        AppTestSupport.waitFor(() -> !prefs().getBoolean("can_update", true));
        assertEquals(View.GONE, again.findViewById(R.id.ivNew).getVisibility());
        tap(again, R.id.relaCheckUpdate);
        // Checking again only gives the already-latest toast and shows no alert dialog.
        told("当前已经是最新版本!");
        assertNull(again.findViewById(R.id.view_alert_dlg));
    }

    @Test
    public void aRemovedFavouriteStaysRemovedAfterTheNextSync() {
        favourite(1L, 4L, 2L);
        ActivityMy my = myPage();
        logIn(my, kPhone, kPassword);
        ActivityMyFavourite favourites = favourites(my, 3);
        // Row 0 is article 4, the newest by publish time.
        removeWithALongPress(favourites, 0); // article 4
        favourites.finish();
        closed(favourites);
        // Meanwhile article 1 is removed on another device.
        server.articles.favourites.get(1001L).remove(1L);
        // The server records the removal with its time in seconds, so the next sync can remove
        // article 1 here too.
        server.articles.removedFavourites.get(1001L).put(1L, System.currentTimeMillis() / 1000);

        // Reopening the list syncs with the server and shows only article 2; the local rows for 4
        // and 1 are gone.
        ListView list = (ListView) favourites(my, 1).findViewById(R.id.ls_myfavourite);
        assertEquals(title(2), rowTitle(list, 0));
        assertNull(SimpleTable.queryEntry("base_article", 4));
        assertNull(SimpleTable.queryEntry("base_article", 1));
    }

    @Test
    public void clearedFavouritesComeBackWithTheSyncAfterARestart() {
        favourite(1L, 2L);
        logIn(myPage(), kPhone, kPassword);
        // The manager is cleared only once it holds both synced favourites.
        AppTestSupport.waitFor(() -> AppInstances.getFavouriteListManager().itemCount() == 2);
        AppInstances.getFavouriteListManager().clear();
        FavouriteListManager restarted = new FavouriteListManager(); // the next start's, from what is kept
        // The new manager's update syncs again, and the two favourites come back from the server.
        restarted.update();
        AppTestSupport.waitFor(() -> restarted.itemCount() == 2);
    }

    /** Member 1001's favourites on the server, added a second apart in this order. */
    private void favourite(long... aids) {
        // Times start aids.length seconds before now and rise by one: for three ids, now − 3, now
        // − 2 and now − 1.
        long time = System.currentTimeMillis() / 1000 - aids.length;
        // A LinkedHashMap keeps the ids in the order they were added, and it is made only if
        // member 1001 has none yet.
        Map<Long, Long> mine = server.articles.favourites.computeIfAbsent(1001L, k -> new LinkedHashMap<>());
        for (long aid : aids) {
            mine.put(aid, time++);
        }
    }

    /** The My page's favourites row opens the list; waits for it to show this many rows. */
    private ActivityMyFavourite favourites(ActivityMy my, int rows) {
        tap(my, R.id.tvFavoutite);
        ActivityMyFavourite screen = open(my, ActivityMyFavourite.class);
        ListView list = (ListView) screen.findViewById(R.id.ls_myfavourite);
        // Both the adapter's count and the laid-out rows are awaited, because rowTitle reads the
        // row views themselves.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return screen;
    }

    private static String rowTitle(ListView list, int position) {
        // getChildAt takes a laid-out row, so the position matches the list position only while
        // all rows are on screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvTitle)).getText().toString();
    }

    /** A long press on the row and the dialog confirmed: waits for the row to go. */
    private static void removeWithALongPress(ActivityMyFavourite screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.ls_myfavourite);
        // The count before the press, so the wait can look for exactly one row fewer.
        int rows = list.getAdapter().getCount();
        list.getChildAt(position).performLongClick();
        tap(screen, R.id.bnConfirm);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == rows - 1 && list.getChildCount() == rows - 1);
    }

    private String title(long aid) {
        return server.articles.byId.get(aid).get("title").getAsString();
    }

    /** The panel shown over the home screen's article page, as the README's example does. */
    private ViewArticleMoreActions showPanel() {
        firstPage();
        // The panel is built and shown over home only after the first page has its HTML.
        ViewArticleMoreActions panel = new ViewArticleMoreActions(home);
        panel.show(home);
        return panel;
    }

    /** The page that the home screen's first article page built, once it is built. */
    private String firstPage() {
        // Takes the first WebView found under the pager, polling until it exists and has HTML
        // loaded.
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        AppTestSupport.waitFor(() -> {
            WebView page = (WebView) pager.findViewById(R.id.webview);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null;
        });
        return shadowOf((WebView) pager.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /** My page → app recommendation, whose WebView (no engine here) hands the app this link's download. */
    private ActivityAppRecomment appPageDownloads(String link) {
        ActivityMy my = myPage();
        tap(my, R.id.tvAppRecommend);
        ActivityAppRecomment apps = open(my, ActivityAppRecomment.class);
        // The link is handed to the download listener as an APK download of unknown length, as the
        // page's tap would.
        shadowOf((WebView) apps.findViewById(R.id.webView)).getDownloadListener().onDownloadStart(link, "", "", "application/vnd.android.package-archive", 0);
        return apps;
    }

    private static SharedPreferences prefs() {
        return AppInstances.getCommonPreference();
    }

    /**
     * Lets the download into the app's folder run to its end without running the app's main
     * thread, then runs the app's messages one at a time until the first progress shows in the
     * notify_update notification; then waits for the app to take the notification down and open
     * the saved file, of the size given, to install. A null firstProgress: the first shows it done.
     */
    private static void downloaded(Activity screen, String fileName, int size, String firstProgress) throws InterruptedException {
        File file = new File(AppInstances.getPathManager().appDir() + fileName);
        // Polls every 20 ms for up to 20 seconds while the main looper stays still, so no progress
        // update is run before the checks below.
        long end = System.currentTimeMillis() + 20000;
        while (!file.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Main-looper tasks run one at a time, so the first progress can be read before later
        // updates replace it.
        while (shadowOf(nm).getAllNotifications().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The notification's RemoteViews are inflated into a real view so its fields can be read.
        View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        if (firstProgress == null) { // all the bytes at the first progress: shown as downloaded
            assertEquals(View.VISIBLE, shown.findViewById(R.id.tvDownloaded).getVisibility());
        } else {
            assertEquals(size, ((ProgressBar) shown.findViewById(R.id.pBar)).getMax());
            assertEquals(firstProgress, ((TextView) shown.findViewById(R.id.tvProgress)).getText().toString());
        }

        told("下载完成请安装");
        // The install intent is only peeked at while waiting; the next line takes it and checks
        // that it points at the saved file.
        AppTestSupport.waitFor(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertEquals(Uri.fromFile(file), shadowOf(screen).getNextStartedActivity().getData());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The notification is gone and the saved file holds exactly the size the server gave.
        assertEquals(size, file.length());
    }
}
