// Stand-in for the app's server, which can't be had here: the account methods that UserApi,
// RequestManager, RewardApi and PushSettingsRequest send (keys, sign up and in, codes by email and
// phone, passwords, profile, space, rewards). Passwords come md5'd and RSA-encrypted with a key
// from atop.login.get.token or from a confirmed code.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class UserMethods {
    /** regFrom of each sign-in service, as MyProfileActivity shows them; email is 0, phone 2. */
    private static final String[] SOCIAL = {"", "", "", "qq", "weibo", "fb", "tt", "wx"};

    private UserMethods() {
    }

    static void register(Map<String, Call.Method> m) {
        m.put("atop.login.get.token", c -> c.store.issueKey("login", c.need("username")));
        m.put("atop.public.session.token", c -> c.store.issueKey("login", c.user().getString("username")));
        m.put("velvofen.user.login", UserMethods::login);
        m.put("velvofen.user.register", UserMethods::signUp);
        for (int i = 3; i < SOCIAL.length; i++) {
            final int from = i;
            m.put("velvofen.user.login." + SOCIAL[i], c -> socialLogin(c, from));
        }
        m.put("velvofen.user.loginout", c -> {
            c.user();
            c.store.sessions.remove(c.sid());
            return new JSONObject();
        });
        m.put("velvofen.user.get.info", c -> Views.user(c.store, c.user(), c.sid()));
        m.put("velvofen.user.space", c -> Views.space(c.store, c.user()));
        m.put("velvofen.user.service", UserMethods::lookup);
        m.put("velvofen.user.update", UserMethods::update);
        m.put("velvofen.user.reset.passwd", c -> {
            JSONObject user = c.user();
            c.store.checkKey(c.str("token"), "login", user.getString("username"));
            c.checkPassword(user, "oldpasswd");
            setPassword(c, user, "passwd");
            return true;
        });
        m.put("velvofen.user.social.add.pwd", c -> {
            JSONObject user = c.user();
            c.store.checkKey(c.str("token"), "login", user.getString("username"));
            setPassword(c, user, "password");
            user.put("socialUserSetPwd", 1);
            return new JSONObject();
        });
        m.put("velvofen.user.get.handpassword", c -> c.user().getString("handpw") == null ? "" : c.user().getString("handpw"));
        m.put("velvofen.user.create.handpassword", c -> {
            c.user().put("handpw", c.need("handpw"));
            return true;
        });
        m.put("velvofen.user.reset.handpassword", c -> {
            JSONObject user = c.user();
            c.store.checkKey(c.str("token"), "login", user.getString("username"));
            c.checkPassword(user, "password");
            user.remove("handpw");
            return true;
        });
        registerEmail(m);
        registerPhone(m);
        m.put("velvofen.user.data.sync", c -> keep(c, "deviceData"));
        m.put("velvofen.user.upload.settings", c -> keep(c, "uploadSettings"));
        m.put("velvofen.user.reward.inviter", UserMethods::rewardInviter);
        m.put("velvofen.user.reward.history", c -> {
            JSONObject user = c.user();
            List<JSONObject> rewards = new ArrayList<>(c.store.table(user, "rewards").values());
            JSONObject answer = new JSONObject();
            answer.put("list", Views.page(rewards, c.num("offset", 0), c.num("limit", 20)));
            answer.put("userSpace", Views.space(c.store, user));
            return answer;
        });
    }

    private static Object login(Call c) {
        String username = c.need("username");
        c.store.checkKey(c.str("token"), "login", username);
        JSONObject user = c.store.userByName(username);
        c.checkPassword(user, "password");
        return c.store.signIn(user);
    }

    private static Object signUp(Call c) {
        String username = c.need("username");
        c.store.checkKey(c.str("token"), "login", username);
        String password = c.password("password");
        if (password == null) {
            throw new ApiError("PASSWORD_ERROR", "The password could not be read");
        }
        JSONObject user = c.store.newUser(username, 0);
        c.store.setPassword(user, password);
        user.put("pwdState", "edit");
        String email = c.str("email");
        if (email != null && !email.isEmpty()) {
            user.put("email", email);
            user.put("emailState", 0);
        }
        return c.store.signIn(user);
    }

    /** The sign-in services' stand-ins hand over an id; an account is made for each id once. */
    private static Object socialLogin(Call c, int from) {
        String id = "wx".equals(SOCIAL[from]) ? c.need("code") : c.need("userId");
        String username = SOCIAL[from] + ":" + id;
        JSONObject user;
        if (c.store.names.containsKey(username)) {
            user = c.store.userByName(username);
        } else {
            user = c.store.newUser(username, from);
            user.put("pwdState", "add");
            user.put("socialUserSetPwd", 0);
        }
        if (c.str("nickname") != null) {
            user.put("nickname", c.str("nickname"));
        }
        if (c.str("headpic") != null) {
            user.put("headpic", c.str("headpic"));
        }
        JSONObject answer = new JSONObject();
        answer.put("userInfo", c.store.signIn(user));
        return answer;
    }

    private static Object lookup(Call c) {
        JSONObject answer = new JSONObject();
        answer.put("service", c.store.userByName(c.need("username")).getString("service"));
        return answer;
    }

    /** A new avatar comes as the key it was uploaded under, and is kept as its address here. */
    private static Object update(Call c) {
        JSONObject user = c.user();
        if (c.str("nickName") != null && !c.str("nickName").trim().isEmpty()) {
            user.put("nickname", c.str("nickName").trim());
        }
        String headPic = c.str("headPic");
        if (headPic != null && !headPic.isEmpty()) {
            JSONObject object = Buckets.find(c.store, user, "avatar", headPic);
            user.put("headpic", object == null ? headPic : c.base + object.getString("path").substring(1));
        }
        JSONObject answer = new JSONObject();
        answer.put("nickname", user.getString("nickname"));
        answer.put("headPic", user.getString("headpic"));
        return answer;
    }

    private static void setPassword(Call c, JSONObject user, String key) {
        String password = c.password(key);
        if (password == null) {
            throw new ApiError("PASSWORD_ERROR", "The password could not be read");
        }
        c.store.setPassword(user, password);
        user.put("pwdState", "edit");
    }

    private static void registerEmail(Map<String, Call.Method> m) {
        m.put("velvofen.user.email.sendcode", c -> sendCode(c, "email:" + c.need("email")));
        m.put("velvofen.user.email.confirmcode", c -> {
            String email = c.need("email");
            c.store.userByName(email);
            c.store.checkCode("email:" + email, c.str("confirmCode"));
            return c.store.issueKey("reset", email);
        });
        m.put("velvofen.user.email.setpwd", c -> {
            String email = c.need("email");
            c.store.checkKey(c.str("token"), "reset", email);
            setPassword(c, c.store.userByName(email), "password");
            return new JSONObject();
        });
        m.put("velvofen.user.email.bind", c -> {
            c.user();
            return sendCode(c, "email:" + c.need("email"));
        });
        m.put("velvofen.user.email.send.door", c -> {
            c.user();
            return sendCode(c, "email:" + c.need("email"));
        });
        m.put("velvofen.user.email.bind.confirm", c -> {
            JSONObject user = c.user();
            String email = c.need("email");
            c.store.checkCode("email:" + email, c.str("confirmCode"));
            bindName(c, user, email, "email");
            user.put("emailState", 2);
            return new JSONObject();
        });
    }

    /** Phone numbers are kept as "countryCode-phone", the user name that a phone signs in with. */
    private static void registerPhone(Map<String, Call.Method> m) {
        m.put("velvofen.user.register.phone.get", c -> {
            String phone = phone(c);
            sendCode(c, "phone:" + phone);
            JSONObject answer = new JSONObject();
            answer.put("isReg", c.store.names.containsKey(phone) ? 1 : 0);
            return answer;
        });
        m.put("velvofen.user.register.phone.confirm", c -> {
            String phone = phone(c);
            c.store.checkCode("phone:" + phone, c.str("confirmCode"));
            boolean registered = c.store.names.containsKey(phone);
            JSONObject answer;
            if ("REG".equals(c.str("codeType"))) {
                if (registered) {
                    answer = new JSONObject();
                    answer.put("userInfo", c.store.signIn(c.store.userByName(phone)));
                } else {
                    answer = c.store.issueKey("register", phone);
                }
            } else {
                c.store.userByName(phone);
                answer = c.store.issueKey("reset", phone);
            }
            answer.put("isReg", registered ? 1 : 0);
            return answer;
        });
        m.put("velvofen.user.register.phone", c -> {
            String phone = phone(c);
            c.store.checkKey(c.str("token"), "register", phone);
            String password = c.password("password");
            if (password == null) {
                throw new ApiError("PASSWORD_ERROR", "The password could not be read");
            }
            JSONObject user = c.store.newUser(phone, 2);
            c.store.setPassword(user, password);
            user.put("pwdState", "edit");
            user.put("phone", c.need("phone"));
            user.put("phoneCountryCode", c.need("countryCode"));
            user.put("bindPhone", 1);
            return c.store.signIn(user);
        });
        m.put("velvofen.user.reset.phone.passwd", c -> {
            String phone = phone(c);
            c.store.checkKey(c.str("token"), "reset", phone);
            setPassword(c, c.store.userByName(phone), "password");
            return new JSONObject();
        });
        m.put("velvofen.user.phone.code.get", c -> {
            c.user();
            return sendCode(c, "phone:" + phone(c));
        });
        m.put("velvofen.user.phone.code.confirm", c -> {
            JSONObject user = c.user();
            c.store.checkCode("phone:" + phone(c), c.str("confirmCode"));
            bindPhone(c, user);
            return new JSONObject();
        });
        m.put("velvofen.user.phone.pwd.confirm", c -> {
            JSONObject user = c.user();
            c.store.checkKey(c.str("token"), "login", user.getString("username"));
            c.checkPassword(user, "password");
            return new JSONObject();
        });
        m.put("velvofen.user.phone.bindwithpwd", c -> {
            JSONObject user = c.user();
            c.store.checkKey(c.str("token"), "login", user.getString("username"));
            c.checkPassword(user, "password");
            c.store.checkCode("phone:" + phone(c), c.str("confirmCode"));
            bindPhone(c, user);
            return true;
        });
    }

    private static String phone(Call c) {
        return c.need("countryCode") + "-" + c.need("phone");
    }

    private static Object sendCode(Call c, String target) {
        c.store.sendCode(target);
        return new JSONObject();
    }

    private static void bindPhone(Call c, JSONObject user) {
        bindName(c, user, phone(c), "phone");
        user.put("phone", c.need("phone"));
        user.put("phoneCountryCode", c.need("countryCode"));
        user.put("bindPhone", 1);
    }

    /** An email or phone signs in to one account only; binding a new one frees the old. */
    private static void bindName(Call c, JSONObject user, String name, String field) {
        String id = user.getString("objectId");
        String owner = c.store.names.get(name);
        if (owner != null && !owner.equals(id)) {
            throw new ApiError(field.toUpperCase() + "_EXISTENT", "This " + field + " belongs to another account");
        }
        String old = "phone".equals(field) && user.getString("phone") != null
                ? user.getString("phoneCountryCode") + "-" + user.getString("phone") : user.getString(field);
        if (old != null && !old.equals(user.getString("username"))) {
            c.store.names.remove(old);
        }
        if ("email".equals(field)) {
            user.put("email", name);
        }
        c.store.names.put(name, id);
    }

    private static Object keep(Call c, String field) {
        c.user().put(field, c.data);
        return new JSONObject();
    }

    /** Both sides of an invitation earn space, each up to the most that rewards give. */
    private static Object rewardInviter(Call c) {
        JSONObject user = c.user();
        JSONObject inviter = c.store.findUser("rewardCode", c.need("rewardCode").toUpperCase());
        if (inviter == null || inviter == user) {
            throw new ApiError("REWARD_CODE_INVALID", "This invitation code is not valid");
        }
        if (user.getString("inviter") != null) {
            throw new ApiError("REWARD_ALREADY", "An invitation code was already used");
        }
        user.put("inviter", inviter.getString("objectId"));
        user.put("invitedSpace", Store.INVITE_SPACE);
        long earned = Math.min(Store.MAX_REWARD_SPACE, inviter.getLongValue("inviterSpace") + Store.INVITE_SPACE);
        JSONObject reward = new JSONObject();
        reward.put("nickname", user.getString("nickname") != null ? user.getString("nickname") : user.getString("username"));
        reward.put("space", Views.mb(earned - inviter.getLongValue("inviterSpace")));
        reward.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        inviter.put("inviterSpace", earned);
        c.store.table(inviter, "rewards").put(user.getString("objectId"), reward);
        return Views.space(c.store, user);
    }
}
