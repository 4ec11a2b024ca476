package me.velvofen.quatrain.frame;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.solsator.sdk.SolsatorSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.velvofen.quatrain.frame.base.Describe;
import me.velvofen.quatrain.frame.base.FramePackage;

/**
 * The caption frame packages shipped in assets/caption/frames.json, and the layouts of the package
 * in use. Package 0 is the default one that saved frame indexes refer to.
 */
public class FrameManager {

    static final String FRAMES_ASSET = "caption/frames.json";

    private static FrameManager instance;

    private final List<FramePackage> packages;
    private int currentIndex;
    private List<FrameLayout2> currentItems;

    FrameManager(List<FramePackage> packages) {
        this.packages = packages;
    }

    public static synchronized FrameManager getInstance() {
        if (instance == null) {
            instance = new FrameManager(loadPackages(SolsatorSdk.appContext));
        }
        return instance;
    }

    static List<FramePackage> loadPackages(Context context) {
        try (InputStream in = context.getAssets().open(FRAMES_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return JSONArray.parseArray(out.toString("UTF-8"), FramePackage.class);
        } catch (IOException e) {
            throw new IllegalStateException("missing " + FRAMES_ASSET, e);
        }
    }

    /**
     * The layouts of the package in use, built on first use.
     */
    public List<FrameLayout2> getCurrentItems() {
        if (currentItems == null) {
            selectPackageAt(currentIndex);
        }
        return currentItems;
    }

    /**
     * Makes the package at index, kept within the packages, the one in use and returns its
     * layouts, built anew.
     */
    public List<FrameLayout2> selectPackageAt(int index) {
        currentIndex = Math.max(0, Math.min(packages.size() - 1, index));
        currentItems = new ArrayList<>();
        for (Describe describe : packages.get(currentIndex).getDescribeList()) {
            currentItems.add(new FrameLayout2(describe));
        }
        return currentItems;
    }

    /**
     * An unknown id selects package 0.
     */
    public List<FrameLayout2> selectPackage(String packageId) {
        return selectPackageAt(Math.max(0, indexOfPackage(packageId)));
    }

    public String getPackageId(int index) {
        return packages.get(index).getID();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Drops the built layouts; the next getCurrentItems builds them again.
     */
    public void recycleItems() {
        currentItems = null;
    }

    /**
     * The layouts of the package with that id, or none.
     */
    public List<Describe> getDescribesById(String packageId) {
        int index = indexOfPackage(packageId);
        return index < 0 ? Collections.<Describe>emptyList() : packages.get(index).getDescribeList();
    }

    private int indexOfPackage(String packageId) {
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).getID().equals(packageId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The drawable of that name, or -1.
     */
    public static int getIconResId(String name) {
        return resourceId(name, "drawable");
    }

    /**
     * The string resource of that name, or -1.
     */
    public static int getStringResId(String name) {
        return resourceId(name, "string");
    }

    private static int resourceId(String name, String type) {
        Context context = SolsatorSdk.appContext;
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }

    /**
     * Film frames have ids starting with "film"; their text gets a shadow.
     */
    public static boolean isFilmFrame(String frameId) {
        return frameId != null && frameId.startsWith("film");
    }

    /**
     * The id of the layout at index in package 0, or null when there is none.
     */
    public static String frameIdAt(int index) {
        List<Describe> describes = getInstance().packages.get(0).getDescribeList();
        return index >= 0 && index < describes.size() ? describes.get(index).getID() : null;
    }

    /**
     * The index of the layout with that id in package 0, or -1.
     */
    public static int indexOfSelectFrame(String frameId) {
        List<Describe> describes = getInstance().packages.get(0).getDescribeList();
        for (int i = 0; i < describes.size(); i++) {
            if (describes.get(i).getID().equals(frameId)) {
                return i;
            }
        }
        return -1;
    }
}
