/*
 * Describes a font package: its id, display name, whether it is local, three drawable ids for
 * different display languages, package size, scale and download progress. There are two
 * constructors; the longer one runs the shorter and then replaces the default scale of 1.0. setId
 * and setName return the object so calls can be chained, while the other setters return nothing.
 */
package com.solsator.sdk.model;

public class QuatrainFont {

    // 下载完成
    public static final int DOWNLOAD_COMPELET = 102;

    // 未开始下载
    public static final int DOWNLOAD_DOWNLOAD_NOT_STARTED = -1;

    // 字库id
    private String mId;

    // 字库显示名称
    private String mName;

    // 是否是本地字体库
    private boolean mLocal;

    // 简体中文显示的图标id
    private Integer mSCDrawable;

    // 繁体中文显示的图标id
    private Integer mTCDrawable;

    // 英文显示图标id
    private Integer mENDrawable;

    // 包体积大小
    private Double mPackageSize;

    private float mScale = 1.0f;

    /**
     * Starts at -1, the same value as DOWNLOAD_DOWNLOAD_NOT_STARTED; only setDownloadProgress
     * changes it.
     */
    private int downloadProgress = -1;

    public QuatrainFont(String id, String name, boolean local,
                        Integer drawableEn, Integer drawableSc, Integer drawableTc,
                        Double packageSize) {
        mId = id;
        mName = name;
        mLocal = local;
        mSCDrawable = drawableSc;
        mTCDrawable = drawableTc;
        mENDrawable = drawableEn;
        mPackageSize = packageSize;
    }

    public QuatrainFont(String id, String name, boolean local,
                        Integer drawableEn, Integer drawableSc, Integer drawableTc,
                        Double packageSize, float scale) {
        this(id, name, local, drawableEn, drawableSc, drawableTc, packageSize);
        mScale = scale;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * The Integer field is unboxed to int here, so a font built with a null drawable throws
     * NullPointerException from this getter; the SC and TC getters behave the same way.
     */
    public int getENDrawable() {
        return mENDrawable;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Double getPackageSize() {
        return mPackageSize;
    }

    public int getSCDrawable() {
        return mSCDrawable;
    }

    public float getScale() {
        return mScale;
    }

    public int getTCDrawable() {
        return mTCDrawable;
    }

    /**
     * Returns the same mId as getId(); setmId likewise matches setId but returns nothing.
     */
    public String getmId() {
        return mId;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setENDrawable(int enDrawable) {
        this.mENDrawable = enDrawable;
    }

    public QuatrainFont setId(String id) {
        mId = id;
        return this;
    }

    public void setLocal(boolean local) {
        this.mLocal = local;
    }

    public QuatrainFont setName(String name) {
        mName = name;
        return this;
    }

    public void setPackageSize(Double packageSize) {
        this.mPackageSize = packageSize;
    }

    public void setSCDrawable(int scDrawable) {
        this.mSCDrawable = scDrawable;
    }

    public void setTCDrawable(int tcDrawable) {
        this.mTCDrawable = tcDrawable;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

}
