package cn.galbelor.funny.background.discovery;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.NotifyManager;

/**
 * The notice of new articles of the followed accounts, and the device report that the app sends
 * when it reaches its home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesAndDeviceReportTest {
    @Rule
    public final AppTestSupport.StandIn standIn = new AppTestSupport.StandIn();

    @Test
    public void noticeCountsNewArticlesOfFollowedAccountsSinceTheLastCheck() {
        AppTestSupport.logIn("13800000001", "123456");
        NotifyManager notices = AppInstances.getNotifyManager();
        List<Integer> heard = new ArrayList<>();
        // Each count the manager hands its listeners is appended, so the list holds the notices in
        // the order they were given.
        notices.registerNotifyFlagUpdateListener(heard::add);

        notices.checkFollow();
        // Waiting for the first check's count before touching the server keeps the new article out
        // of that first check.
        AppTestSupport.waitFor(() -> heard.size() == 1);
        JsonObject article = new JsonObject();
        article.addProperty("id", 6);
        article.addProperty("title", "周末的新笑话");
        // A publish time one second past now puts article 6 after the first check, so the second
        // check counts it.
        article.addProperty("pt", System.currentTimeMillis() / 1000 + 1);
        standIn.server.articles.byId.put(6L, article);
        // Listing the article under followed account 13 is what makes it a followed account's
        // article; adding it to byId alone would not.
        standIn.server.discovery.accounts.get(13L).getAsJsonArray("articles").add(6);
        notices.checkFollow();
        AppTestSupport.waitFor(() -> heard.size() == 2);
        // Turning the home notice off gives the listeners a third count, 0, which the assertion
        // below expects after 4 and 1.
        notices.disableHomePageNotify();

        // Member 1001 follows accounts 11 (articles 1, 2) and 13 (articles 3, 5).
        assertEquals(Arrays.asList(4, 1, 0), heard);
        assertEquals(0, notices.getHomePageNotifyCount());
    }

    @Test
    public void homeScreenReportsTheDevice() {
        AppTestSupport.startApp();
        // The report is sent in the background after the home screen appears, so the test polls
        // until the server has stored one.
        AppTestSupport.waitFor(() -> !standIn.server.stats.reports.isEmpty());

        JsonObject report = standIn.server.stats.reports.get(0);
        assertEquals(Build.MODEL, report.getAsJsonObject("device").get("model").getAsString());
        assertEquals("Android", report.getAsJsonObject("device").get("os").getAsString());
        assertEquals("cn.galbelor.funny", report.getAsJsonObject("app_setup").get("package").getAsString());
    }
}
