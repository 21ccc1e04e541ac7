/*
 * Robolectric tests of following hot accounts from rows made by OfficialAccountListAdapter,
 * checking the row's selected follow view and subscriber text against the follow list manager, the
 * follow cache file on disk and the server's records. rowsOfHotAccounts loads the three hot
 * accounts before building the list, and the helpers find a row by its account tag, tap its follow
 * view or read its state, so the rows must be laid out first. The logged-in tests wait for the
 * user's two existing follows, 11 and 13, before tapping.
 */
package cn.galbelor.funny.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.discovery.OfficialAccountCommonList;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.my.OfficialAccountListAdapter;

/**
 * Following an account from its row (OfficialAccountListAdapter over the hot accounts): the row,
 * the follow list, its cache file and the server follow the tap; a refused follow changes nothing;
 * a double tap follows once.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountRowsTest {
    @Rule
    public final AppTestSupport.StandIn standIn = new AppTestSupport.StandIn();

    /**
     * The hot list is fully loaded before the adapter is made, and idling the main looper lays out
     * the rows so getChildAt finds them.
     */
    private static ListView rowsOfHotAccounts() {
        OfficialAccountCommonList hot = new OfficialAccountCommonList(OfficialAccountCommonList.KAlbumRequestType.kHot, 0);
        hot.refresh();
        AppTestSupport.waitFor(() -> hot.itemCount() == 3);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView rows = new ListView(host);
        rows.setAdapter(new OfficialAccountListAdapter(host, hot, true, UMAnalyticsHelper.kEventDiscoverySearch));
        host.setContentView(rows);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    private static OfficialAccountListItem row(ListView rows, long id) {
        // Only attached children are searched, so a row that is not laid out is reported as
        // missing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            OfficialAccountListItem row = (OfficialAccountListItem) rows.getChildAt(i);
            // Each row's tag is its OfficialAccountBaseInfo, which is how rows are matched to
            // account ids.
            if (((OfficialAccountBaseInfo) row.getTag())._id == id) {
                return row;
            }
        }
        throw new AssertionError("no row of account " + id);
    }

    private static boolean followed(ListView rows, long id) {
        return row(rows, id).findViewById(R.id.viewFavorState).isSelected();
    }

    private static void tapFollow(ListView rows, long id) {
        row(rows, id).findViewById(R.id.viewFavorState).performClick();
    }

    private static String subs(ListView rows, long id) {
        return ((TextView) row(rows, id).findViewById(R.id.textOrderCount)).getText().toString();
    }

    private static List<Long> cachedFollows() throws Exception {
        File file = new File(AppInstances.getPathManager().dataDir() + "my_follow_cache.dat");
        // The file is read as GBK JSON and the ids keep file order, so the asserts also check that
        // a new follow goes at the end.
        JSONArray data = FileEx.loadFromFile(file, "GBK").getJSONArray("data");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    @Test
    public void followAndUnfollowFromTheRow() throws Exception {
        AppTestSupport.logIn("13800000001", "123456");
        // Logging in loads account 1001's two follows, 11 and 13.
        AppTestSupport.waitFor(() -> AppInstances.getFollowListManager().itemCount() == 2);
        ListView rows = rowsOfHotAccounts();
        assertTrue(followed(rows, 11));
        assertFalse(followed(rows, 12));

        // Following 12 raises its count from 80 to 81 and appends 12 after 11 and 13, both in the
        // cache and on the server.
        tapFollow(rows, 12);
        AppTestSupport.waitFor(() -> followed(rows, 12));
        assertEquals("订阅 81", subs(rows, 12));
        assertEquals(Arrays.asList(11L, 13L, 12L), cachedFollows());
        assertEquals(Arrays.asList(11L, 13L, 12L), standIn.server.discovery.followsOf(1001));

        // Unfollowing 11 removes it from both lists and lowers its count to 119, on the row and in
        // the server record.
        tapFollow(rows, 11);
        AppTestSupport.waitFor(() -> !followed(rows, 11));
        assertEquals("订阅 119", subs(rows, 11));
        assertEquals(Arrays.asList(13L, 12L), cachedFollows());
        assertEquals(Arrays.asList(13L, 12L), standIn.server.discovery.followsOf(1001));
        assertEquals(119, standIn.server.discovery.accounts.get(11L).get("subs").getAsInt());
    }

    @Test
    public void aDoubleFollowThenOneUnfollowLeavesTheAccountUnfollowed() throws Exception {
        AppTestSupport.logIn("13800000001", "123456");
        AppTestSupport.waitFor(() -> AppInstances.getFollowListManager().itemCount() == 2);
        ListView rows = rowsOfHotAccounts();
        // A one-element array, so the listener lambda can change the count.
        int[] answers = {0};
        AppInstances.getFollowListManager().registerOnListUpdateListener(() -> answers[0]++);
        // Two quick taps give two list updates but leave 12 in the list once, as the single
        // further tap then removes it.
        tapFollow(rows, 12);
        tapFollow(rows, 12);
        AppTestSupport.waitFor(() -> answers[0] == 2);

        tapFollow(rows, 12);
        AppTestSupport.waitFor(() -> answers[0] == 3);
        assertFalse(AppInstances.getFollowListManager().containValue(12));
        assertEquals(Arrays.asList(11L, 13L), cachedFollows());
    }

    @Test
    public void aFollowThatTheServerRefusesLeavesTheRowAsItWas() {
        // No one is logged in here, so the follow is refused with a toast.
        ListView rows = rowsOfHotAccounts();

        tapFollow(rows, 12);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The row stays unselected with its count of 80, and 12 is never added to the follow list.
        assertFalse(followed(rows, 12));
        assertEquals("订阅 80", subs(rows, 12));
        assertFalse(AppInstances.getFollowListManager().containValue(12));
    }
}
