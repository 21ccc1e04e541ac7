package cn.galbelor.funny.ui.homepage;

import static cn.galbelor.funny.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.picture.Picture;
import cn.galbelor.funny.db.SimpleTable;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.ShareController;

/**
 * The reading jobs, each from the app's start on the home screen: swiping through the articles,
 * reading one with its pictures, the reading position, votes, favourites, sharing, one article by
 * its id, back, and the home menu; then the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Rule
    public final AppTestSupport.StandIn standIn = new AppTestSupport.StandIn();
    /**
     * Set only by startApp; page(), webView() and swipeTo throw a NullPointerException if they run
     * before it.
     */
    private ArticleListActivity home;
    private ViewPager pager;

    private void startApp() {
        home = AppTestSupport.startApp();
        pager = (ViewPager) home.findViewById(R.id.pager);
    }

    /**
     * The server keeps articles by numeric id as JSON; positions in the pager hold ids 1, 2, 3 and
     * so on, as the swipe test checks.
     */
    private String title(long aid) {
        return standIn.server.articles.byId.get(aid).get("title").getAsString();
    }

    /**
     * Reads a numeric field such as "likes" or "dislikes" as the server now holds it, so a vote's
     * effect on the server can be checked.
     */
    private long count(long aid, String key) {
        return standIn.server.articles.byId.get(aid).get(key).getAsLong();
    }

    /** How many articles the server has given this device. */
    private int served() {
        // The served map is keyed by the device id from AppController, so this counts only this
        // device's articles.
        return standIn.server.articles.served.get(AppController.instance().deviceID());
    }

    /**
     * Swipes to the page once the pager has it, running the pager's scroll frame by frame until it
     * settles (Robolectric draws no frames), and waits for that page's article to be built.
     */
    private View swipeTo(int position) {
        // Pages arrive from the server asynchronously, so the test waits until the adapter
        // actually holds the wanted position before moving to it.
        waitFor(() -> pager.getAdapter().getCount() > position);
        pager.setCurrentItem(position);
        // Forty frames of 20 ms give the scroll 800 ms of main-looper time; computeScroll moves
        // the pager a step each frame.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
        // The fragment's view and its loaded HTML both appear after the scroll settles, so both
        // are awaited before the page is returned.
        waitFor(() -> page() != null && shadowOf(webView()).getLastLoadDataWithBaseURL() != null);
        return page();
    }

    private View page() {
        // Asks the adapter for the fragment at the current item and returns its view, which is
        // null until the fragment has built it.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private WebView webView() {
        return (WebView) page().findViewById(R.id.webview);
    }

    /** Swipes to the page and its WebView finishes loading, which starts pictures and comments. */
    private View read(int position) {
        View page = swipeTo(position);
        // Calling onPageFinished by hand stands for the load completing; pictures and the comment
        // list only start after it.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "file:///android_asset/");
        return page;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static File bigPicture(long id) {
        // The path where the big web picture with this id is cached; the file existing means that
        // picture was downloaded.
        return new File(AppInstances.getPictureManager().getPicture(Picture.Type.kWebPicBig, id).cachePath());
    }

    @Test
    public void swipesThroughTheArticlesPageAfterPage() {
        startApp();
        for (int position = 0; position < 5; position++) {
            swipeTo(position);
            // Position 0 shows article 1, so each page's HTML must contain the title of article
            // position + 1.
            assertTrue(shadowOf(webView()).getLastLoadDataWithBaseURL().data.contains(title(position + 1)));
        }
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void readsAnArticleWithItsPicturesInTheHeldFontSize() {
        startApp();
        read(0);
        // The loadImage javascript is sent only once the picture is ready, so this waits for the
        // picture step to finish.
        waitFor(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).contains("loadImage"));

        String page = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        String script = shadowOf(webView()).getLastLoadedUrl();
        // The page's font class is built from the font mode held in the app's settings, for
        // example font4 for mode 4.
        assertTrue(page.contains("font" + AppInstances.getAppAttriManager().getCurrentDataFontMode()));
        assertTrue(page.contains("id=\"101\""));
        assertFalse(page.contains("NaN"));
        // The script passes the picture's local cache path, its id and the 'big' size to the
        // page's loader.
        assertTrue(script.startsWith("javascript:jingxuan.loadImage('" + bigPicture(101) + "','101','big','"));
        assertFalse(script.contains("NaN"));
        assertTrue(bigPicture(101).exists());
    }

    /** On a short screen, for the WebView has no engine here and so no height of its own. */
    @Test
    @Config(qualifiers = "+h160dp")
    public void anArticleOpenedAgainStartsWhereItWasLeft() {
        startApp();
        View scroll = read(0).findViewById(R.id.bottomScrollView);
        // The scroll is retried inside the wait because the scroll view can only move once layout
        // has given it content taller than the 160dp screen.
        waitFor(() -> {
            scroll.scrollTo(0, 40);
            return scroll.getScrollY() == 40;
        });

        // Leaving two pages away and coming back gives read(0) a view that first stands at 0 and
        // is then moved back to the saved 40.
        swipeTo(2);
        View again = read(0).findViewById(R.id.bottomScrollView);
        assertEquals(0, again.getScrollY());
        waitFor(() -> again.getScrollY() == 40);
    }

    @Test
    public void aLinkFollowedInTheArticleKeepsItsOneCommentList() {
        startApp();
        View page = read(0);
        // A second page-finished for another URL stands for a followed link; the comment container
        // must still hold exactly one child.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "http://link.example/");
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.frameCommentContainer)).getChildCount());
    }

    @Test
    public void aVoteUpChangesTheCountOnScreenAndOnTheServer() {
        startApp();
        View page = read(0);
        // Article 1 has 12 likes on the server, so the screen's count is awaited before the tap.
        waitFor(() -> text(page, R.id.upArticleTv).equals("12"));
        page.findViewById(R.id.linear_like).performClick();

        waitFor(() -> text(page, R.id.upArticleTv).equals("13"));
        assertTrue(page.findViewById(R.id.upArticleIv).isSelected());
        // The vote is counted on the server too, 12 + 1 = 13.
        assertEquals(13, count(1, "likes"));
    }

    @Test
    public void aGuestLogsInToFavouriteThenTapsAgainToRemoveIt() {
        startApp();
        View save = read(0).findViewById(R.id.saveArticle);
        save.performClick();
        // The tap as a guest leads to the login screen; once the member logs in, the pending
        // favourite is completed.
        AppTestSupport.logInFor(home, "13800000001", "123456");

        waitFor(save::isSelected);
        // A favourited article is kept in the local base_article table as well as on the server
        // for member 1001.
        assertNotNull(SimpleTable.queryEntry("base_article", 1));
        assertTrue(standIn.server.articles.favourites.get(1001L).containsKey(1L));

        // The button is tapped again only once it is enabled, so the second tap is not lost while
        // the first request finishes.
        waitFor(save::isEnabled);
        save.performClick();
        waitFor(() -> !save.isSelected());
        assertNull(SimpleTable.queryEntry("base_article", 1));
        assertFalse(standIn.server.articles.favourites.get(1001L).containsKey(1L));
    }

    @Test
    public void sharesTheArticleFromTheToolbarSheet() {
        startApp();
        View page = read(0);
        // The shared image is built from the article's big picture, so the share waits for it to
        // be cached.
        waitFor(bigPicture(101)::exists);
        page.findViewById(R.id.share).performClick();

        ViewGroup items = (ViewGroup) page.findViewById(R.id.vgActionContainer);
        assertTrue(items.isShown());
        // Picks the sheet row labelled for WeChat friends; the platform asserted below is WEIXIN.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text(items.getChildAt(i), R.id.tvItem).equals("微信好友")) {
                items.getChildAt(i).findViewById(R.id.linearItem).performClick();
            }
        }

        ShareController share = AppInstances.getsSocialShareManager().mController;
        assertEquals(SHARE_MEDIA.WEIXIN, share.lastPlatform);
        assertEquals(home.getString(R.string.app_name), share.title);
        assertEquals(title(1), share.text);
        assertEquals("http://share.example/article.html?id=1", share.targetUrl);
        // The shared image's width, 640, must match the picture that was cached.
        assertEquals(640, share.image.getWidth());
        assertFalse(items.isShown());
    }

    @Test
    public void opensOneArticleByItsId() {
        startApp();
        // As the favourites list opens a saved article: by its id alone.
        ArticleBaseInfo saved = new ArticleBaseInfo();
        // Only the id is set, as the favourites list passes it, so the screen must fetch the rest
        // from the server.
        saved.setId(4);
        FavouriteArticleActivity.open(home, saved);
        // open() only starts the screen through home; the test builds the activity itself from
        // that intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        FavouriteArticleActivity screen = Robolectric.buildActivity(FavouriteArticleActivity.class, intent).setup().get();

        WebView page = (WebView) screen.findViewById(R.id.webview);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(title(4)));
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        // Article 4 has 5 likes on the server, shown once its page has finished loading.
        assertEquals("5", text(screen.getWindow().getDecorView(), R.id.upArticleTv));
    }

    @Test
    public void backHidesTheCommentInputThenASecondBackLeaves() {
        startApp();
        View page = read(0);
        // Writing a comment needs a member, so the tap leads to login before the input shows.
        page.findViewById(R.id.writeComment).performClick();
        AppTestSupport.logInFor(home, "13800000001", "123456");
        View input = page.findViewById(R.id.linearInput);
        waitFor(input::isShown);

        // The first back only hides the comment input and shows the press-again toast; the second
        // back finishes the home screen.
        home.onBackPressed();
        assertFalse(input.isShown());
        assertEquals("再按一次返回键，退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theMenuClearsThePictureCache() {
        startApp();
        read(0);
        waitFor(bigPicture(101)::exists);

        // Clearing runs in the background: the toast shows at once and the cached file goes
        // afterwards.
        shadowOf(home).clickMenuItem(R.id.clear_cache);
        assertEquals(home.getString(R.string.clear_cache_complete_toast), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !bigPicture(101).exists());
    }

    @Test
    public void theNextPageIsAskedForOnlyNearTheEndOfThePager() throws Exception {
        // The server is swapped for one holding nine articles before the app starts, so that pages
        // can be asked for beyond the first six.
        standIn.server = AppTestSupport.startServer("src/test/resources/nine_articles.json");
        startApp();
        swipeTo(1);
        // Moving to position 1 brings the pager to six pages.
        waitFor(() -> pager.getAdapter().getCount() == 6);

        swipeTo(2);
        swipeTo(3);
        // Positions 2 and 3 of six ask for nothing more: the server has still served six articles
        // to this device.
        assertEquals(6, served());
        swipeTo(4);
        // Position 4 is near the end of six pages, so the next three arrive and the pager holds
        // nine.
        waitFor(() -> pager.getAdapter().getCount() == 9);
    }

    @Test
    public void aGuestIsSentToLogInBeforeAFavourite() {
        startApp();
        View save = read(0).findViewById(R.id.saveArticle);
        save.performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // With no phone and password given, the favourite stays off and nothing is kept locally.
        AppTestSupport.logInFor(home, null, null);

        assertFalse(save.isSelected());
        assertNull(SimpleTable.queryEntry("base_article", 1));
    }

    @Test
    public void aVoteThatTheServerRefusesLeavesTheCount() {
        startApp();
        View page = read(0);
        page.findViewById(R.id.linear_dislike).performClick();
        // The first dislike is accepted and the count shown becomes 2.
        waitFor(() -> text(page, R.id.downArticleTv).equals("2"));

        // Opened again, the article has forgotten the vote; the server has not.
        swipeTo(2);
        View again = read(0);
        waitFor(() -> text(again, R.id.downArticleTv).equals("2"));
        // The second dislike is refused with the already-rated toast, and neither the screen nor
        // the server count moves from 2.
        again.findViewById(R.id.linear_dislike).performClick();

        waitFor(() -> "已经评价过这篇文章了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", text(again, R.id.downArticleTv));
        assertEquals(2, count(1, "dislikes"));
    }
}
