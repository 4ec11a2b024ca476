// Stand-in for the app's server, which can't be had here: the stored rows of the stand-in server as
// the app's models read them (com.solsator.sdk.model.User, Space, SyncPhoto, ... by field name).
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Views {
    private static final String[] USER = {"objectId", "username", "nickname", "headpic", "email",
            "emailState", "phone", "phoneCountryCode", "bindPhone", "regFrom", "pwdState",
            "socialUserSetPwd", "rewardCode", "service", "addDate", "isFirstLogin"};
    static final String[] PHOTO = {"cloudKey", "name", "date", "day", "from", "type", "fav", "size",
            "latitude", "longitude", "filter", "status", "indexSync", "hidden"};

    private Views() {
    }

    static JSONObject copy(JSONObject row, String... fields) {
        JSONObject view = new JSONObject();
        for (String field : fields) {
            if (row.get(field) != null) {
                view.put(field, row.get(field));
            }
        }
        return view;
    }

    static List<JSONObject> copyAll(Collection<JSONObject> rows, String... fields) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject row : rows) {
            views.add(copy(row, fields));
        }
        return views;
    }

    static JSONObject user(Store store, JSONObject user, String sid) {
        JSONObject view = copy(user, USER);
        view.putAll(space(store, user));
        view.put("sessionToken", sid);
        view.put("validVip", false);
        return view;
    }

    /** What the user's photos take, and what the account holds with its rewards. */
    static JSONObject space(Store store, JSONObject user) {
        long used = 0;
        int count = 0;
        for (JSONObject photo : store.table(user, "photos").values()) {
            if (photo.getIntValue("status") == 1) {
                used += photo.getLongValue("size");
                count++;
            }
        }
        long reward = user.getLongValue("inviterSpace") + user.getLongValue("invitedSpace");
        JSONObject space = new JSONObject();
        space.put("usedSpace", used);
        space.put("storageNums", count);
        space.put("freeSpace", Store.FREE_SPACE);
        space.put("proSpace", 0);
        space.put("inviterSpace", user.getLongValue("inviterSpace"));
        space.put("invitedSpace", user.getLongValue("invitedSpace"));
        space.put("rewardSpace", reward);
        space.put("totalSpace", Store.FREE_SPACE + reward);
        return space;
    }

    static <T> List<T> page(List<T> rows, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(limit, 0))));
    }

    /** A page as the sync lists send it: the rows, how many there are, and whether more follow. */
    static JSONObject syncPage(List<JSONObject> rows, int offset, int limit, String listKey, String timeKey,
                               long since, String... fields) {
        List<JSONObject> page = page(rows, offset, limit);
        long time = since;
        for (JSONObject row : page) {
            time = Math.max(time, row.getLongValue("modifyTime"));
        }
        JSONObject answer = new JSONObject();
        answer.put(listKey, copyAll(page, fields));
        answer.put(timeKey, time);
        answer.put("totalCount", rows.size());
        answer.put("ifNext", offset + page.size() < rows.size());
        return answer;
    }

    static String mb(long bytes) {
        return bytes >= 1L << 30 && bytes % (1L << 30) == 0 ? (bytes >> 30) + "G" : (bytes >> 20) + "M";
    }
}
