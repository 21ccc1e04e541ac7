/*
 * Part of the stand-in backend server: the discovery pages and the follows. The data file's
 * "categories" ({id, cate}), "pubaccounts" ({id, avatar, subs, name, brief, cid, articles[ids of
 * "articles"]}), "ranks" (path of a ranked list -> account ids) and "follows" (member id ->
 * account ids). Lists answer a page of {list} from the body's offset and count; following changes
 * the member's follows and the account's subs. A member's favourites are those of Articles.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an in-memory discovery backend from the data JSON, treating a missing section as empty,
 * and registers each category cover and account avatar with the server's pictures. Each ranked
 * list's key becomes its own POST route, alongside routes for categories, accounts, search,
 * follows, an account's articles and a member's favourites. Most list routes build their full list
 * and return the page that StandInServer.page cuts by the body's offset and count. Subscribing and
 * unsubscribing change the member's follow list and the account's subs together while holding this
 * object's lock. Favourites are copied from server.articles while holding that object's lock, and
 * check_update counts the followed accounts' articles whose pt is later than the body's t.
 */
public class Discovery {
    private final StandInServer server;
    public final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    public final Map<Long, JsonObject> accounts = new LinkedHashMap<>();
    /** The ranked lists by their path: account ids in order. */
    public final Map<String, List<Long>> ranks = new LinkedHashMap<>();
    /** Member id -> the ids of the accounts it follows, oldest follow first. */
    public final Map<Long, List<Long>> follows = new LinkedHashMap<>();

    Discovery(StandInServer server, JsonObject data) {
        this.server = server;
        for (JsonElement e : section(data, "categories", new JsonArray()).getAsJsonArray()) {
            JsonObject category = e.getAsJsonObject();
            categories.put(StandInServer.num(category, "id"), category);
            server.pictures.add("category/cover", StandInServer.num(category, "id"), 160, 160);
        }
        for (JsonElement e : section(data, "pubaccounts", new JsonArray()).getAsJsonArray()) {
            JsonObject account = e.getAsJsonObject();
            accounts.put(StandInServer.num(account, "id"), account);
            server.pictures.add("pubaccount/avatar", StandInServer.num(account, "avatar"), 120, 120);
        }
        for (Map.Entry<String, JsonElement> e : section(data, "ranks", new JsonObject()).getAsJsonObject().entrySet()) {
            List<Long> ids = ids(e.getValue().getAsJsonArray());
            ranks.put(e.getKey(), ids);
            server.post(e.getKey(), body -> StandInServer.page(replies(ids), body));
        }
        for (Map.Entry<String, JsonElement> e : section(data, "follows", new JsonObject()).getAsJsonObject().entrySet()) {
            follows.put(Long.parseLong(e.getKey()), ids(e.getValue().getAsJsonArray()));
        }

        server.post("/discover/catelist", body -> StandInServer.page(new ArrayList<>(categories.values()), body));
        server.post("/discover/pubactlist", body -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject account : accounts.values()) {
                if (StandInServer.num(account, "cid") == StandInServer.num(body, "cid")) {
                    list.add(reply(account));
                }
            }
            return StandInServer.page(list, body);
        });
        server.post("/search/pubaccount", body -> {
            String q = StandInServer.str(body, "q");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject account : accounts.values()) {
                if (StandInServer.str(account, "name").contains(q) || StandInServer.str(account, "brief").contains(q)) {
                    list.add(reply(account));
                }
            }
            return StandInServer.page(list, body);
        });
        server.post("/user/subscribe", body -> StandInServer.page(replies(followsOf(StandInServer.num(body, "mid"))), body));
        server.post("/my/subscribe", body -> {
            JsonObject reply = StandInServer.page(replies(followsOf(StandInServer.num(server.members.memberOf(body), "mid"))), body);
            reply.addProperty("t", now());
            return reply;
        });
        server.post("/pubaccount/articles", body -> {
            List<JsonObject> list = articlesOf(account(body));
            list.sort(Comparator.comparingLong((JsonObject a) -> StandInServer.num(a, "pt")).reversed());
            return StandInServer.page(list, body);
        });
        // A member's favourites, kept by the articles part, the newest first.
        server.post("/user/favors", body -> {
            List<Map.Entry<Long, Long>> added;
            synchronized (server.articles) {
                added = new ArrayList<>(server.articles.favourites.getOrDefault(StandInServer.num(body, "mid"), new HashMap<>()).entrySet());
            }
            added.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : added) {
                JsonObject flat = server.articles.byId.get(e.getKey()).deepCopy();
                flat.addProperty("ft", e.getValue());
                list.add(flat);
            }
            return StandInServer.page(list, body);
        });
        server.post("/pubaccount/subscribe", body -> {
            List<Long> mine = followsOf(StandInServer.num(server.members.memberOf(body), "mid"));
            JsonObject account = account(body);
            synchronized (this) {
                if (!mine.contains(StandInServer.num(account, "id"))) {
                    mine.add(StandInServer.num(account, "id"));
                    account.addProperty("subs", StandInServer.num(account, "subs") + 1);
                }
            }
            return null;
        });
        server.post("/pubaccount/unsubscribe", body -> {
            List<Long> mine = followsOf(StandInServer.num(server.members.memberOf(body), "mid"));
            JsonObject account = account(body);
            synchronized (this) {
                if (mine.remove(StandInServer.num(account, "id"))) {
                    account.addProperty("subs", StandInServer.num(account, "subs") - 1);
                }
            }
            return null;
        });
        // The count of the articles of the followed accounts published after the body's t.
        server.post("/index/check_update", body -> {
            int cnt = 0;
            for (long pid : followsOf(StandInServer.num(server.members.memberOf(body), "mid"))) {
                for (JsonObject article : articlesOf(accounts.get(pid))) {
                    if (StandInServer.num(article, "pt") > StandInServer.num(body, "t")) {
                        cnt++;
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("t", now());
            reply.addProperty("cnt", cnt);
            return reply;
        });
    }

    /** The data file's section, or an empty one when the file has none. */
    private static JsonElement section(JsonObject data, String key, JsonElement none) {
        return data.has(key) ? data.get(key) : none;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static List<Long> ids(JsonArray array) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : array) {
            ids.add(e.getAsLong());
        }
        return ids;
    }

    public synchronized List<Long> followsOf(long mid) {
        return follows.computeIfAbsent(mid, k -> new ArrayList<>());
    }

    /** The account that the body's pid names. */
    private JsonObject account(JsonObject body) throws StandInServer.Fail {
        JsonObject account = accounts.get(StandInServer.num(body, "pid"));
        if (account == null) {
            throw new StandInServer.Fail(-1, "公众号不存在");
        }
        return account;
    }

    private List<JsonObject> articlesOf(JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : account.getAsJsonArray("articles")) {
            list.add(server.articles.byId.get(id.getAsLong()));
        }
        return list;
    }

    /** An account as the lists send it: {id, avatar, subs, name, brief}. */
    private static JsonObject reply(JsonObject account) {
        JsonObject out = account.deepCopy();
        out.remove("cid");
        out.remove("articles");
        return out;
    }

    private List<JsonObject> replies(List<Long> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (long id : new ArrayList<>(ids)) {
            list.add(reply(accounts.get(id)));
        }
        return list;
    }
}
