// Stand-in for the app's server, which can't be had here: the one in-memory store of the stand-in
// server (users, sessions, password keys, codes, and per-user tables of JSON objects). Uploaded
// files are kept on disk under the data folder; everything else lives while the server runs.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Store {
    /** The space every account has before rewards, and what one invitation earns, in bytes. */
    static final long FREE_SPACE = 10L << 30;
    static final long INVITE_SPACE = 500L << 20;
    static final long MAX_REWARD_SPACE = 10L << 30;
    private static final long KEY_LIFE_MS = 10 * 60 * 1000;

    final File dir;
    final Map<String, JSONObject> users = new HashMap<>();
    /** user name, bound email and bound phone ("86-5551234") to objectId */
    final Map<String, String> names = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, JSONObject> keys = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    /** object path to {file, owner, category, etag} */
    final Map<String, JSONObject> objects = new HashMap<>();
    /** Authorization header to {method, resource, owner, category, expires} */
    final Map<String, JSONObject> grants = new HashMap<>();
    final Map<String, JSONObject> shares = new LinkedHashMap<>();
    final Map<String, JSONObject> multiparts = new HashMap<>();
    /** caption id to how often captions were used, as the app reports it */
    final Map<Integer, Integer> captionUses = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final RSAPublicKey publicKey;
    private final RSAPrivateKey privateKey;
    private long lastTime;
    private int lastSeq;

    Store(File dir) {
        this.dir = dir;
        dir.mkdirs();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            publicKey = (RSAPublicKey) pair.getPublic();
            privateKey = (RSAPrivateKey) pair.getPrivate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Milliseconds, never the same twice: the modify time that the sync lists page by. */
    long clock() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    int seq() {
        return ++lastSeq;
    }

    String newId() {
        return new BigInteger(80, random).toString(16);
    }

    String digits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    /** One table of a user, e.g. "photos", "albums", "orders", in the order its rows came. */
    Map<String, JSONObject> table(JSONObject user, String name) {
        return tables.computeIfAbsent(user.getString("objectId") + "/" + name, k -> new LinkedHashMap<>());
    }

    JSONObject userByName(String name) {
        String id = name == null ? null : names.get(name);
        if (id == null) {
            throw new ApiError("USERNAME_NO_EXISTENT", "This account does not exist");
        }
        return users.get(id);
    }

    JSONObject newUser(String username, int regFrom) {
        if (names.containsKey(username)) {
            throw new ApiError("USERNAME_EXISTENT", "This account already exists");
        }
        JSONObject user = new JSONObject();
        user.put("objectId", newId());
        user.put("username", username);
        user.put("regFrom", regFrom);
        user.put("service", "AY");
        user.put("addDate", System.currentTimeMillis() / 1000);
        user.put("emailState", 3);
        user.put("pwdState", "none");
        user.put("isFirstLogin", 1);
        String code;
        do {
            code = Long.toString(random.nextInt(36 * 36 * 36 * 36 * 36), 36).toUpperCase();
        } while (findUser("rewardCode", code) != null);
        user.put("rewardCode", code);
        users.put(user.getString("objectId"), user);
        names.put(username, user.getString("objectId"));
        return user;
    }

    JSONObject findUser(String field, Object value) {
        for (JSONObject user : users.values()) {
            if (value.equals(user.get(field))) {
                return user;
            }
        }
        return null;
    }

    /** Starts a session for the user and answers the user as the app reads it. */
    JSONObject signIn(JSONObject user) {
        String sid = newId() + newId();
        sessions.put(sid, user.getString("objectId"));
        JSONObject view = Views.user(this, user, sid);
        user.put("isFirstLogin", 0);
        return view;
    }

    void setPassword(JSONObject user, String md5) {
        user.put("password", hash(user.getString("objectId") + md5));
    }

    boolean isPassword(JSONObject user, String md5) {
        return md5 != null && hash(user.getString("objectId") + md5).equals(user.getString("password"));
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key the app encrypts a password with, good for one purpose and subject for a while. */
    JSONObject issueKey(String purpose, String subject) {
        keys.values().removeIf(k -> k.getLongValue("expires") < System.currentTimeMillis());
        String token = newId();
        JSONObject key = new JSONObject();
        key.put("purpose", purpose);
        key.put("subject", subject);
        key.put("expires", System.currentTimeMillis() + KEY_LIFE_MS);
        keys.put(token, key);
        JSONObject answer = new JSONObject();
        answer.put("token", token);
        answer.put("publicKey", publicKey.getModulus().toString());
        answer.put("exponent", publicKey.getPublicExponent().toString());
        return answer;
    }

    void checkKey(String token, String purpose, String subject) {
        JSONObject key = token == null ? null : keys.get(token);
        if (key == null || key.getLongValue("expires") < System.currentTimeMillis()
                || !purpose.equals(key.getString("purpose"))
                || (subject != null && !subject.equals(key.getString("subject")))) {
            throw new ApiError("TOKEN_INVALID", "The key has expired, please try again");
        }
    }

    /**
     * Undoes RsaKeys.encryptString: hex of RSA blocks, each raw or PKCS#1 padded. Null for
     * anything that is not such a text.
     */
    String decrypt(String hex) {
        int block = (privateKey.getModulus().bitLength() + 7) / 8 * 2;
        if (hex == null || hex.isEmpty() || hex.length() % block != 0) {
            return null;
        }
        StringBuilder plain = new StringBuilder();
        try {
            for (int i = 0; i < hex.length(); i += block) {
                BigInteger c = new BigInteger(hex.substring(i, i + block), 16);
                byte[] m = c.modPow(privateKey.getPrivateExponent(), privateKey.getModulus()).toByteArray();
                int start = m[0] == 0 ? 1 : 0;
                if (m[start] == 2) {
                    while (start < m.length && m[start] != 0) {
                        start++;
                    }
                    start++;
                }
                plain.append(new String(m, start, m.length - start, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return plain.toString();
    }

    /** Stands in for a text message or an email: the code goes to the server's log. */
    void sendCode(String target) {
        String code = digits(6);
        codes.put(target, code);
        System.out.println("[standin server] verification code for " + target + ": " + code);
    }

    void checkCode(String target, String code) {
        if (code == null || !code.equals(codes.get(target))) {
            throw new ApiError("CONFIRM_CODE_ERROR", "The verification code is wrong");
        }
        codes.remove(target);
    }
}
