/*
 * Keeps one shared store of caption libraries, user captions and signs for the UI. Captions and
 * signs are first filled from CaptionHistory and SignHistory in PreferenceStore. When the fetches
 * started by setUpdateListener succeed, each list is replaced by a merge with the server list, and
 * a handler then re-posts messages 124 and 123 to walk the unsynced local entries one at a time.
 * Libraries are fetched on a background thread when setDataListener calls loadLibs, sorted by
 * order number and handed to the DataListener, with built-in defaults when the server returns
 * nothing. destroy clears the lists, cancels pending walk messages and drops the singleton, and
 * the network callbacks check for that before touching state.
 */
package me.velvofen.quatrain.caption;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.api.CaptionApi;
import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.CaptionInfo;
import com.solsator.sdk.model.QuatrainInfo;
import com.solsator.sdk.model.QuatrainLibData;
import com.solsator.sdk.model.QuatrainSign;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.util.PreferenceStore;
import me.velvofen.quatrain.history.CaptionHistory;
import me.velvofen.quatrain.history.SignHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class DataManager {

    /**
     * Created lazily by getInstance and set back to null by destroy; callbacks compare it to null
     * to notice a teardown.
     */
    private static DataManager instance;
    /**
     * Static cursor for the in-order daily pick; it survives destroy and wraps via nextIndex, e.g.
     * with 3 captions it yields 0, 1, 2, 0.
     */
    private static int idSequence;
    private CaptionApi api;
    private UpdateListener updateListener;
    private DataListener dataListener;
    private Random random;
    /**
     * Stays null until the first library response arrives, and loadLibs only sends a request while
     * it is null.
     */
    private List<QuatrainLibData> libs;

    /**
     * Set before the library thread starts and cleared by either callback or by the delayed
     * message 0, so further loadLibs calls do not start another request while it is set.
     */
    private boolean libsLoading = false;
    /**
     * Set only by a successful caption fetch; setUpdateListener fetches again while it is false,
     * and signsLoaded works the same way for signs.
     */
    private boolean captionsLoaded = false;
    private boolean signsLoaded = false;

    private ArrayList<CaptionInfo> captionList;
    private ArrayList<QuatrainSign> signList;
    private CaptionHistory captionStore;
    private SignHistory signStore;
    private WeakHandler handler = null;
    /**
     * Position in signStore's local list reached by message 123; captionCursor plays the same role
     * for message 124 over captionStore.
     */
    private int signCursor = 0;
    private int captionCursor = 0;

    /**
     * Puts "\n" between lines and none after the last, so ["a", "b"] gives "a\nb"; null or empty
     * input gives "".
     */
    public static String joinLines(List<String> quatrain) {
        if (quatrain == null || quatrain.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < quatrain.size(); i++) {
            String line = quatrain.get(i);
            builder.append(line); // add each line
            if (i != quatrain.size() - 1) { // all lines except last
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Joins at most numLines lines, e.g. ["a", "b", "c"] with 2 gives "a\nb". num is already 1 at
     * the first check, so a numLines of 0 or less never matches and every line is joined.
     */
    public static String joinLinesUpTo(List<String> quatrain, int numLines) {
        if (quatrain == null || quatrain.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        int num = 0;
        for (String line : quatrain) {
            builder.append(line); // add each line
            num++;
            if (num != quatrain.size() && num != numLines) { // all lines except last
                builder.append("\n");
            }
            if (num == numLines) {
                break;
            }
        }

        return builder.toString();
    }

    /**
     * Lazy singleton without synchronization; the first call runs the constructor, which reads
     * both histories from PreferenceStore.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Matches by exact footer text; addSignText uses it to keep duplicate texts out of signList.
     */
    private boolean containsSign(List<QuatrainSign> signs, String name) {
        if (signs == null || signs.isEmpty() || name == null) {
            return false;
        }

        for (QuatrainSign lib : signs) {
            String key = lib.getFooter();
            if (key != null && key.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Concatenates lines with no separator, so ["a", "b"] gives "ab"; null or empty input logs a
     * warning and returns "".
     */
    public static String joinWithoutBreaks(List<String> quatrain) {
        if (quatrain == null || quatrain.isEmpty()) {
            Log.w("hehe", "Datamanager quatrainTransformNoLf segment fault.");
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String aQuatrain : quatrain) {
            builder.append(aQuatrain); // add each line
        }

        return builder.toString();
    }

    /**
     * Same exact-text match as containsSign, on caption text, guarding addCaptionText against
     * duplicates.
     */
    private boolean containsCaption(List<CaptionInfo> captions, String name) {
        if (captions == null || captions.isEmpty() || name == null) {
            return false;
        }

        for (CaptionInfo lib : captions) {
            String key = lib.getCaption();
            if (key != null && key.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns idSequence and then advances it, resetting to 0 first once it reaches total; e.g.
     * total 4 gives 0, 1, 2, 3, 0. If the list shrank below the saved cursor, the reset keeps the
     * index in range.
     */
    private static int nextIndex(int total) {
        // reset sequence to 0 when exhausted
        if (idSequence >= total) {
            resetCounter();
        }

        int next = idSequence; // next from sequence for SIZE
        idSequence++; // increment sequence
        return next;
    }

    /**
     * Null or empty input gives a new empty list; otherwise Arrays.asList gives a fixed-size list,
     * and String.split drops trailing empty strings, so "a\nb\n" gives ["a", "b"].
     */
    public static List<String> splitLines(String s) {
        if (TextUtils.isEmpty(s)) {
            return new ArrayList<String>();
        }

        return Arrays.asList(s.split("\n"));
    }

    /**
     * Restarts the in-order daily pick at index 0.
     */
    public static void resetCounter() {
        DataManager.idSequence = 0;
    }

    /**
     * Clears the shared lists in place, so a list a caller got from getCaptions, getSigns or
     * getLibs also becomes empty. Removing messages 123 and 124 stops the walks, and nulling
     * handler makes late network callbacks on this object return early.
     */
    public static void destroy() {
        if (instance != null) {
            if (instance.libs != null) {
                instance.libs.clear();
            }
            if (instance.captionList != null) {
                instance.captionList.clear();
            }
            if (instance.signList != null) {
                instance.signList.clear();
            }
            if (instance.handler != null) {
                instance.handler.removeMessages(124);
                instance.handler.removeMessages(123);
                instance.handler = null;
            }
            instance = null;
        }
    }

    /**
     * On success signList becomes the unsynced local signs followed by every server sign, as built
     * by mergeSigns, which also persists the history. Message 123 then starts the per-entry walk
     * and the listener is told. On failure signsLoaded stays false, so the next setUpdateListener
     * fetches again.
     */
    private void loadSigns(){
        api.getCustomFooters(new BusinessCallback<ArrayList<QuatrainSign>>() {
            @Override
            public void onSuccess(BusinessResponse response, ArrayList<QuatrainSign> signInfos, String resultJson) {

                if (instance == null || signList == null) {
                        return;
                }

                if (handler == null) {//表明已经退出过了
                    return;
                }

                signList.clear();
                signList.addAll(signStore.mergeSigns(signInfos));
                /**添加本地新签名到数据库*/
                handler.sendEmptyMessage(123);
                signsLoaded = true;
                if(updateListener != null) {
                    updateListener.onUpdate();
                }
            }

            @Override
            public void onFailure(BusinessResponse response, ArrayList<QuatrainSign> model, String resultJson) {
                if (instance == null ){
                    return;
                }
                signsLoaded = false;
            }
        });
    }

    /**
     * Same flow as loadSigns for captions: the merged list replaces captionList, message 124
     * starts the walk over captionStore's local captions, and a failure leaves captionsLoaded
     * false so a later call fetches again.
     */
    private void loadCaptionHistory(){
        api.getCustomCaptions(new BusinessCallback<ArrayList<CaptionInfo>>() {
            @Override
            public void onSuccess(BusinessResponse response, ArrayList<CaptionInfo> captioninfos, String resultJson) {
                Log.d("hehe", "requestCaptionHistoryData onSuccess...");
                if (instance == null || captionList == null) {
                    return;
                }

                if (handler == null) {//表明已经退出过了
                    return;
                }

                captionList.clear();
                captionList.addAll(captionStore.mergeCaptions(captioninfos));
                handler.sendEmptyMessage(124);
                captionsLoaded = true;
                if(updateListener != null) {
                    updateListener.onUpdate();
                }
            }

            @Override
            public void onFailure(BusinessResponse response, ArrayList<CaptionInfo> model, String resultJson) {
                Log.d("hehe", "requestCaptionHistoryData fail...");
                if (instance == null ){
                    return;
                }
                captionsLoaded = false;
            }
        });
    }

    /**
     * use constructor for singleton Method
     */
    private DataManager() {
        // Has to run before any message is handled, since the handler reads signStore and
        // captionStore.
        initLocalData();
        // Messages 123 and 124 each handle one local entry and re-post themselves with a delay
        // until their cursor reaches the end of the store's local list. Any other code, which here
        // is message 0 from loadLibs, clears libsLoading.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    /**逐条提交本地新签名*/
                    case 123:
                        if (signStore.getLocalSigns() != null
                                && signCursor < signStore.getLocalSigns().size()) {
                            // Goes through addSignText, which does nothing for a text already
                            // present in signList.
                            addSignText(signStore.getLocalSigns().get(signCursor).getFooter());
                            signCursor++;
                            handler.sendEmptyMessageDelayed(123, 505L);
                        } else {
                            return false;
                        }
                        break;
                    /**逐条提交本地新标签*/
                    case 124:
                        if (captionStore.getLocalCaptions() != null
                                && captionCursor < captionStore.getLocalCaptions().size()) {
                            addCaptionText(captionStore.getLocalCaptions().get(captionCursor)
                                    .getCaption());
                            captionCursor++;
                            handler.sendEmptyMessageDelayed(124, 903L);
                        } else {
                            return false;
                        }

                        break;
                    default:
                        // Reached by message 0, posted 30 seconds after the library request, so a
                        // request that never answers does not block later loadLibs calls.
                        libsLoading = false;
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Reads both histories under keys that the history classes also write, so the key strings must
     * match. A stored history fills the in-memory list before any network reply; a missing one is
     * replaced by an empty history.
     */
    private void initLocalData(){
        api = new CaptionApi();
        random = new Random();
        captionList = new ArrayList<CaptionInfo>();
        signList = new ArrayList<QuatrainSign>();
        captionStore = PreferenceStore.getExternalizable("quatrain_caption_record",CaptionHistory.class);
        signStore = PreferenceStore.getExternalizable("quatrain_sign_record",SignHistory.class);
        if (captionStore == null) {
            Log.d("hehe", "mCaptionLocalData init get a null.");
            captionStore = new CaptionHistory();
        }else{
            captionList.addAll(captionStore.getCaptions());
        }
        if (signStore == null) {
            signStore = new SignHistory();
        }else{
            signList.addAll(signStore.getSigns());
        }
    }

    /**
     * Shared by every loadLibs request; both methods return early after destroy and otherwise
     * clear libsLoading at the end.
     */
    private BusinessCallback<ArrayList<QuatrainLibData>> libCallback = new BusinessCallback<ArrayList<QuatrainLibData>>() {
        /**
         *
         * @param myLibs sort from order num.
         */
        private void sortLibs(List<QuatrainLibData> myLibs){
            // Sorts in place, ascending by order number via subtraction, so order numbers 3, 1, 2
            // become 1, 2, 3.
            Collections.sort(myLibs, new Comparator() {
                public int compareByOrder(QuatrainLibData b1, QuatrainLibData b2) {
                    return b1.getOrderNum() - b2.getOrderNum();
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByOrder((QuatrainLibData) o1, (QuatrainLibData) o2);
                }
            });
        }

        @Override
        public void onFailure(BusinessResponse response, ArrayList<QuatrainLibData> model, String resultJson) {
            Log.d("hehe", "DataManager QuatrainLibData onFailure...");
            if (instance == null){
                return;
            }

            if (dataListener != null) {
                /**通知界面获取数据发生错误*/
                dataListener.onLoadFailed();
            }
            libsLoading = false;
        }

        @Override
        public void onSuccess(BusinessResponse response, ArrayList<QuatrainLibData> libDatas, String resultJson) {
            Log.d("hehe", "DataManager QuatrainLibData onSuccess...\n "+ resultJson);
            if (instance == null){
                return;
            }

            if (handler == null) {//表明已经退出过了
                return;
            }

            // Created on the first response even when that response is empty, so from then on
            // loadLibs skips the request.
            if (libs == null) {
                libs = new ArrayList<QuatrainLibData>();
            }
            if (libDatas != null && !libDatas.isEmpty()) {
                libs.clear();
                libs.addAll(libDatas);
                sortLibs(libs);
                if (dataListener != null) {
                    /**通知界面获取到了标签库服务器数据*/
                    dataListener.onLibsLoaded(libs);
                }
            } else {
                if (dataListener != null) {
                    if (libs.isEmpty()) {//获取标签库时发生超时/服务器出现未知错误，就取本地备用标签，保证不卡死
                        // The defaults are only passed to the listener and are not stored in libs.
                        dataListener.onLibsLoaded(CaptionApi.getDefaultCaptionLibs());
                    } else {
                        // Reached when this response was empty but an earlier one filled libs; the
                        // kept list is sent again.
                        sortLibs(libs);
                        dataListener.onLibsLoaded(libs);
                    }
                }
            }
            libsLoading = false;
        }
    };

    //从标签库中随机选取一句标签
    private String randomCaption() {
        // nextFloat is in [0, 1), so the product truncates to an index below size; e.g. 0.7 with 3
        // libraries gives 2. Needs libs non-null and non-empty. An empty library or an empty
        // caption text starts a new draw from scratch.
        int libIndex = (int) (random.nextFloat() * libs.size());
        QuatrainLibData lib = libs.get(libIndex);
        if (lib.getCaptionListV3().isEmpty()) {
            return randomCaption();
        }
        int captionIndex = (int) (random.nextFloat() * lib.getCaptionListV3().size());
        QuatrainInfo caption = lib.getCaptionListV3().get(captionIndex);
        if (caption != null && !TextUtils.isEmpty(caption.getCaption())) {
            return caption.getCaption();
        } else {
            return randomCaption();
        }
    }

    /**
     * Used when no server library is available; picks a random caption from the first default
     * library and splits it into lines.
     */
    private List<String> fallbackCaption() {
        QuatrainLibData fallbackLib = CaptionApi.getDefaultCaptionLibs().get(0);
        int index = (int) (fallbackLib.getCaptionListV3().size() * random.nextFloat());
        return splitLines(fallbackLib.getCaptionListV3().get(index).getCaption());
    }

    /**删除一条签名
     * @param index 排在第几条*/
    public void removeSignAt(int index) {
        // An index at or past the end is ignored. A sign with a server id gets a delete request
        // whose result is not awaited. The sign then leaves signList and the persisted history;
        // signs with id -1 exist only locally.
        if (signList == null || index >= signList.size()) {
            return;
        }
        QuatrainSign removeSign = signList.get(index);
        if (removeSign.getFooterId() != -1) {//当签名是后台签名的时候：先申请服务器删除，再删除本地
            api.deleteFooter(removeSign.getFooterId(), null);//忽略删除结果
        }
        signList.remove(index);
        signStore.removeSign(removeSign);
    }

    /**添加一条签名*/
    public void addSignText(String sign) {
        // When the text is new, it is sent to the server, added at the front with id -1 and
        // recorded in signStore, which persists it.
        if (!containsSign(signList, sign)) {
            api.addFooter(sign, null);//忽略返回值
            QuatrainSign quatrainSign = new QuatrainSign();
            quatrainSign.setFooter(sign);
            quatrainSign.setFooterId(-1);//先设id为-1，当服务器同步签名时，会进行设置
            signList.add(0, quatrainSign);//插入到最前头
            signStore.addSign(sign);
        }
    }

    /**
     * Stores the listener and starts whichever of the caption and sign fetches has not yet
     * succeeded; onUpdate runs after each successful fetch.
     */
    public void setUpdateListener(UpdateListener handler) {
        this.updateListener = handler;
        if(!captionsLoaded)
            loadCaptionHistory();
        if(!signsLoaded)
            loadSigns();
    }

    /**设置获取数据监听器*/
    public void setDataListener(DataListener handler) {
        // If libs already exists, loadLibs makes no request and this listener is not called.
        this.dataListener = handler;
        loadLibs();
    }

    /**
     * Returns the live list, so callers see later merges, adds and removals; getSigns works the
     * same way.
     */
    public ArrayList<CaptionInfo> getCaptions() {
        return captionList;
    }

    /**
     * Mirror of removeSignAt for captions: a server delete for any id other than -1, then removal
     * from captionList and captionStore.
     */
    public void removeCaptionAt(int index) {
        if (captionList == null || captionList.size() <= index) {
            return;
        }
        CaptionInfo removeCaption = captionList.get(index);
        if (removeCaption.getCaptionId() != -1) {//当标签是后台标签的时候：先申请服务器删除，再删除本地
            api.deleteCustomCaption(removeCaption.getCaptionId(), null);//忽略删除结果
        }
        captionList.remove(index);
        captionStore.removeCaption(removeCaption);
    }

    /**
     * Mirror of addSignText for captions, deduplicated by caption text.
     */
    public void addCaptionText(String caption) {
        if (!containsCaption(captionList, caption)) {
            api.addCustomCaption(caption, null);//忽略返回值
            CaptionInfo captionInfo = new CaptionInfo();
            captionInfo.setCaption(caption);
            captionInfo.setCaptionId(-1);//先设id为-1，当服务器同步标签时，会进行设置
            captionList.add(0, captionInfo);//插入到最前头
            captionStore.addCaption(caption);
        }
    }

    public ArrayList<QuatrainSign> getSigns() {
        return signList;
    }

    public List<QuatrainLibData> getLibs() {
        return libs;
    }

    /**
     * The request runs on a new thread. handler is read into a local once, so a destroy between
     * the null check and the post cannot change the reference being used.
     */
    public void loadLibs() {
        //标签库为空且不在加载中时才去获取
        if (libs == null && !libsLoading) {
            libsLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    api.queryCaptionLibs(libCallback);
                    /**发出30秒后获取标签库超时消息*/
                    WeakHandler currentHandler = handler;
                    if (currentHandler != null) {
                        // After 30000 ms, message 0 lands in the handler's default branch and
                        // clears libsLoading.
                        currentHandler.sendEmptyMessageDelayed(0, 30000);
                    }
                }
            }).start();

        }
    }

    /**
     * Id of the first caption in the first library, or -1 when there is no library or that library
     * has no captions.
     */
    public int getFirstCaptionId() {
        if (libs == null || libs.size() == 0) {
            return -1;
        }
        QuatrainLibData firstLib = libs.get(0);
        if (firstLib == null || firstLib.getCaptionListV3().size() == 0) {
            return -1;
        }
        return firstLib.getCaptionListV3().get(0).getCaptionId();
    }

    /**
     * 选择今天的标签
     *
     * @return 今天的标签
     */
    public List<String> pickDailyCaption() {
        // Falls back to a default caption when there is no library, or when the first library has
        // no captions.
        if (libs == null || libs.isEmpty()) {
            return fallbackCaption();
        }

        List<QuatrainInfo> listV3 = libs.get(0).getCaptionListV3();
        if (listV3 == null || listV3.isEmpty()) {
            return fallbackCaption();
        }
        // 保存的日期不是今天且保存的第一个库id与当前不同时，按顺序取标签，否则随机取标签
        boolean renewed = PreferenceStore.getInt("caption_save_date", -1) != new GregorianCalendar().get(Calendar.DAY_OF_WEEK) && PreferenceStore.getInt("caption_save_first_lib_id", -1) != listV3.get(0).getCaptionId();
        String truncatedCaption = "";
        if (renewed) {
            // 按顺序取标签
            int index = nextIndex(listV3.size());
            // nextIndex walks listV3 in order across calls, e.g. with 3 captions it picks 0, 1, 2,
            // 0.
            truncatedCaption = listV3.get(index).getCaption();
        } else {
            // 随机取标签
            truncatedCaption = randomCaption();
        }

        return splitLines(truncatedCaption);
    }

    /**
     * Called after a successful caption or sign fetch has replaced the matching list.
     */
    public interface UpdateListener {
        public void onUpdate();
    }

    /**
     * onLibsLoaded gets either the sorted server libraries or the built-in defaults; onLoadFailed
     * fires when the library request fails.
     */
    public interface DataListener {

        public void onLibsLoaded(List<QuatrainLibData> libs);

        public void onLoadFailed();
    }

}
