/*
 * Part of the stand-in backend server: the comments of the articles, from the data file's
 * "comments" ({id, aid, mid, review, ct, num, sid}; ct in seconds). Replies name the writer and,
 * for a reply, the comment it answers, as the app reads them. Lists page by offset and count; a
 * member posts, replies to and deletes his own comments; the bullet curtains are the article's
 * comments oldest first, a page at a time after a time t in milliseconds, as the app sends it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Comments {
    public static final int kCurtainsPage = 20;

    private final StandInServer server;
    public final List<JsonObject> all = new ArrayList<>();

    Comments(StandInServer server, JsonObject data) {
        this.server = server;
        if (data.has("comments")) {
            for (JsonElement e : data.getAsJsonArray("comments")) {
                all.add(e.getAsJsonObject());
            }
        }
        server.post("/article/hot_reviews", body -> page(body, kHottestFirst));
        server.post("/article/new_reviews", body -> page(body, kNewestFirst));
        server.post("/article/review_curtains", body -> withList(
                curtains(StandInServer.num(body, "aid"), StandInServer.num(body, "t"))));
        server.post("/article/post_review", body -> post(body, 0));
        server.post("/article/reply_review", body -> {
            long sid = StandInServer.num(body, "sid");
            if (byId(sid) == null) {
                throw new StandInServer.Fail(-1, "评论不存在");
            }
            return post(body, sid);
        });
        server.post("/article/delete_review", body -> {
            JsonObject member = server.members.memberOf(body);
            JsonObject comment = byId(StandInServer.num(body, "id"));
            if (comment == null) {
                throw new StandInServer.Fail(-1, "评论不存在");
            }
            if (StandInServer.num(comment, "mid") != StandInServer.num(member, "mid")) {
                throw new StandInServer.Fail(-1, "无权删除别人评论");
            }
            all.remove(comment);
            return null;
        });
    }

    /** The page of the article's comments, in the order given, that offset and count ask for. */
    private JsonObject page(JsonObject body, Comparator<JsonObject> order) {
        return StandInServer.page(of(StandInServer.num(body, "aid"), order).asList(), body);
    }

    /** A new comment of the body's member on the body's article, replying to sid when not 0. */
    private JsonObject post(JsonObject body, long sid) throws StandInServer.Fail {
        JsonObject member = server.members.memberOf(body);
        JsonObject article = server.articles.article(body);
        long id = 0;
        for (JsonObject c : all) {
            id = Math.max(id, StandInServer.num(c, "id"));
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id + 1);
        comment.add("aid", article.get("id"));
        comment.add("mid", member.get("mid"));
        comment.addProperty("review", StandInServer.str(body, "review"));
        comment.addProperty("ct", System.currentTimeMillis() / 1000);
        comment.addProperty("num", 0);
        comment.addProperty("sid", sid);
        all.add(comment);
        return toReply(comment);
    }

    /** The article's bullet curtains: at most a page of its comments after t (ms), oldest first. */
    public JsonArray curtains(long aid, long t) {
        JsonArray out = new JsonArray();
        for (JsonElement c : of(aid, kOldestFirst)) {
            long ms = StandInServer.num(c.getAsJsonObject(), "ct") * 1000;
            if (ms > t && out.size() < kCurtainsPage) {
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject withList(JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    public JsonObject byId(long id) {
        for (JsonObject c : all) {
            if (StandInServer.num(c, "id") == id) {
                return c;
            }
        }
        return null;
    }

    /** The article's comments in the order given, each as the app reads a comment. */
    public JsonArray of(long aid, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : all) {
            if (StandInServer.num(c, "aid") == aid) {
                list.add(c);
            }
        }
        list.sort(order);
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            out.add(toReply(c));
        }
        return out;
    }

    public static final Comparator<JsonObject> kNewestFirst =
            Comparator.comparingLong((JsonObject c) -> StandInServer.num(c, "ct")).reversed();
    public static final Comparator<JsonObject> kOldestFirst =
            Comparator.comparingLong((JsonObject c) -> StandInServer.num(c, "ct"));
    public static final Comparator<JsonObject> kHottestFirst =
            Comparator.comparingLong((JsonObject c) -> StandInServer.num(c, "num")).reversed();

    public JsonObject toReply(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("aid");
        JsonObject writer = server.members.byId.get(StandInServer.num(c, "mid"));
        if (writer != null) {
            out.add("mname", writer.get("name"));
            out.add("avatar", writer.get("avatar"));
        }
        JsonObject source = byId(StandInServer.num(c, "sid"));
        if (source != null) {
            JsonObject sourceWriter = server.members.byId.get(StandInServer.num(source, "mid"));
            out.add("sname", sourceWriter == null ? null : sourceWriter.get("name"));
            out.add("sreview", source.get("review"));
        }
        return out;
    }
}
