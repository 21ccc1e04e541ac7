/*
 * Part of the stand-in backend server: the articles of the data file's "articles" ({id, title, pt,
 * body, likes, dislikes, imgs[{id, w, h}], reviews}). /index/get serves them page after page to
 * each device (by its h_did); /article/detail serves one. Each is sent as the app reads an article
 * with its comments: {article, newreviews, hotreviews, morehot, curtains}. Votes (/article/like,
 * /article/dislike) count on the article, one vote per article for each voter (a member, or a
 * guest's device); favourites (/article/favor, /my/delfavors, /my/favors) are kept per member with
 * the time in seconds that each was added or removed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Articles {
    public static final int kPageSize = 3;

    private final StandInServer server;
    public final Map<Long, JsonObject> byId = new LinkedHashMap<>();
    /** How many articles each device has been given. */
    public final Map<String, Integer> served = new HashMap<>();
    /** The voters of each article: "m" + member id, or "d" + device id for a guest. */
    public final Map<Long, Set<String>> voters = new HashMap<>();
    /** Each member's favourites: article id to the time in seconds it was added. */
    public final Map<Long, Map<Long, Long>> favourites = new HashMap<>();
    /** Each member's removed favourites: article id to the time in seconds it was removed. */
    public final Map<Long, Map<Long, Long>> removedFavourites = new HashMap<>();

    Articles(StandInServer server, JsonObject data) {
        this.server = server;
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject();
            byId.put(StandInServer.num(article, "id"), article);
            if (article.has("imgs")) {
                for (JsonElement img : article.getAsJsonArray("imgs")) {
                    JsonObject o = img.getAsJsonObject();
                    server.pictures.add("article/pic", StandInServer.num(o, "id"),
                            (int) StandInServer.num(o, "w"), (int) StandInServer.num(o, "h"));
                }
            }
        }
        server.post("/index/get", this::nextPage);
        server.post("/article/detail", body -> withComments(article(body)));
        server.post("/article/like", body -> vote(body, "likes"));
        server.post("/article/dislike", body -> vote(body, "dislikes"));
        server.post("/article/favor", this::favor);
        server.post("/my/delfavors", this::removeFavourites);
        server.post("/my/favors", this::favouritesSince);
    }

    private synchronized JsonObject vote(JsonObject body, String count) throws StandInServer.Fail {
        JsonObject article = article(body);
        Long mid = server.members.tokens.get(StandInServer.str(body, "token"));
        String voter = mid != null && mid > 0 ? "m" + mid : "d" + StandInServer.str(body, "h_did");
        if (!voters.computeIfAbsent(StandInServer.num(article, "id"), k -> new HashSet<>()).add(voter)) {
            throw new StandInServer.Fail(-5, "已经评价过这篇文章了");
        }
        article.addProperty(count, StandInServer.num(article, count) + 1);
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private synchronized JsonObject favor(JsonObject body) throws StandInServer.Fail {
        long mid = StandInServer.num(server.members.memberOf(body), "mid");
        long aid = StandInServer.num(article(body), "id");
        long ft = now();
        favourites.computeIfAbsent(mid, k -> new LinkedHashMap<>()).put(aid, ft);
        removedFavourites.computeIfAbsent(mid, k -> new HashMap<>()).remove(aid);
        JsonObject reply = new JsonObject();
        reply.addProperty("ft", ft);
        return reply;
    }

    private synchronized JsonObject removeFavourites(JsonObject body) throws StandInServer.Fail {
        long mid = StandInServer.num(server.members.memberOf(body), "mid");
        Map<Long, Long> mine = favourites.computeIfAbsent(mid, k -> new LinkedHashMap<>());
        JsonArray aids = body.has("aids") ? body.getAsJsonArray("aids") : new JsonArray();
        for (JsonElement aid : aids) {
            if (mine.remove(aid.getAsLong()) != null) {
                removedFavourites.computeIfAbsent(mid, k -> new HashMap<>()).put(aid.getAsLong(), now());
            }
        }
        return null;
    }

    /** All of the member's favourites, or with t the ones added and removed since t. */
    private synchronized JsonObject favouritesSince(JsonObject body) throws StandInServer.Fail {
        long mid = StandInServer.num(server.members.memberOf(body), "mid");
        long since = StandInServer.num(body, "t");
        List<Map.Entry<Long, Long>> added = new ArrayList<>(favourites.getOrDefault(mid, new HashMap<>()).entrySet());
        added.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Long> e : added) {
            if (e.getValue() >= since && byId.containsKey(e.getKey())) {
                JsonObject flat = byId.get(e.getKey()).deepCopy();
                flat.addProperty("ft", e.getValue());
                list.add(flat);
            }
        }
        JsonArray delids = new JsonArray();
        if (since > 0) {
            for (Map.Entry<Long, Long> e : removedFavourites.getOrDefault(mid, new HashMap<>()).entrySet()) {
                if (e.getValue() >= since) {
                    delids.add(e.getKey());
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("t", now());
        reply.add("list", list);
        reply.add("delids", delids);
        return reply;
    }

    private synchronized JsonObject nextPage(JsonObject body) {
        String device = StandInServer.str(body, "h_did");
        // A list that pages itself sends offset and count; the home pager sends neither.
        int from = body.has("offset") ? (int) StandInServer.num(body, "offset") : served.getOrDefault(device, 0);
        int size = body.has("count") ? (int) StandInServer.num(body, "count") : kPageSize;
        JsonArray list = new JsonArray();
        for (JsonObject article : byId.values()) {
            if (from-- <= 0 && list.size() < size) {
                list.add(withComments(article));
            }
        }
        if (!body.has("offset")) {
            served.put(device, served.getOrDefault(device, 0) + list.size());
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** The article that the body's aid names. */
    public JsonObject article(JsonObject body) throws StandInServer.Fail {
        JsonObject article = byId.get(StandInServer.num(body, "aid"));
        if (article == null) {
            throw new StandInServer.Fail(-1, "文章不存在");
        }
        return article;
    }

    public JsonObject withComments(JsonObject article) {
        long aid = StandInServer.num(article, "id");
        JsonObject proxy = new JsonObject();
        proxy.add("article", article);
        proxy.add("newreviews", server.comments.of(aid, Comments.kNewestFirst));
        proxy.add("hotreviews", server.comments.of(aid, Comments.kHottestFirst));
        proxy.add("curtains", server.comments.curtains(aid, 0));
        return proxy;
    }
}
