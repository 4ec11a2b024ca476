// Stand-in for the app's server, which can't be had here: one business call as ApiRequest sends it
// (the form fields a, v, sid, ... and the JSON field postData), with the store it works on.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Call {
    /** One API method: takes the call, answers the result or throws an ApiError. */
    interface Method {
        Object answer(Call call);
    }

    final Store store;
    final Map<String, String> form;
    final JSONObject data;
    /** This server as the app reached it, e.g. "http://127.0.0.1:8080/". */
    final String base;

    Call(Store store, Map<String, String> form, String base) {
        this.store = store;
        this.form = form;
        JSONObject data = JSONObject.parseObject(form.get("postData"));
        this.data = data == null ? new JSONObject() : data;
        this.base = base;
    }

    String sid() {
        return form.get("sid");
    }

    /** The user whose session the call carries; an ended session is SESSION_INVALID. */
    JSONObject user() {
        if (sid() == null) {
            throw new ApiError("NOT_LOGIN", "Please sign in first");
        }
        String id = store.sessions.get(sid());
        if (id == null) {
            throw new ApiError("SESSION_INVALID", "Your session has ended, please sign in again");
        }
        return store.users.get(id);
    }

    String str(String key) {
        return data.getString(key);
    }

    String need(String key) {
        String value = data.getString(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError("PARAM_ERROR", "Missing parameter " + key);
        }
        return value;
    }

    int num(String key, int otherwise) {
        Integer value = data.getInteger(key);
        return value == null ? otherwise : value;
    }

    long lng(String key) {
        Long value = data.getLong(key);
        return value == null ? 0 : value;
    }

    /** A comma separated list, as the storage and album calls send cloud keys. */
    List<String> list(String key) {
        return new ArrayList<>(Arrays.asList(need(key).split(",")));
    }

    /** The md5 of a password that the app sent encrypted with a key of this server. */
    String password(String key) {
        return store.decrypt(str(key));
    }

    void checkPassword(JSONObject user, String key) {
        if (!store.isPassword(user, password(key))) {
            throw new ApiError("PASSWORD_ERROR", "The password is wrong");
        }
    }
}
