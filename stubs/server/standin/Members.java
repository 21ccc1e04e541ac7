/*
 * Part of the stand-in backend server: the accounts. Members come from the data file's "members"
 * ({mid, phone, pw, name, gender, avatar, sign, albums, fans, atts}, pw as the app encodes it);
 * tokens are handed out by guest registration, login, registration and the token refresh, and name
 * their holder (user id 0 for a guest). The SMS stand-in sends nothing: each verify code it makes
 * is printed to the log and kept as the last code of its phone, where a test reads it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Members {
    public static final int kNotAuthorised = 401;
    public static final int kTooOften = -4;
    /** A phone may ask for a new code once a minute; a code holds for ten minutes. */
    public static final long kCodeSpaceMillis = 60 * 1000;
    public static final long kCodeLifeMillis = 10 * 60 * 1000;

    /** A verify code sent to a phone: its digits, its type (reg, pwd, bind) and when it was made. */
    public static class VerifyCode {
        public final String code;
        public final String type;
        public long madeAt;

        VerifyCode(String code, String type, long madeAt) {
            this.code = code;
            this.type = type;
            this.madeAt = madeAt;
        }
    }

    private final StandInServer server;
    public final Map<Long, JsonObject> byId = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    /** The last verify code sent to each phone. */
    public final Map<String, VerifyCode> codes = new HashMap<>();
    private final Random random = new Random();
    private long lastAvatarId;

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
        server.post("/verifycode/register", body -> {
            if (byPhone(StandInServer.str(body, "phone")) != null) {
                throw new StandInServer.Fail(-5, "该手机号已注册");
            }
            return sendCode(body);
        });
        server.post("/verifycode/password", body -> {
            if (byPhone(StandInServer.str(body, "phone")) == null) {
                throw new StandInServer.Fail(-2, "该手机号还没有注册");
            }
            return sendCode(body);
        });
        server.post("/verifycode/update_phone", body -> {
            memberOf(body);
            if (byPhone(StandInServer.str(body, "phone")) != null) {
                throw new StandInServer.Fail(-5, "该手机号已被绑定");
            }
            return sendCode(body);
        });
        server.post("/account/register", body -> {
            String phone = StandInServer.str(body, "phone");
            useCode(phone, "reg", body);
            if (byPhone(phone) != null) {
                throw new StandInServer.Fail(-5, "该手机号已注册");
            }
            JsonObject member = new JsonObject();
            long mid = 0;
            for (long id : byId.keySet()) {
                mid = Math.max(mid, id);
            }
            member.addProperty("mid", mid + 1);
            member.addProperty("phone", phone);
            member.addProperty("pw", StandInServer.str(body, "pw"));
            member.addProperty("name", StandInServer.str(body, "name"));
            member.addProperty("gender", 0);
            member.addProperty("avatar", 0);
            member.addProperty("sign", "");
            member.addProperty("albums", 0);
            member.addProperty("fans", 0);
            member.addProperty("atts", 0);
            add(member);
            return loggedIn(member, newToken(mid + 1));
        });
        server.post("/account/reset_password", body -> {
            String phone = StandInServer.str(body, "phone");
            useCode(phone, "pwd", body);
            byPhone(phone).addProperty("pw", StandInServer.str(body, "pw"));
            return null;
        });
        server.post("/account/update_name", body -> {
            JsonObject member = memberOf(body);
            member.addProperty("name", StandInServer.str(body, "name"));
            return loggedIn(member, null);
        });
        server.post("/account/update_password", body -> {
            JsonObject member = memberOf(body);
            member.addProperty("pw", StandInServer.str(body, "pw"));
            JsonObject reply = new JsonObject();
            reply.add("mid", member.get("mid"));
            reply.add("pw", member.get("pw"));
            return reply;
        });
        server.post("/account/update_phone", body -> {
            JsonObject member = memberOf(body);
            String phone = StandInServer.str(body, "phone");
            useCode(phone, "bind", body);
            if (byPhone(phone) != null) {
                throw new StandInServer.Fail(-5, "该手机号已被绑定");
            }
            member.addProperty("phone", phone);
            JsonObject reply = new JsonObject();
            reply.add("mid", member.get("mid"));
            reply.addProperty("phone", phone);
            return reply;
        });
        // The avatar: the uploaded file becomes a new picture id on the picture host.
        server.post("/account/update_avatar", body -> {
            JsonObject member = memberOf(body);
            byte[] file = Base64.getDecoder().decode(StandInServer.str(body, "avatar"));
            long id;
            synchronized (this) {
                id = ++lastAvatarId;
            }
            server.pictures.put("account/avatar", id, file);
            member.addProperty("avatar", id);
            return loggedIn(member, null);
        });
    }

    /** Makes a code for the body's phone and type, logs it as the SMS it stands for, answers its hash. */
    private JsonObject sendCode(JsonObject body) throws StandInServer.Fail {
        String phone = StandInServer.str(body, "phone");
        long now = System.currentTimeMillis();
        VerifyCode code;
        synchronized (codes) {
            VerifyCode last = codes.get(phone);
            if (last != null && now - last.madeAt < kCodeSpaceMillis) {
                throw new StandInServer.Fail(kTooOften, "获取验证码太频繁，请稍后再试");
            }
            code = new VerifyCode(String.format("%06d", random.nextInt(1000000)), StandInServer.str(body, "type"), now);
            codes.put(phone, code);
        }
        System.out.println("SMS to " + phone + ": verify code " + code.code);
        JsonObject reply = new JsonObject();
        reply.addProperty("hash_code", md5Hex(code.code + phone));
        return reply;
    }

    /** Takes the phone's last code if it is the body's code, of this type and not expired. */
    private void useCode(String phone, String type, JsonObject body) throws StandInServer.Fail {
        synchronized (codes) {
            VerifyCode code = codes.get(phone);
            if (code == null || !code.type.equals(type) || !code.code.equals(StandInServer.str(body, "code"))) {
                throw new StandInServer.Fail(-6, "验证码错误");
            }
            if (System.currentTimeMillis() - code.madeAt > kCodeLifeMillis) {
                throw new StandInServer.Fail(-7, "验证码已过期，请重新获取");
            }
            codes.remove(phone);
        }
    }

    /** The last verify code sent to the phone, as its owner reads it in the SMS; null if none. */
    public String lastCode(String phone) {
        synchronized (codes) {
            VerifyCode code = codes.get(phone);
            return code == null ? null : code.code;
        }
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
        long avatar = StandInServer.num(member, "avatar");
        if (avatar > 0) {
            server.pictures.add("account/avatar", avatar, 120, 120);
            lastAvatarId = Math.max(lastAvatarId, avatar);
        }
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
