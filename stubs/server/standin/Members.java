/*
 * Part of the stand-in backend server: the accounts. Members come from the data file's "members"
 * ({mid, phone, pw, name, gender, avatar, sign, albums, fans, atts}, pw as the app encodes it);
 * tokens are handed out by guest registration and by the token refresh, and name their holder
 * (user id 0 for a guest).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Members {
    public static final int kNotAuthorised = 401;

    private final StandInServer server;
    public final Map<Long, JsonObject> byId = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();

    Members(StandInServer server, JsonObject data) {
        this.server = server;
        if (data.has("members")) {
            for (JsonElement e : data.getAsJsonArray("members")) {
                add(e.getAsJsonObject());
            }
        }
        server.post("/account/guest_register", body -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("token", newToken(0));
            return reply;
        });
    }

    public void add(JsonObject member) {
        byId.put(StandInServer.num(member, "mid"), member);
        server.pictures.add("account/avatar", StandInServer.num(member, "avatar"), 120, 120);
    }

    public String newToken(long mid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mid);
        return token;
    }

    /** The member that the body's token names; a guest's or an unknown token is refused. */
    public JsonObject memberOf(JsonObject body) throws StandInServer.Fail {
        Long mid = tokens.get(StandInServer.str(body, "token"));
        JsonObject member = mid == null ? null : byId.get(mid);
        if (member == null) {
            throw new StandInServer.Fail(kNotAuthorised, "请先登录");
        }
        return member;
    }

    /** The member_info object of the replies: the member's fields but for its password. */
    public JsonObject memberInfo(JsonObject member) {
        JsonObject info = member.deepCopy();
        info.remove("pw");
        info.remove("mid");
        return info;
    }
}
