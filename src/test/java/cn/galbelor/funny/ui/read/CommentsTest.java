/*
 * Tests the comments under an article on the home screen's pager, each against a fresh server from
 * the rule: reading the hot and new lists, posting, replying, deleting, liking, and the bullet
 * curtains that slide comments across the page. Further tests check the rules around these, the
 * comment count, the time of day shown, the skin manager's listeners, the swipe-back frame,
 * refreshing and serialising article data. Most tests start the app and then set the page field,
 * either through openArticle and finishLoading or through the hierarchy watcher of
 * startWatchingBullets. The helpers rows, row, send and logIn all read that field, so it must be
 * set before they are used. The server's comment list starts with three comments, two of them on
 * article 1.
 */
package cn.galbelor.funny.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.TimeUtil;
import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.data.article.ArticleDetail;
import cn.galbelor.funny.background.data.article.ArticleDetailImpl;
import cn.galbelor.funny.background.manager.AppAttriManagerImpl;
import cn.galbelor.funny.ui.homepage.ArticleListActivity;

/**
 * The comments under an article (issue 6), each job from the home screen with the first article
 * open: read, post, reply, delete, like, and the bullet curtains; then the rules under them; and
 * the swipe-back frame of a reading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Gives each test its own server, reached as standIn.server.
     */
    @Rule
    public final AppTestSupport.StandIn standIn = new AppTestSupport.StandIn();
    private ArticleListActivity home;
    private View page;
    /**
     * Set by the bullet watcher to the first bullet added, so its slide can be examined after the
     * curtain has run.
     */
    private TextView firstBullet;

    @Test
    public void readsHotAndNewCommentsAndMoreOfEach() {
        // Two comments on article 1 plus 21 added makes 23 new comments, of which the first load
        // shows 20.
        addComments(1, 21);
        openArticle();
        AppTestSupport.waitFor(() -> rows(R.id.lvNewComment).size() == 20);
        View newest = row(R.id.lvNewComment, "第21条评论，今天天气真不错");
        assertEquals("小点", text(newest, R.id.tvUserName));
        // The newest added comment has i = 21, so its like count is 4 + 21 = 25.
        assertEquals("25", text(newest, R.id.tvLikeCount));
        assertFalse(text(newest, R.id.tvCommentTime).isEmpty());

        ScrollView scroll = (ScrollView) page.findViewById(R.id.bottomScrollView);
        // Scrolling to the bottom of the scroll view's content makes the new list load its
        // remaining 3 comments.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppTestSupport.waitFor(() -> rows(R.id.lvNewComment).size() == 23);
        // The last of the 23 is the pre-existing comment, so it is older than all 21 added ones.
        assertEquals("哈哈，早上好", rows(R.id.lvNewComment).get(22));

        page.findViewById(R.id.bnMore).performClick();
        AppTestSupport.waitFor(() -> rows(R.id.lvHotComment).size() == 20);
        // The hot list is ordered by likes, and comment 21 has the most, with 25.
        assertEquals("第21条评论，今天天气真不错", rows(R.id.lvHotComment).get(0));
        page.findViewById(R.id.bnMore).performClick();
        AppTestSupport.waitFor(() -> rows(R.id.lvHotComment).size() == 23);
        assertEquals("同感 //@阿槽:哈哈，早上好", rows(R.id.lvHotComment).get(22));
        // Once all 23 hot comments are shown, the more button is taken out of the page.
        assertNull(page.findViewById(R.id.bnMore));
    }

    @Test
    public void aGuestLogsInAndPostsAComment() {
        openArticleLoggedIn("13800000001", "123456");
        send("写得真好");

        // A new post appears at the top of the new list.
        AppTestSupport.waitFor(() -> rows(R.id.lvNewComment).get(0).equals("写得真好"));
        assertEquals("阿槽", text(row(R.id.lvNewComment, "写得真好"), R.id.tvUserName));
        JsonObject kept = lastComment();
        assertEquals("写得真好", kept.get("review").getAsString());
        // The server stored the post under member 1001, the one logged in with that phone, and
        // under article 1.
        assertEquals(1001, kept.get("mid").getAsLong());
        assertEquals(1, kept.get("aid").getAsLong());
    }

    @Test
    public void aReplyNamesTheCommentItAnswers() {
        openArticle();
        row(R.id.lvNewComment, "哈哈，早上好").findViewById(R.id.bnReply).performClick();
        // Tapping reply as a guest leads to the login screen; logging in as member 1002 then opens
        // the write box.
        logIn("13800000002", "abc123");
        send("我也这么想");

        // The row shows the reply, then "//@", the author's nickname and the answered text.
        AppTestSupport.waitFor(() -> rows(R.id.lvNewComment).get(0).equals("我也这么想 //@阿槽:哈哈，早上好"));
        JsonObject kept = lastComment();
        // sid holds the id of the answered comment, 9001.
        assertEquals(9001, kept.get("sid").getAsLong());
        assertEquals(1002, kept.get("mid").getAsLong());
    }

    @Test
    public void aMemberDeletesHisOwnCommentAfterConfirming() {
        openArticleLoggedIn("13800000001", "123456");
        // To article 3 and back: the first article's page is now the pager's second child.
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The rebuilt page has to finish loading again before its comment rows exist.
        finishLoading(pager.getChildAt(1));

        longPress(row(R.id.lvNewComment, "哈哈，早上好"));
        // The confirm button lives in the window's decor view, not inside the page, so it is
        // looked up there.
        View confirm = home.getWindow().getDecorView().findViewById(R.id.bnConfirm);
        assertTrue(confirm.getGlobalVisibleRect(new Rect()));
        confirm.performClick();

        AppTestSupport.waitFor(() -> !rows(R.id.lvNewComment).contains("哈哈，早上好"));
        assertNull(standIn.server.comments.byId(9001));
        // Of the two rows on article 1, one is left.
        assertEquals(1, rows(R.id.lvNewComment).size());
    }

    @Test
    public void aLikeCountsOnceAndIsKeptOnTheDevice() {
        openArticle();
        View row = row(R.id.lvNewComment, "哈哈，早上好");
        View like = row.findViewById(R.id.vLike);
        like.performClick();
        // A second tap must not add a second like.
        like.performClick();

        assertEquals("5", text(row, R.id.tvLikeCount));
        assertTrue(like.isSelected());
        // The preference holds the liked comment's id followed by "-".
        assertEquals("9001-", AppInstances.getUserPreference().getString("likeKey", null));
    }

    @Test
    public void bulletsRunOverThePageStopAndStartWithTheSwitchAndShowAPost() {
        // Texts of the bullets added to the page, in the order they were added.
        final List<String> shown = new ArrayList<String>();
        // The third article's page is made when the pager comes to it; its bullets are written
        // down, and the switch is tapped off while the tenth runs.
        ViewPager pager = startWatchingBullets(21, new Recorder(shown) {
            @Override
            public void onChildViewAdded(View parent, View child) {
                super.onChildViewAdded(parent, child);
                if (shown.size() == 1) {
                    firstBullet = (TextView) child;
                }
                if (shown.size() == 10) {
                    page.findViewById(R.id.toggleCurtain).performClick();
                }
            }
        });
        pager.setCurrentItem(2);
        // Runs 30 s of main-looper time with the curtain off, so no bullet beyond the tenth may
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        View toggle = page.findViewById(R.id.toggleCurtain);
        assertFalse(toggle.isSelected());
        assertEquals(10, shown.size());

        // The first bullet has its text's width, and at some frame of its slide (taken 0.1 s
        // apart) it is seen whole across the page, at its row's top margin.
        assertTrue(firstBullet.getWidth() > 0);
        Animation slide = firstBullet.getAnimation();
        // With the start time at 0, getTransformation(t) gives the frame t ms into the slide,
        // sampled every 100 ms up to the start offset plus the duration.
        slide.setStartTime(0);
        Transformation frame = new Transformation();
        float[] seen = null;
        for (long t = 0; t < slide.getStartOffset() + slide.getDuration(); t += 100) {
            slide.getTransformation(t, frame);
            float[] at = {firstBullet.getLeft(), firstBullet.getTop(), firstBullet.getRight(), firstBullet.getBottom()};
            // Maps the bullet's left, top, right and bottom through the frame's matrix into the
            // page's coordinates.
            frame.getMatrix().mapPoints(at);
            // Keeps the last sampled frame whose left is at 0 or more and whose right is within
            // the page; if no frame qualifies, seen stays null and the next line fails.
            if (at[0] >= 0 && at[2] <= page.getWidth()) {
                seen = at;
            }
        }
        // The top of the whole bullet must sit exactly 140 dp, in pixels, down the page.
        assertEquals(AndroidPlatformUtil.dpToPx(140, home), seen[1], 0);
        assertTrue(seen[3] <= page.getHeight());

        // On again: the rest run, each once, down to the newest, which only the curtains' fetch
        // brought.
        toggle.performClick();
        AppTestSupport.waitFor(() -> shown.contains("第21条评论，今天天气真不错"));
        // Both the list and its set of distinct texts have 21 entries, so all 21 comments ran and
        // none ran twice.
        assertEquals(21, new HashSet<String>(shown).size());
        assertEquals(21, shown.size());

        page.findViewById(R.id.writeComment).performClick();
        logIn("13800000002", "abc123");
        send("弹幕来了");
        // A comment posted from the page is also shown as a bullet.
        AppTestSupport.waitFor(() -> shown.contains("弹幕来了"));
    }

    @Test
    public void eachRowOfBulletsStartsOneBulletAtATime() {
        final List<Long> started = new ArrayList<Long>();
        // The override does not call super, so the null list in Recorder is never touched; only
        // the start times of text views are recorded.
        ViewPager pager = startWatchingBullets(9, new Recorder(null) {
            @Override
            public void onChildViewAdded(View parent, View bullet) {
                if (bullet instanceof TextView) {
                    started.add(SystemClock.uptimeMillis());
                }
            }
        });
        pager.setCurrentItem(2);
        // Nine bullets have started, which is three rounds of three rows.
        AppTestSupport.waitFor(() -> started.size() == 9);
        // The third article's page was made and resumed; its three rows, of bullets as wide as
        // each other, start one each at a time, the next once the one before has moved on.
        Long previous = null;
        // The TreeSet walks the distinct start times in ascending order: each must be shared by
        // exactly three bullets and come more than 1000 ms after the previous one.
        for (long t : new TreeSet<Long>(started)) {
            assertEquals(3, Collections.frequency(started, t));
            assertTrue(previous == null || t - previous > 1000);
            previous = t;
        }
    }

    @Test
    public void aPostCountsOnFromTheArticlesCommentCount() {
        // A bare activity hosts the comment view for article 1, with a plain text view as its
        // count.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TextView count = new TextView(screen);
        ViewArticleComment comments = new ViewArticleComment(screen, 1, count);
        // The proxy answers every call on the article detail with 3, which is what the count then
        // shows.
        comments.initViewWhenUpdateDataBy((ArticleDetail) Proxy.newProxyInstance(ArticleDetail.class.getClassLoader(),
                new Class<?>[]{ArticleDetail.class}, (detail, method, args) -> 3));
        assertEquals("3", count.getText().toString());

        AppTestSupport.logIn("13800000001", "123456");
        comments.postComment("写得真好");
        // One post raises the count from 3 to 4.
        AppTestSupport.waitFor(() -> count.getText().toString().equals("4"));
    }

    @Test
    public void aClosedArticlePageLeavesNoneOfItsCommentViewsWithTheSkinManager() throws Exception {
        openArticle();
        // The comment view is the first child of the page's comment container.
        View comments = ((ViewGroup) page.findViewById(R.id.frameCommentContainer)).getChildAt(0);
        Set<Object> held = new HashSet<Object>();
        for (Object listener : skinListeners()) {
            // Walks from each listener up through its parents, so held collects the listeners that
            // are the comment view or lie inside it.
            for (Object v = listener; v instanceof View; v = ((View) v).getParent()) {
                if (v == comments) {
                    held.add(listener);
                }
            }
        }
        assertTrue(held.size() > 1); // the comment view and its rows' avatars

        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        held.retainAll(skinListeners());
        // None of the listeners collected before remains registered.
        assertTrue(held.isEmpty());
    }

    private static Set<?> skinListeners() throws ReflectiveOperationException {
        // The manager's listener set is private, so it is read through reflection.
        Field listeners = AppAttriManagerImpl.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // Copied into a new set, so the result is a snapshot that later registrations do not
        // change.
        return new HashSet<Object>((Set<?>) listeners.get(AppInstances.getAppAttriManager()));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        openArticleLoggedIn("13800000001", "123456");
        send("");

        assertEquals("还没有输入评论！", ShadowToast.getTextOfLatestToast());
        // The input bar stays open after the refusal.
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearInput).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the server still has its three starting comments.
        assertEquals(3, standIn.server.comments.all.size());
    }

    @Test
    public void deletingSomeoneElsesCommentIsRefused() {
        // Member 1002 long-presses comment 9001, which belongs to a different member.
        openArticleLoggedIn("13800000002", "abc123");

        longPress(row(R.id.lvNewComment, "哈哈，早上好"));

        assertEquals("无权删除别人评论", ShadowToast.getTextOfLatestToast());
        // No confirm dialog was shown, and both the row and the server record remain.
        assertNull(home.getWindow().getDecorView().findViewById(R.id.bnConfirm));
        assertEquals(2, rows(R.id.lvNewComment).size());
        assertTrue(standIn.server.comments.byId(9001) != null);
    }

    @Test
    public void aFailedPostLeavesTheListAsItWas() {
        openArticleLoggedIn("13800000001", "123456");
        List<String> before = rows(R.id.lvNewComment);
        // Clearing the server's tokens makes it refuse the app's token, so the post fails with the
        // login prompt.
        standIn.server.members.tokens.clear();
        send("发不出去");

        AppTestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, rows(R.id.lvNewComment));
        assertEquals(3, standIn.server.comments.all.size());
    }

    @Test
    public void aCommentFromHalfPastMidnightOnAnEarlierDayShowsHour00() {
        Calendar written = Calendar.getInstance();
        // Yesterday at 00:30 local time; the server keeps "ct" in seconds, so the millis are
        // divided by 1000.
        written.add(Calendar.DAY_OF_YEAR, -1);
        written.set(Calendar.HOUR_OF_DAY, 0);
        written.set(Calendar.MINUTE, 30);
        standIn.server.comments.byId(9001).addProperty("ct", written.getTimeInMillis() / 1000);
        openArticle();

        // A time on an earlier day ends with the hour as "00", not as 24 or an empty value.
        assertTrue(text(row(R.id.lvNewComment, "哈哈，早上好"), R.id.tvCommentTime).endsWith(" 00:30"));
    }

    @Test
    public void aTimeOfDayWestOfGreenwichIsNeverNegative() {
        // The test changes the shared default time zone, so its offset is saved here and restored
        // in finally, leaving other tests unaffected.
        int offset = TimeUtil.sDefaultTimeZone.getRawOffset();
        TimeUtil.sDefaultTimeZone.setRawOffset(-5 * 3600000);
        try {
            // 01:00 UTC is 20:00 of the day before at -5h.
            assertEquals(20 * 3600000, TimeUtil.millisOfDay(3600000));
        } finally {
            TimeUtil.sDefaultTimeZone.setRawOffset(offset);
        }
    }

    @Test
    public void aRightwardSwipeClosesTheFramesScreenAndATapDoesNot() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayoutInter frame = new FrameLayoutInter(screen, null);
        screen.setContentView(frame);
        // A down and up at the same point is a tap, which must not finish the screen.
        swipe(frame, 0);
        assertFalse(screen.isFinishing());

        // A 100 px move to the right finishes the screen with the slide-right-out exit animation,
        // which lasts 300 ms.
        swipe(frame, 100);
        assertTrue(screen.isFinishing());
        assertEquals(R.anim.base_slide_right_out, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
        assertEquals(300, AnimationUtils.loadAnimation(screen, R.anim.base_slide_right_out).getDuration());
    }

    private static void swipe(View frame, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down at (10, 10), then a move and an up at 10 + dx, 10 ms apart, with y unchanged.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    @Test
    public void refreshedCommentsAreTheOnesRead() {
        ArticleDetailImpl detail = new ArticleDetailImpl(1);
        // The lambdas cannot assign to locals, so each callback writes its result into its own
        // array slot.
        boolean[] done = new boolean[2];
        detail.getArticle((ok, info) -> done[0] = ok);
        AppTestSupport.waitFor(() -> done[0]);
        int shown = detail.getNewComment().length();
        addComments(1, 1);
        detail.updateComments((ok, info) -> done[1] = ok);
        AppTestSupport.waitFor(() -> done[1]);
        // After one comment is added on the server, the refresh yields exactly one more new
        // comment.
        assertEquals(shown + 1, detail.getNewComment().length());
    }

    @Test
    public void anArticleWithCommentsSerializesAndANullOneHasNone() throws Exception {
        JSONObject withComments = new JSONObject(standIn.server.articles.withComments(standIn.server.articles.byId.get(1L)).toString());
        // Writing the object to an in-memory stream fails with an exception if anything it holds
        // cannot be serialised.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new ArticleBaseInfo(withComments));
        // A null JSON object gives an article with no hot comment array.
        assertNull(new ArticleBaseInfo((JSONObject) null)._hotCommentJSONArray);
    }

    /** n more comments on the article by member 1002, each newer and more liked than the one before. */
    private void addComments(long aid, int n) {
        for (int i = 1; i <= n; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", 9100 + i);
            c.addProperty("aid", aid);
            c.addProperty("mid", 1002);
            c.addProperty("review", "第" + i + "条评论，今天天气真不错");
            c.addProperty("ct", 1765900000 + i);
            c.addProperty("num", 4 + i);
            c.addProperty("sid", 0);
            standIn.server.comments.all.add(c);
        }
    }

    private JsonObject lastComment() {
        // The server's list is in the order comments were added, so the last entry is the most
        // recent post.
        return standIn.server.comments.all.get(standIn.server.comments.all.size() - 1);
    }

    /** Starts the app, and the first article's page finishes loading. */
    private void openArticle() {
        home = AppTestSupport.startApp();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Waits until the pager has built its first page.
        AppTestSupport.waitFor(() -> pager.getChildCount() > 0);
        finishLoading(pager.getChildAt(0));
    }

    /** The page's web view finishes loading, which shows its comments. */
    private void finishLoading(View shown) {
        page = shown;
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The web view client's onPageFinished is called directly, as the signal that the page has
        // loaded, which is what makes the comments show; the wait ends once the new list has rows.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        AppTestSupport.waitFor(() -> !rows(R.id.lvNewComment).isEmpty());
    }

    /** Opens the article, and a guest who taps to write a comment is sent to log in: logs in. */
    private void openArticleLoggedIn(String phone, String password) {
        openArticle();
        // Tapping to write as a guest sends the user to the login screen that logIn completes.
        page.findViewById(R.id.writeComment).performClick();
        logIn(phone, password);
    }

    /** On the login screen the article sent a guest to: types the phone and password, logs in. */
    private void logIn(String phone, String password) {
        AppTestSupport.logInFor(home, phone, password);
        // After logging in, the page has opened the input bar for writing.
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearInput).getVisibility());
    }

    private void send(String comment) {
        ((EditText) page.findViewById(R.id.etInput)).setText(comment);
        page.findViewById(R.id.bnSendComment).performClick();
    }

    /** The texts of the comment rows that the list shows. */
    private List<String> rows(int listId) {
        ViewGroup list = (ViewGroup) page.findViewById(listId);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only comment rows count; any other child of the list is skipped.
            if (list.getChildAt(i) instanceof ViewCommentItem) {
                out.add(text(list.getChildAt(i), R.id.tvComment));
            }
        }
        return out;
    }

    private View row(int listId, String comment) {
        ViewGroup list = (ViewGroup) page.findViewById(listId);
        // The position in rows is used as the child index, which holds while no other child comes
        // before the row. A text that is not shown gives -1, and getChildAt(-1) returns null.
        return list.getChildAt(rows(listId).indexOf(comment));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Starts the app with n more comments on the third article; the first page that the pager
     * makes from then on is the page, and the watcher hears its bullets.
     */
    private ViewPager startWatchingBullets(int n, final ViewGroup.OnHierarchyChangeListener watcher) {
        addComments(3, n);
        home = AppTestSupport.startApp();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        pager.setOnHierarchyChangeListener(new Recorder(null) {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Each test gets a fresh instance, so page is null until the pager adds its first
                // child; later pages are ignored.
                if (page == null) {
                    page = child;
                    ((ViewGroup) child.findViewById(R.id.rootView)).setOnHierarchyChangeListener(watcher);
                }
            }
        });
        return pager;
    }

    /** Writes down the text of each text view added to a view group: the bullets on a page. */
    private static class Recorder implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Null when a subclass overrides onChildViewAdded without calling super.
         */
        private final List<String> _shown;

        Recorder(List<String> shown) {
            _shown = shown;
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof TextView) {
                _shown.add(((TextView) child).getText().toString());
            }
        }

        /**
         * Removals are ignored, so the list keeps every bullet that was ever shown.
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /** Holds a finger on the row for longer than a long press takes. */
    private static void longPress(View row) {
        ListView list = (ListView) row.getParent();
        float x = row.getWidth() / 2f;
        // The middle of the row, 4 px above its bottom edge, in the list's coordinates.
        float y = row.getBottom() - 4;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger 200 ms past the long-press timeout so the long press fires before the
        // finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the up event posted, such as the dialog or the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
