package cn.galbelor.funny.background.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.background.data.Comment;

@RunWith(RobolectricTestRunner.class)
public class NewCommentListTest {

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The article page drops its "load more" row once the list says there is no more, and its
     * scroll asks again while a page loads: so the list offers more until a query succeeds, and
     * each caller hears once of the query that served it. Comments posted and deleted here go in
     * at the front and come out where they are, and the list's listeners hear of each.
     */
    @Test
    public void offersMoreUntilAQuerySucceedsAndTellsEachCallerOnce() throws Exception {
        // Queries end at once, failed: the proxy is a closed local port.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        final NewCommentList list = new NewCommentList(1);
        final List<String> heard = new ArrayList<String>();
        list.registerOnListUpdateListener(() -> heard.add("update " + list.itemCount()));
        assertTrue(list.hasMore());

        list.queryMore((res, more, msg) -> heard.add("a " + res + " " + more));
        list.queryMore((res, more, msg) -> heard.add("b " + res + " " + more));
        AppTestSupport.waitFor(() -> heard.size() == 2);
        list.queryMore((res, more, msg) -> heard.add("c " + res + " " + more));
        AppTestSupport.waitFor(() -> heard.size() == 3);
        list.insertItem(new Comment(new JSONObject().put("id", 7)));
        list.insertItem(new Comment(new JSONObject().put("id", 8)));
        list.deleteComment(1);

        assertEquals("[a false true, b false true, c false true, update 1, update 2, update 1]", heard.toString());
        assertEquals(8, list.itemAt(0)._id);
    }
}
