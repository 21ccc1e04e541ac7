/*
 * Part of the stand-in backend server: the accounts. Members come from the data file's "members"
 * ({mid, phone, pw, name, gender, avatar, sign, albums, fans, atts}, pw as the app encodes it);
 * tokens are handed out by guest registration and by the token refresh, and name their holder
 * (user id 0 for a guest).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Members {
    public static final int kNotAuthorised = 401;

    private final StandInServer server;
    public final Map<Long, JsonObject> byId = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();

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
        server.post("/account/login", body -> {
            JsonObject member = byPhone(StandInServer.str(body, "phone"));
            if (member == null) {
                throw new StandInServer.Fail(-2, "该手机号还没有注册");
            }
            if (!StandInServer.str(member, "pw").equals(StandInServer.str(body, "pw"))) {
                throw new StandInServer.Fail(-3, "密码错误");
            }
            return loggedIn(member, newToken(StandInServer.num(member, "mid")));
        });
        server.post("/account/member_info", body -> {
            JsonObject member = memberOf(body);
            return loggedIn(member, null);
        });
        // The token refresh: a nonce, then the member's id with md5hex(stored password + nonce).
        server.post("/account/nonce", body -> {
            String nonce = UUID.randomUUID().toString();
            synchronized (nonces) {
                nonces.add(nonce);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("nonce", nonce);
            return reply;
        });
        server.post("/account/auth", body -> {
            String nonce = StandInServer.str(body, "nonce");
            JsonObject member = byId.get(StandInServer.num(body, "mid"));
            boolean fresh;
            synchronized (nonces) {
                fresh = nonces.remove(nonce);
            }
            if (!fresh || member == null
                    || !md5Hex(StandInServer.str(member, "pw") + nonce).equals(StandInServer.str(body, "digest"))) {
                throw new StandInServer.Fail(kNotAuthorised, "认证失败，请重新登录");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("token", newToken(StandInServer.num(member, "mid")));
            return reply;
        });
    }

    /** Lower-case MD5 hex of the UTF-8 text, as the app's StringUtil.toMD5Hex gives it. */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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

    public JsonObject byPhone(String phone) {
        for (JsonObject member : byId.values()) {
            if (member.get("phone").getAsString().equals(phone)) {
                return member;
            }
        }
        return null;
    }

    /** The reply that names a member: mid, member_info and, when given, a new token. */
    public JsonObject loggedIn(JsonObject member, String token) {
        JsonObject reply = new JsonObject();
        reply.add("mid", member.get("mid"));
        if (token != null) {
            reply.addProperty("token", token);
        }
        reply.add("member_info", memberInfo(member));
        return reply;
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
