/*
 * Robolectric tests that put article lists, rows, a list screen and a bullet surface into
 * activities made for the test, and drive them against the rule's server, whose article and
 * dislike data the tests read and edit directly. Queries finish asynchronously, so most tests
 * start one and then poll with AppTestSupport.waitFor until the rows or views change. The helpers
 * rows, ids and pullDown turn list contents into id lists that can be compared and send touch
 * gestures. The bullet tests replace SurfaceView's holder with Screen, which inspects each posted
 * frame's pixels so that drawing can be counted.
 */
package cn.galbelor.funny.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.cydevex.ui.widget.headfooterlistview.QueryListView;
import cn.cydevex.ui.widget.headfooterlistview.QueryListViewInScrollView;
import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.article.RecommendArticleList;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.discovery.CategoryList;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityQueryListViewContainer;
import cn.galbelor.funny.ui.homepage.ArticleAdapter;
import cn.galbelor.funny.ui.homepage.ActivityHomePage;
import cn.galbelor.funny.ui.homepage.FavouriteArticleActivity;
import cn.galbelor.funny.ui.homepage.ViewNoInterest;
import cn.galbelor.funny.ui.homepage.ViewTest;
import standin.StandInServer;

/**
 * The list views and rows of issue 9 in a screen: ArticleListView over the recommended articles
 * (pull down, more at the end, the fail view's retry), CategoryListItem, ViewNoInterest, the
 * bullets of BulletScreenView in ViewTest, and a list screen on ActivityQueryListViewContainer.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
    @Rule
    public final AppTestSupport.StandIn standIn = new AppTestSupport.StandIn();

    /**
     * setup takes the bare Activity through its lifecycle up to visible, so views set as its
     * content get attached and laid out.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ArticleListView articleListView() {
        return articleListView(new RecommendArticleList());
    }

    /**
     * init runs before setContentView and loads nothing by itself; each test calls refresh, or
     * refreshRecommend, on its own.
     */
    private static ArticleListView articleListView(RecommendArticleList articles) {
        Activity host = host();
        ArticleListView view = new ArticleListView(host);
        view.init(true, articles);
        host.setContentView(view);
        return view;
    }

    /** The ids of the articles in the list's rows, in order. */
    private static List<Long> rows(ArticleListView view) {
        ListView list = view.listView();
        List<Long> ids = new ArrayList<>();
        // Header and footer rows are skipped by position: with one header, 20 articles and one
        // footer, the loop covers positions 1 to 20.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((ArticleBaseInfo) list.getItemAtPosition(i))._id);
        }
        return ids;
    }

    /**
     * Both ends are included, so ids(2, 21) gives the 20 values 2 through 21.
     */
    private static List<Long> ids(long from, long to) {
        List<Long> ids = new ArrayList<>();
        for (long id = from; id <= to; id++) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * Sends a downward drag at x 50 through dispatchTouchEvent: DOWN at y 100, then MOVE to 100,
     * 200 and 1500, 10 ms apart, and UP at 1500 at 50 ms, so the list's own touch handling sees
     * one 1400-pixel pull.
     */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 100, 200, 1500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 50, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 1500, 0));
    }

    @Test
    public void articleRowsComeFromTheServerAndPullDownRefreshesThem() {
        ArticleListView view = articleListView();
        view.refresh();
        // The server starts with five articles, and the wait ends once all five are rows.
        AppTestSupport.waitFor(() -> rows(view).size() == 5);
        // Child 0 is the header, so child 1 holds the first article's row.
        TextView firstTitle = (TextView) view.listView().getChildAt(1).findViewById(R.id.tvTitle);
        assertEquals(standIn.server.articles.byId.get(1L).get("title").getAsString(), firstTitle.getText().toString());

        // Editing the server's copy of article 1 means the new title can only appear if the pull
        // really fetches again.
        standIn.server.articles.byId.get(1L).addProperty("title", "早上好，更新了");
        pullDown(view.listView());
        AppTestSupport.waitFor(() -> ((TextView) view.listView().getChildAt(1).findViewById(R.id.tvTitle))
                .getText().toString().equals("早上好，更新了"));

        // Once cleared, as at the screen's end, a drag is ignored.
        view.listView().clear();
        // No assertion follows, so this part passes as long as the drag after clear raises
        // nothing.
        pullDown(view.listView());
    }

    @Test
    public void aTappedArticleRowOpensItsArticle() {
        ArticleListView view = articleListView();
        view.refresh();
        AppTestSupport.waitFor(() -> rows(view).size() == 5);
        ListView list = view.listView();
        // Position 3 counts the header, so it is the third article, rows(view).get(2), and that id
        // must arrive as the articleID extra.
        list.performItemClick(list.getChildAt(3), 3, 0);

        // The list's context is the host activity, so its shadow holds the intent the tap started.
        Intent started = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        assertEquals(FavouriteArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((long) rows(view).get(2), started.getLongExtra("articleID", 0));
    }

    @Test
    public void moreAtTheEndAppendsAndARefreshReplaces() {
        // Articles 6 to 22 bring the server to 22, more than the 20 rows a first refresh shows, so
        // hasMore stays true after it; each gets its own pt.
        for (long id = 6; id <= 22; id++) {
            JsonObject article = new JsonObject();
            article.addProperty("id", id);
            article.addProperty("title", "第" + id + "篇");
            article.addProperty("pt", 1765857600 + id);
            article.add("imgs", new JsonArray());
            standIn.server.articles.byId.put(id, article);
        }
        RecommendArticleList articles = new RecommendArticleList();
        List<String> answers = new ArrayList<>();
        // Each finished query appends "succ isRefresh", building the log checked at the end.
        articles.registerOnQueryFinishListener((succ, isRefresh, errMsg) -> answers.add(succ + " " + isRefresh));
        ArticleListView view = articleListView(articles);
        view.refresh();
        AppTestSupport.waitFor(() -> rows(view).size() == 20);
        assertTrue(articles.hasMore());

        // Selecting the second-last position scrolls to the end, which makes the view ask for more
        // by itself.
        view.listView().setSelection(view.listView().getCount() - 2);
        articles.queryMore(); // ignored while the view's own runs
        // Two answers are the first refresh and one more query; ids(1, 22) then shows both pages
        // joined with no gap or repeat, and hasMore turns false.
        AppTestSupport.waitFor(() -> answers.size() == 2);
        assertEquals(ids(1, 22), rows(view));
        assertFalse(articles.hasMore());

        // With article 1 gone, a refresh must replace the rows: the first row becomes 2 and the
        // list is a fresh page of 20, ids 2 to 21.
        standIn.server.articles.byId.remove(1L);
        view.refreshRecommend(UMAnalyticsHelper.kTagHomepageTopBar);
        AppTestSupport.waitFor(() -> rows(view).get(0) == 2L);
        assertEquals(ids(2, 21), rows(view));

        // With the server stopped, the refresh answers "false true", and the four answers so far
        // read refresh, more, refresh, failed refresh.
        standIn.server.stop();
        view.refreshRecommend(UMAnalyticsHelper.kTagHomepageTopBar);
        AppTestSupport.waitFor(() -> answers.size() == 4);
        assertEquals("[true true, true false, true true, false true]", answers.toString());
        // The failed refresh keeps the rows from before instead of clearing a list that already
        // has data.
        assertEquals(ids(2, 21), rows(view));
    }

    @Test
    public void aFailedEmptyListShowsTheFailViewWhichRetries() throws Exception {
        // The list is still empty when the refresh fails, which is when viewFail shows.
        ArticleListView view = articleListView();
        View failView = view.findViewById(R.id.viewFail);
        standIn.server.stop();
        view.refresh();
        AppTestSupport.waitFor(() -> failView.getVisibility() == View.VISIBLE);

        // A second server on the same data file answers the retry; stopping it in finally keeps it
        // from outliving the test.
        StandInServer again = StandInServer.startForThisJvm(AppTestSupport.kDataFile);
        try {
            failView.performClick();
            AppTestSupport.waitFor(() -> rows(view).size() == 5);
            // After a successful retry the fail view is INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, failView.getVisibility());
        } finally {
            again.stop();
        }
    }

    @Test
    public void aListInAScrollViewWithItsHeaderOffLoadsOnRefreshAndADragAfterClearIsIgnored() {
        Activity host = host();
        QueryListViewInScrollView view = new QueryListViewInScrollView(host);
        RecommendArticleList articles = new RecommendArticleList();
        // disableHeaderView comes before init.
        view.disableHeaderView();
        view.init(articles, new ArticleAdapter(host, articles));
        host.setContentView(view);
        view.refresh();
        ListView list = view.listView();
        // The count of items between header and footer must reach the five server articles.
        AppTestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);

        view.listView().clear();
        pullDown(list);
        // The check reads the data list, which still holds its five items after the ignored drag.
        assertEquals(5, articles.itemCount());
    }

    /** A list screen as the app would write one: the recommended articles under the bar. */
    public static class RecommendScreen extends ActivityQueryListViewContainer {
        /**
         * getQueryListView sets this field and initQueryListView reads it, so the first must run
         * before the second.
         */
        ArticleListView list;
        /**
         * Counts calls to refresh; the screen test expects exactly one after setup.
         */
        int refreshes;

        @Override
        protected QueryListView getQueryListView() {
            return list = new ArticleListView(this);
        }

        @Override
        protected void initQueryListView() {
            list.init(true, new RecommendArticleList());
        }

        @Override
        protected void refresh() {
            refreshes++;
            list.refresh();
        }

        @Override
        protected String setTitle() {
            return "推荐";
        }

        @Override
        protected boolean initData() {
            return true;
        }

        /**
         * Left empty, so the bar-colour test sees only what the container itself changes on a skin
         * switch.
         */
        @Override
        protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType type) {
        }
    }

    @Test
    public void aListScreenShowsItsListUnderTheBarAndRefreshesItOnce() {
        // The test never calls refresh: the container's own first refresh loads the five rows.
        RecommendScreen screen = Robolectric.buildActivity(RecommendScreen.class).setup().get();
        AppTestSupport.waitFor(() -> rows(screen.list).size() == 5);
        assertEquals(1, screen.refreshes);
        // The list must be a direct child of frameContainer, and that frame must start at or below
        // the bottom of navBar.
        View frame = screen.findViewById(R.id.frameContainer);
        assertEquals(frame, screen.list.getParent());
        assertTrue(frame.getTop() >= screen.findViewById(R.id.navBar).getBottom());
    }

    @Test
    public void categoryRowShowsTheNameAndCover() {
        // The categories come from a real query; itemAt(1) is the second of the two.
        CategoryList categories = new CategoryList();
        categories.tryQuery();
        AppTestSupport.waitFor(() -> categories.itemCount() == 2);
        Activity host = host();
        CategoryListItem row = new CategoryListItem(host);
        row.setAlbum(categories.itemAt(1));
        host.setContentView(row);

        assertEquals("生活", ((TextView) row.findViewById(R.id.categoryName)).getText().toString());
        ImageView cover = (ImageView) row.findViewById(R.id.categoryCover).findViewById(R.id.imgView);
        // The cover arrives asynchronously, so the test waits for a bitmap 160 pixels wide in the
        // imgView inside categoryCover.
        AppTestSupport.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 160);
    }

    @Test
    public void noInterestMarksTheArticleAndCloses() {
        Activity host = host();
        ViewNoInterest panel = new ViewNoInterest(host);
        host.setContentView(panel);
        // The panel is set up with 4, and article 4 is the one whose dislikes count on the server
        // is then checked.
        ActivityHomePage.showNoInterestView(panel, 4);

        panel.findViewById(R.id.tvNoInterest).performClick();

        // The panel turns GONE at once, while the server's count of 4 is only reached after a
        // wait.
        assertEquals(View.GONE, panel.getVisibility());
        AppTestSupport.waitFor(() -> standIn.server.articles.byId.get(4L).get("dislikes").getAsInt() == 4);
    }

    /** A surface that draws into a bitmap of the screen's size, as the system's surface would. */
    @Implements(SurfaceView.class)
    public static class ShadowDrawnSurfaceView extends ShadowSurfaceView {
        /**
         * One Screen per shadowed view, so every getHolder call returns the same holder, which the
         * tests cast to read its counters.
         */
        private final Screen screen = new Screen();

        @Implementation
        protected SurfaceHolder getHolder() {
            return screen;
        }
    }

    /**
     * lockCanvas gives each frame a fresh transparent 320 by 700 bitmap, and unlockCanvasAndPost
     * scans it: any non-zero pixel makes it a frame with bullets.
     */
    static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Volatile because the test thread polls these counters while frames may be posted from
         * another thread.
         */
        volatile int frames;
        volatile int framesWithBullets;
        volatile boolean lastFrameClear;
        private Bitmap frame;

        @Override
        public Canvas lockCanvas() {
            // A new bitmap on each lock leaves nothing of the previous frame, so a clear frame
            // really had nothing drawn.
            frame = Bitmap.createBitmap(320, 700, Bitmap.Config.ARGB_8888);
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            boolean clear = true;
            for (int p : pixels) {
                // 0 is fully transparent, the value every pixel of a new ARGB_8888 bitmap starts
                // with.
                clear &= p == 0;
            }
            lastFrameClear = clear;
            framesWithBullets += clear ? 0 : 1;
            frames++;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowDrawnSurfaceView.class)
    public void viewTestOpensOnItsLayoutAndBulletsRunAcrossTheScreen() throws Exception {
        ViewTest screen = Robolectric.buildActivity(ViewTest.class).setup().get();
        LinearLayout content = (LinearLayout) screen.findViewById(R.id.content);
        // ViewTest's layout puts a SurfaceView first in content.
        assertTrue(content.getChildAt(0) instanceof SurfaceView);

        BulletScreenView bullets = new BulletScreenView(screen);
        content.addView(bullets);
        Screen surface = (Screen) bullets.getHolder();
        // surfaceCreated is sent to each registered callback by hand, as a real surface would do
        // once it exists.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        bullets.setCurtains(new String[0]);
        // The pause leaves any drawing thread time to post a frame for the empty array.
        Thread.sleep(200);
        assertEquals(0, surface.frames); // nothing to run: no frame is drawn
        bullets.setCurtains(new String[]{"哈哈", "早上好", "同感"});
        // Frames followed by a clear one mean the bullets have crossed the screen and left it.
        AppTestSupport.waitFor(() -> surface.frames > 0 && surface.lastFrameClear);
        int frames = surface.frames;
        // Idling the main looper once the run is over must post no further frame, and over 50
        // frames with bullets show they moved over many frames.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(surface.framesWithBullets > 50);
        assertEquals(frames, surface.frames);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowDrawnSurfaceView.class)
    public void viewTestsOwnBulletsGivenTwiceRunOnce() throws Exception {
        ViewTest screen = Robolectric.buildActivity(ViewTest.class).setup().get();
        SurfaceView bullets = (SurfaceView) ((LinearLayout) screen.findViewById(R.id.content)).getChildAt(0);
        Screen surface = (Screen) bullets.getHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // The layout's child is typed only as SurfaceView, so setCurtains is found on its runtime
        // class by reflection.
        Method setCurtains = bullets.getClass().getMethod("setCurtains", String[].class);
        setCurtains.setAccessible(true);
        setCurtains.invoke(bullets, (Object) new String[]{"哈哈"});
        // Both arrays are given back to back, before the first run could end; the wait then needs
        // the screen to clear again.
        setCurtains.invoke(bullets, (Object) new String[]{"早上好", "同感"});

        AppTestSupport.waitFor(() -> surface.frames > 0 && surface.lastFrameClear);
        assertTrue(surface.framesWithBullets > 50);
    }

    @Test
    public void aListScreensBarTakesItsDayColourBackAfterNight() {
        RecommendScreen screen = Robolectric.buildActivity(RecommendScreen.class).setup().get();
        AppAttriManager skin = AppInstances.getAppAttriManager();
        // Two switches go to night and back to day.
        skin.changeSkin();
        skin.changeSkin();

        assertTrue(skin.currentSkinIsDayMode());
        // relativeRoot's background is a GradientDrawable, and the default of its colour state
        // list must again be nav_bar_bg.
        GradientDrawable bar = (GradientDrawable) screen.findViewById(R.id.relativeRoot).getBackground();
        assertEquals(screen.getResources().getColor(R.color.nav_bar_bg), bar.getColor().getDefaultColor());
    }
}
