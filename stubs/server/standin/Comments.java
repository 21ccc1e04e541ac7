/*
 * Part of the stand-in backend server: the comments of the articles, from the data file's
 * "comments" ({id, aid, mid, review, ct, num, sid}; ct in seconds). Replies name the writer and,
 * for a reply, the comment it answers, as the app reads them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Comments {
    private final StandInServer server;
    public final List<JsonObject> all = new ArrayList<>();

    Comments(StandInServer server, JsonObject data) {
        this.server = server;
        if (data.has("comments")) {
            for (JsonElement e : data.getAsJsonArray("comments")) {
                all.add(e.getAsJsonObject());
            }
        }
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
