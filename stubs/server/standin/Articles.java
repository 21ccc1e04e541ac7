/*
 * Part of the stand-in backend server: the articles of the data file's "articles" ({id, title, pt,
 * body, likes, dislikes, imgs[{id, w, h}], reviews}). /index/get serves them page after page to
 * each device (by its h_did); /article/detail serves one. Each is sent as the app reads an article
 * with its comments: {article, newreviews, hotreviews, morehot, curtains}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Articles {
    public static final int kPageSize = 3;

    private final StandInServer server;
    public final Map<Long, JsonObject> byId = new LinkedHashMap<>();
    /** How many articles each device has been given. */
    public final Map<String, Integer> served = new HashMap<>();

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
    }

    private synchronized JsonObject nextPage(JsonObject body) {
        String device = StandInServer.str(body, "h_did");
        int from = served.getOrDefault(device, 0);
        JsonArray list = new JsonArray();
        for (JsonObject article : byId.values()) {
            if (from-- <= 0 && list.size() < kPageSize) {
                list.add(withComments(article));
            }
        }
        served.put(device, served.getOrDefault(device, 0) + list.size());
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
