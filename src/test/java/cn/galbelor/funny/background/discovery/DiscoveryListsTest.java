/*
 * Checks the discovery lists against the server held by the standIn rule, which starts fresh for
 * each test from its data file. refreshed registers a query-finish counter, calls refresh and runs
 * the main looper until exactly one answer has come. all and ids map a list's items to one field,
 * in order. The cache tests build a second list and read it without querying, so its items can
 * only come from what the first list saved. The five-minute test rewrites the saved timestamp in
 * category_list.dat through cachedAgo before building each list.
 */
package cn.galbelor.funny.background.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.CategoryBaseInfo;
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.discovery.OfficialAccountCommonList.KAlbumRequestType;

/**
 * The discovery lists against the stand-in server (stubs/server/data.json): each kind of list
 * holds the server's items, the cached ones come back in a new instance before any query, and the
 * category list asks again only after five minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryListsTest {
    /**
     * A JUnit rule, so each test gets a started server and cleared app statics, and the server is
     * stopped after the test.
     */
    @Rule
    public final AppTestSupport.StandIn standIn = new AppTestSupport.StandIn();

    /** Refreshes the list and waits for its answer. */
    private static <T> QueryList<T> refreshed(QueryList<T> list) {
        // A one-element array, because a lambda can only capture effectively final locals; success
        // and failure both count.
        int[] answers = {0};
        list.registerOnQueryFinishListener((succ, isRefresh, errMsg) -> answers[0]++);
        list.refresh();
        // The wait asks for exactly 1, so a second answer arriving between checks would make it
        // time out.
        AppTestSupport.waitFor(() -> answers[0] == 1);
        return list;
    }

    private static <T, R> List<R> all(QueryList<T> list, Function<T, R> field) {
        List<R> out = new ArrayList<>();
        // Reads items by index up to itemCount; an empty list gives an empty result.
        for (int i = 0; i < list.itemCount(); i++) {
            out.add(field.apply(list.itemAt(i)));
        }
        return out;
    }

    private static List<Long> ids(QueryList<OfficialAccountBaseInfo> list) {
        return all(list, a -> a._id);
    }

    @Test
    public void categoriesComeFromTheServerAndBackFromTheCache() {
        CategoryList categories = new CategoryList();
        categories.tryQuery();
        AppTestSupport.waitFor(() -> categories.itemCount() > 0);
        // Names are compared in list order, as the server's data gives them.
        assertEquals(Arrays.asList("搞笑", "生活"), all(categories, (CategoryBaseInfo c) -> c.categoryName));

        // This new CategoryList is never queried, so its two names can only come from the cache
        // the first list wrote.
        assertEquals(Arrays.asList("搞笑", "生活"), all(new CategoryList(), (CategoryBaseInfo c) -> c.categoryName));
    }

    @Test
    public void eachAccountListHoldsTheServersAccounts() {
        // ranked[i] pairs with paths[i]: each request type must be served the ranking stored for
        // that path.
        KAlbumRequestType[] ranked = {KAlbumRequestType.kDefault, KAlbumRequestType.kToday,
                KAlbumRequestType.kWaken, KAlbumRequestType.kHot, KAlbumRequestType.kNew};
        String[] paths = {"/album/recommendlist", "/rank/today", "/rank/week", "/rank/hot", "/rank/newhot"};
        for (int i = 0; i < ranked.length; i++) {
            // The path is the failure message; the expected ids are that path's ranking on the
            // server, in order.
            assertEquals(paths[i], standIn.server.discovery.ranks.get(paths[i]),
                    ids(refreshed(new OfficialAccountCommonList(ranked[i], 0))));
        }
        assertEquals(standIn.server.discovery.ranks.get("/discover/recommend"), ids(refreshed(new OfficialAccountList())));
        // kCategory with id 1 gives accounts 11 and 13, in that order.
        assertEquals(Arrays.asList(11L, 13L), ids(refreshed(new OfficialAccountCommonList(KAlbumRequestType.kCategory, 1))));

        OfficialAccountCommonList followsOf1002 = new OfficialAccountCommonList(KAlbumRequestType.kMemberFollow, 0);
        // The member is given through setMid; member 1002 follows only account 12.
        followsOf1002.setMid(1002);
        assertEquals(Arrays.asList(12L), ids(refreshed(followsOf1002)));

        OfficialAccountCommonList search = new OfficialAccountCommonList();
        // Search uses the no-argument constructor and a keyword; only account 13 matches.
        search.setKeyword("周末");
        assertEquals(Arrays.asList(13L), ids(refreshed(search)));
    }

    @Test
    public void myFollowsComeBackFromTheCache() {
        // MyFollowList is read for a logged-in member, and logIn goes through ActivityLogin as a
        // user would.
        AppTestSupport.logIn("13800000001", "123456");
        MyFollowList mine = new MyFollowList(KAlbumRequestType.kMyFollow, 0);
        assertEquals(Arrays.asList(11L, 13L), ids(refreshed(mine)));

        // No refresh here: the ids come back from the cache that the refresh above saved.
        assertEquals(Arrays.asList(11L, 13L), ids(new MyFollowList(KAlbumRequestType.kMyFollow, 0)));
    }

    @Test
    public void articlesOfAnAccountAndFavouritesOfAMemberNewestFirst() {
        OfficalAccountArticleList articles = new OfficalAccountArticleList(11, false);
        // Account 11's articles come newest first, 2 before 1.
        assertEquals(Arrays.asList(2L, 1L), all(refreshed(articles), (ArticleBaseInfo a) -> a._id));

        Map<Long, Long> favourites = new LinkedHashMap<>();
        // Article 5 has the larger time, 1765910000 against 1765900000, so newest first puts it
        // ahead of 3.
        favourites.put(3L, 1765900000L);
        favourites.put(5L, 1765910000L);
        standIn.server.articles.favourites.put(1002L, favourites);
        // true selects member 1002's favourites instead of an account's articles.
        OfficalAccountArticleList favouritesOf1002 = new OfficalAccountArticleList(1002, true);
        assertEquals(Arrays.asList(5L, 3L), all(refreshed(favouritesOf1002), (ArticleBaseInfo a) -> a._id));
    }

    @Test
    public void categoriesAreAskedAgainOnlyAfterFiveMinutes() throws Exception {
        CategoryList first = new CategoryList();
        first.tryQuery();
        // Exactly the data file's two categories are loaded before a third is added on the server.
        AppTestSupport.waitFor(() -> first.itemCount() == 2);
        JsonObject added = new JsonObject();
        added.addProperty("id", 3);
        added.addProperty("cate", "动物");
        // Added on the server only after the first query, so a list shows 3 only if it asked the
        // server again.
        standIn.server.discovery.categories.put(3L, added);

        // A cache stamped 4 minutes ago is too fresh to ask again, so this list keeps 2.
        CategoryList fourMinutesOn = cachedAgo(Duration.ofMinutes(4));
        fourMinutesOn.tryQuery();
        // A cache stamped 5 minutes and 1 second ago is past the limit, so this list queries and
        // gets 3.
        CategoryList fiveMinutesOn = cachedAgo(Duration.ofMinutes(5).plusSeconds(1));
        fiveMinutesOn.tryQuery();
        AppTestSupport.waitFor(() -> fiveMinutesOn.itemCount() == 3);
        // One more idle gives any answer already waiting for fourMinutesOn a chance to land before
        // its count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fourMinutesOn.itemCount());
    }

    /** A category list started as if its cache had been written this long ago. */
    private static CategoryList cachedAgo(Duration age) throws Exception {
        // dataDir() is joined to the file name with no separator added, so it has to end with one.
        File file = new File(AppInstances.getPathManager().dataDir() + "category_list.dat");
        JSONObject cache = FileEx.loadFromFile(file, "GBK");
        // The "lqst" value, in milliseconds like currentTimeMillis, is moved back by age; 4
        // minutes moves it back 240000 ms.
        cache.put("lqst", System.currentTimeMillis() - age.toMillis());
        // Written back with the GBK charset it was read with.
        FileEx.saveToFile(cache, file, "GBK");
        // Built only after the file is rewritten, so the new list loads the aged stamp.
        return new CategoryList();
    }
}
