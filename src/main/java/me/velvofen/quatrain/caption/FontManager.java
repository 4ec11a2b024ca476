/*
 * Keeps the catalogue of caption fonts, tracks which downloadable fonts are on disk, and turns
 * font ids into Typeface objects. getInstance() builds two static lists, and getAvailableFonts
 * picks between them with CoordinateValidator.isInChina(); instance methods that search the lists
 * need getInstance() to have run first. Download state lives in a preference string of
 * comma-prefixed ids: markDownloaded appends to it, and verifyDownloaded prunes an id when its
 * file is gone. Loaded typefaces are cached by id in a shared Hashtable, and the last chosen
 * typeface ids are saved as preferences, with a default returned when none is set.
 */
package me.velvofen.quatrain.caption;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.model.QuatrainFont;
import com.solsator.sdk.transfer.DownloadClient;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import me.velvofen.R;
import me.velvofen.quatrain.frame.FrameLayout2;

public class FontManager {
    private static FontManager instance;
    
    private static List<QuatrainFont> quatrainFonts;
    private static List<QuatrainFont> signFonts;

    /**
     * Shared by all callers and guarded by synchronizing on it in loadTypeface. Entries are never
     * removed, and reset() does not touch the cache, so a cached result stays for as long as the
     * class is loaded.
     */
    private final static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
    private final static Object imageFontBaseUrl = "http://images.fonts.example/font/";
    private final static Object s3FontBaseUrl = "https://s3-us-west-2.amazonaws.com/example-public-data/font/";
    
    /**
     * Lazily creates the singleton and fills both font lists on the first call; after reset(), the
     * next call rebuilds both lists as new ArrayList instances.
     */
    public synchronized static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
            initQuatrainFonts();
            initSignFonts();
        }
        return instance;
    }

    /**
     * Drops only the singleton reference; the static lists and the typeface cache stay as they are
     * until the next getInstance() replaces the lists.
     */
    public synchronized static void reset() {
        instance = null;
    }

    /**
     * Choosing a quatrain typeface also makes it the sign typeface, so both preferences end up
     * holding the same id.
     */
    public static void saveQuatrainTypeface(String typefaceId) {
        PreferenceUtil.putString("last_quatrain_typeface_id", typefaceId);
        saveSignTypeface(typefaceId);
    }

    public static String getZipName(QuatrainFont font) {
        // Replaces the extension with .zip, e.g. SentyPea.otf becomes SentyPea.zip. The id must
        // contain a '.', because otherwise indexOf returns -1 and substring(0, -1) throws.
        return font.getId().substring(0, font.getId().indexOf('.')) + ".zip";
    }

    public static void saveSignTypeface(String id) {
        PreferenceUtil.putString("last_sign_typeface_id", id);
    }

    private boolean isDownloaded(QuatrainFont f) {
        String savedIds = PreferenceUtil.getString("downloaded_fonts");
        // A substring match on the stored id list, so it only tells whether the id text appears
        // there, not whether the file exists.
        if (!TextUtils.isEmpty(savedIds) && savedIds.contains(f.getId())) {
            return true;
        }
        return false;
    }

    /**
     * Checks that the font file exists in the font directory. If it does not, the method removes
     * the ",id" entry written by markDownloaded, so the font reads as not downloaded from then on.
     */
    private boolean verifyDownloaded(QuatrainFont f) {
        String path = StorageUtil.getFontDir().getPath() + "/" + f.getId();
        if (new File(path).exists()) {
            return true;
        }
        PreferenceUtil.putString("downloaded_fonts", PreferenceUtil.getString("downloaded_fonts").replace("," + f.getId(), ""));
        return false;
    }

    public static String getQuatrainTypefaceId() {
        String id = PreferenceUtil.getString("last_quatrain_typeface_id");
        if (TextUtils.isEmpty(id)) {
            // Falls back to the font that loadTypeface reads from the app's assets.
            id = "HYPPJ.ttf";
        }

        return id;
    }

    private String getDownloadUrl(QuatrainFont f) {
        // The base is chosen by SolsatorSdk.isUserAzService(). Both bases are declared as Object,
        // so the + joins their string form with the zip name from getZipName.
        return (SolsatorSdk.isUserAzService() ? s3FontBaseUrl : imageFontBaseUrl) + getZipName(f);
    }

    public static String getSignTypefaceId() {
        String id = PreferenceUtil.getString("last_sign_typeface_id");
        if (TextUtils.isEmpty(id)) {
            id = "HYPPJ.ttf";
        }
        return id;
    }

    /**
     * Entries whose third argument is true are treated as local and need no download; the others
     * carry drawable resources and further numeric arguments passed straight to QuatrainFont.
     */
    private static void initQuatrainFonts() {
        quatrainFonts = new ArrayList<QuatrainFont>();

        quatrainFonts.add(new QuatrainFont("HYPPJ.ttf", "汉仪PP体简", true, null, null, null, null));
        quatrainFonts.add(new QuatrainFont("Heiti", "黑体", true, null, null, null, null));
        quatrainFonts.add(new QuatrainFont("SentyMaruko.ttf", "新蒂小丸子体", false, R.drawable.font_senty_maruko_en, R.drawable.font_senty_maruko_sc, R.drawable.font_senty_maruko_tc, 4.4));
        quatrainFonts.add(new QuatrainFont("SentyPea.otf", "新蒂绿豆体", false, R.drawable.font_senty_pea_en, R.drawable.font_senty_pea_sc, R.drawable.font_senty_pea_tc, 3.37));
        quatrainFonts.add(new QuatrainFont("KhangxiDict.otf", "康熙字典体", false, R.drawable.font_kangxi_dict_en, R.drawable.font_kangxi_dict_sc, R.drawable.font_kangxi_dict_tc, 1.7));
        quatrainFonts.add(new QuatrainFont("SentyZhao.ttf", "新蒂赵孟兆体", false, R.drawable.font_senty_zhao_en, R.drawable.font_senty_zhao_sc, R.drawable.font_senty_zhao_tc, 7.33));
        quatrainFonts.add(new QuatrainFont("MFDingDing.otf", "造字工房丁丁体", false, R.drawable.font_mf_dingding_en, R.drawable.font_mf_dingding_sc, R.drawable.font_mf_dingding_tc, 2.87, 1.5f));
        quatrainFonts.add(new QuatrainFont("HYFangSong.ttf", "汉仪仿宋体", false, R.drawable.font_hy_fangsong_en, R.drawable.font_hy_fangsong_sc, R.drawable.font_hy_fangsong_tc, 3.0));
        quatrainFonts.add(new QuatrainFont("Dosis.ttf", "Dosis", false, R.drawable.font_dosis, R.drawable.font_dosis, R.drawable.font_dosis, 0.14));
        quatrainFonts.add(new QuatrainFont("JosefinSlab.ttf", "JosefinSlab", false, R.drawable.font_josefin_slab, R.drawable.font_josefin_slab, R.drawable.font_josefin_slab, 0.11));
        quatrainFonts.add(new QuatrainFont("Lobster.ttf", "Lobster", false, R.drawable.font_lobster, R.drawable.font_lobster, R.drawable.font_lobster, 0.43));
        quatrainFonts.add(new QuatrainFont("Lora.ttf", "Lora", false, R.drawable.font_lora, R.drawable.font_lora, R.drawable.font_lora, 0.23));
        quatrainFonts.add(new QuatrainFont("OpenSans.ttf", "OpenSans", false, R.drawable.font_open_sans, R.drawable.font_open_sans, R.drawable.font_open_sans, 0.22));
        quatrainFonts.add(new QuatrainFont("Oswald.ttf", "Oswald", false, R.drawable.font_oswald, R.drawable.font_oswald, R.drawable.font_oswald, 0.05));
        quatrainFonts.add(new QuatrainFont("Roboto.ttf", "Roboto", false, R.drawable.font_roboto, R.drawable.font_roboto, R.drawable.font_roboto, 0.16));
        quatrainFonts.add(new QuatrainFont("Slabo.ttf", "Slabo", false, R.drawable.font_slabo, R.drawable.font_slabo, R.drawable.font_slabo, 0.05));
    }

    /**
     * Holds the same fonts as the quatrain list minus Heiti, reordered with the Latin fonts first
     * and with a different display name for HYPPJ.ttf.
     */
    private static void initSignFonts() {
        signFonts = new ArrayList<QuatrainFont>();

        signFonts.add(new QuatrainFont("HYPPJ.ttf", "HY PP", true, null, null, null, null));
        signFonts.add(new QuatrainFont("Dosis.ttf", "Dosis", false, R.drawable.font_dosis, R.drawable.font_dosis, R.drawable.font_dosis, 0.14));
        signFonts.add(new QuatrainFont("JosefinSlab.ttf", "JosefinSlab", false, R.drawable.font_josefin_slab, R.drawable.font_josefin_slab, R.drawable.font_josefin_slab, 0.11));
        signFonts.add(new QuatrainFont("Lobster.ttf", "Lobster", false, R.drawable.font_lobster, R.drawable.font_lobster, R.drawable.font_lobster, 0.43));
        signFonts.add(new QuatrainFont("Lora.ttf", "Lora", false, R.drawable.font_lora, R.drawable.font_lora, R.drawable.font_lora, 0.23));
        signFonts.add(new QuatrainFont("OpenSans.ttf", "OpenSans", false, R.drawable.font_open_sans, R.drawable.font_open_sans, R.drawable.font_open_sans, 0.22));
        signFonts.add(new QuatrainFont("Oswald.ttf", "Oswald", false, R.drawable.font_oswald, R.drawable.font_oswald, R.drawable.font_oswald, 0.05));
        signFonts.add(new QuatrainFont("Roboto.ttf", "Roboto", false, R.drawable.font_roboto, R.drawable.font_roboto, R.drawable.font_roboto, 0.16));
        signFonts.add(new QuatrainFont("Slabo.ttf", "Slabo", false, R.drawable.font_slabo, R.drawable.font_slabo, R.drawable.font_slabo, 0.05));
        signFonts.add(new QuatrainFont("SentyMaruko.ttf", "新蒂小丸子体", false, R.drawable.font_senty_maruko_en, R.drawable.font_senty_maruko_sc, R.drawable.font_senty_maruko_tc, 4.4));
        signFonts.add(new QuatrainFont("SentyPea.otf", "新蒂绿豆体", false, R.drawable.font_senty_pea_en, R.drawable.font_senty_pea_sc, R.drawable.font_senty_pea_tc, 3.37));
        signFonts.add(new QuatrainFont("KhangxiDict.otf", "康熙字典体", false, R.drawable.font_kangxi_dict_en, R.drawable.font_kangxi_dict_sc, R.drawable.font_kangxi_dict_tc, 1.7));
        signFonts.add(new QuatrainFont("SentyZhao.ttf", "新蒂赵孟兆体", false, R.drawable.font_senty_zhao_en, R.drawable.font_senty_zhao_sc, R.drawable.font_senty_zhao_tc, 7.33));
        signFonts.add(new QuatrainFont("MFDingDing.otf", "造字工房丁丁体", false, R.drawable.font_mf_dingding_en, R.drawable.font_mf_dingding_sc, R.drawable.font_mf_dingding_tc, 2.87, 1.5f));
        signFonts.add(new QuatrainFont("HYFangSong.ttf", "汉仪仿宋体", false, R.drawable.font_hy_fangsong_en, R.drawable.font_hy_fangsong_sc, R.drawable.font_hy_fangsong_tc, 3.0));
    }

    /**
     *
     * 获取字体下载状态
     * 未下载时返回字体的下载进度
     * @param font
     * @return 102 表示可用
     */
    public int getDownloadState(QuatrainFont font) {
        if (font.isLocal()) {
            return 102;
        }

        // Because of short-circuiting, verifyDownloaded, which may rewrite the stored list, runs
        // only for fonts recorded as downloaded. A recorded font whose file is missing falls
        // through and returns its progress value.
        if (!isDownloaded(font) || !verifyDownloaded(font)) {
            if (font.getDownloadProgress() == -1) {
                return -1;
            }
            return font.getDownloadProgress();
        }

        return 102;
    }



    public Typeface loadTypeface(Context context, String typefaceId) {

        // An unknown id returns Typeface.DEFAULT and is not cached.
        QuatrainFont font = findFont(typefaceId);
        if (font == null) {
            return Typeface.DEFAULT;
        }

        Typeface result;
        // Checking and filling the cache under one lock keeps two threads from building the same
        // typeface at once.
        synchronized (typefaceCache) {
            if (typefaceCache.containsKey(typefaceId)) {
                return typefaceCache.get(typefaceId);
            }

            try {
                // Local fonts come either from the bundled asset (HYPPJ.ttf) or from a system
                // family looked up by the font's name. Downloaded fonts are read from the font
                // directory, using the id as the file name.
                if (font.isLocal()) {
                    if (typefaceId.equals("HYPPJ.ttf")) {
                        result = Typeface.createFromAsset(context.getAssets(), "fronts/HYPPJ.ttf");
                    } else {
                        result = Typeface.create(font.getName(), Typeface.NORMAL);
                    }
                } else {
                    String path = StorageUtil.getFontDir() + "/" + font.getId();
                    result = Typeface.createFromFile(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = Typeface.DEFAULT;
            }

            typefaceCache.put(typefaceId, result);
        }

        return result;
    }

    /**
     * Searches the quatrain list before the sign list, so for an id in both lists the quatrain
     * entry is returned; returns null when neither list has the id.
     */
    public QuatrainFont findFont(String id) {
        for (QuatrainFont font : quatrainFonts) {
            if (font.getId().equals(id)) {
                return font;
            }
        }

        for (QuatrainFont font : signFonts) {
            if (font.getId().equals(id)) {
                return font;
            }
        }
        return null;
    }

    public void download(QuatrainFont font, String fileName, String dir, ResponseAdapter.ResponseCallback callback) {
        String url = getDownloadUrl(font);
        // The target path is dir + fileName with no separator added between them, so dir has to
        // end with one.
        DownloadClient.downloadFile(url, dir + fileName, callback);
    }

    public void markDownloaded(QuatrainFont font) {
        // Appends ",id" on every call, so repeated calls add duplicate entries; the String.replace
        // in verifyDownloaded removes every occurrence.
        String ids = PreferenceUtil.getString("downloaded_fonts");
        PreferenceUtil.putString("downloaded_fonts", ids + "," + font.getId());
    }

    public List<QuatrainFont> getAvailableFonts() {
        if (CoordinateValidator.isInChina()) {
            return getQuatrainFonts();
        } else {
            return getSignFonts();
        }
    }

    public List<QuatrainFont> getQuatrainFonts() {
        return quatrainFonts;
    }

    public List<QuatrainFont> getSignFonts() {
        return signFonts;
    }
    
    public static String resolveFontId(FrameLayout2 frame) {
    	String fontId = frame.getDescribe().getFontId();
        // A hidden frame, or one without its own font id, uses the last saved quatrain typeface id
        // instead.
        if (TextUtils.isEmpty(fontId) || frame.isHidden()) {
        	fontId = FontManager.getQuatrainTypefaceId();
        }
        
        return fontId;
    }
    
}
