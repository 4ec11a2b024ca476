/*
 * Describes one filter package: its id, version, download and preview addresses, mask color,
 * ordering numbers, display name and the FilterInfo entries it contains. A group is either built
 * from a FilterPackage plus its filters and image addresses, or built empty and then filled by
 * readExternal. writeExternal and readExternal share one fixed field order, with the filters
 * written as a count followed by each FilterInfo, so the two methods must change together.
 * getColor turns the stored mask color text into a number and picks decimal or hexadecimal by the
 * intern flag.
 */
package com.solsator.sdk.filter;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsator.sdk.model.FilterPackage;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class FilterGroup implements Externalizable {

    private String packageId = "";// 滤镜包ID
    private boolean intern = false;// 是否内置
    private String previewUrl = "";// 大图预览图
    private String middleUrl = "";// 中间图预览图
    private String maskColor = "";// 滤镜遮罩color
    private String versionId = "";// 滤镜包版本Id
    private String packageUrl = "";// 滤镜包下载地址
    private String describe = "";// 滤镜包描述
    private String extraPath = "";
    /**
     * Kept apart from sortOrder. The FilterPackage constructor fills orderNum, while sortOrder
     * stays -1 until setSortOrder or readExternal sets it.
     */
    private int orderNum = -1;// 排序
    private String name = "";// 滤镜包名称

    /**
     * May be null until set. getFilters replaces null with an empty list, so callers and
     * writeExternal never see null.
     */
    private List<FilterInfo> filters;// 包含的滤镜
    private int sortOrder = -1;// 排序顺序
    private String thumbUrl = "";
    private String coverUrl = "";
    private String bannerUrl = "";

    public FilterGroup() {

    }

    /**
     * Copies the package's fields through the setters, and filterPackage must not be null.
     * filterInfos is stored as the same list reference, so later changes to that list show through
     * getFilters.
     */
    public FilterGroup(FilterPackage filterPackage, List<FilterInfo> filterInfos,
                       String cover, String thumb, String banner,
                       String dataPath) {
        this.setIntern(filterPackage.isIntern());
        this.setVersionId(filterPackage.getVersionId());
        this.setOrderNum(filterPackage.getOrderNum());
        this.setPackageId(filterPackage.getPackageId());
        this.setPreviewUrl(filterPackage.getPreviewUrl());
        this.setMiddleUrl(filterPackage.getMiddleUrl());
        this.setMaskColor(filterPackage.getMaskColor());
        this.setPackageUrl(filterPackage.getPackageUrl());
        this.setDescribe(filterPackage.getDescribe());
        this.setName(filterPackage.getName());
        this.setFilters(filterInfos);
        this.setExtraPath(dataPath);
        this.setCoverUrl(cover);
        this.setThumbUrl(thumb);
        this.setBannerUrl(banner);
    }

    /**
     * 返回滤镜包中的滤镜
     */
    public List<FilterInfo> getFilters() {
        // Creates the empty list once and keeps it, so items added to the returned list on a fresh
        // group stay in the group.
        if (this.filters == null) {
            this.filters = new ArrayList<FilterInfo>();
        }
        return this.filters;
    }

    /**
     * 返回滤镜包ID
     */
    public String getPackageId() {
        return this.packageId;
    }

    /**
     * 排序
     */
    public int getOrderNum() {
        return this.orderNum;
    }

    public String getExtraPath() {
        return this.extraPath;
    }

    /**
     * 返回滤镜包名称
     */
    public String getName() {
        return this.name;
    }

    /*
     * 滤镜包描述
     */
    public String getDescribe() {
        return describe;
    }

    /**
     * 返回滤镜包更新地址
     */
    public String getPackageUrl() {
        return this.packageUrl;
    }

    /**
     * 返回滤镜大图预览图
     */
    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public String getMiddleUrl() {
        return this.middleUrl;
    }

    public String getMaskColor() {
        return this.maskColor;
    }

    /**
     * 返回滤镜包版本id
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * 是否是內置滤镜包
     */
    public boolean isIntern() {
        return this.intern;
    }

    /**
     * 设置滤镜包id
     */
    public void setPackageId(String id) {
        this.packageId = id;
    }

    /**
     * 设置排序
     */
    public void setOrderNum(int order) {
        this.orderNum = order;
    }

    /**
     * 设置滤镜包名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /*
     * 滤镜包描述
     */
    public void setDescribe(String des) {
        describe = des;
    }

    /**
     * 设置滤镜包版本id
     */
    public void setVersionId(String id) {
        this.versionId = id;
    }

    /**
     * 设置滤镜包更新地址
     */
    public void setPackageUrl(String url) {
        this.packageUrl = url;
    }

    /**
     * 设置滤镜大图预览图
     */
    public void setPreviewUrl(String url) {
        this.previewUrl = url;
    }

    public void setSortOrder(int sortPosition) {
        this.sortOrder = sortPosition;
    }

    /**
     * 设置中间图预览图
     */
    public void setMiddleUrl(String url) {
        this.middleUrl = url;
    }

    /**
     * 设置滤镜遮罩color
     */
    public void setMaskColor(String maskColor) {
        this.maskColor = maskColor;
    }

    /**
     * Starts from Color.BLUE widened to long and keeps it when maskColor is null or cannot be
     * parsed. Intern groups hold decimal text. Other groups go through FilterInfo.normalizeColor
     * and are parsed in base 16, e.g. "#FF0000" becomes "AFFF0000", which is 2952724480. The
     * default empty maskColor fails to parse and also gives blue.
     */
    public long getColor() {
        long color = Color.BLUE;
        try {

            if (maskColor != null) {
                if (this.isIntern()) {
                    color = Long.parseLong(maskColor);
                } else {
                    color = Long.parseLong(FilterInfo.normalizeColor(maskColor), 16);
                }
            }
        } catch (NumberFormatException exception) {
            // The parse error is only printed, so the caller gets the default with no sign that
            // parsing failed.
            exception.printStackTrace();
        }
        return color;
    }




    /**
     * 设置是否为內置滤镜包
     */
    public void setIntern(boolean intern) {
        this.intern = intern;
    }

    public void setExtraPath(String dataPath) {
        this.extraPath = dataPath;
    }

    public void setFilters(List<FilterInfo> filter) {
        this.filters = filter;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Reads in writeExternal's order: one boolean, two ints, nine strings, the filter count,
        // the filters, then three image addresses.
        this.setIntern(objectInput.readBoolean());
        this.setOrderNum(objectInput.readInt());
        this.setSortOrder(objectInput.readInt());
        this.setVersionId((String) objectInput.readObject());
        this.setPackageId((String) objectInput.readObject());
        this.setPreviewUrl((String) objectInput.readObject());
        this.setMiddleUrl((String) objectInput.readObject());
        this.setMaskColor((String) objectInput.readObject());
        this.setPackageUrl((String) objectInput.readObject());
        this.setDescribe((String) objectInput.readObject());
        this.setExtraPath((String) objectInput.readObject());
        this.setName((String) objectInput.readObject());
        int numFilters = objectInput.readInt();
        // With a count of zero the filters field is left untouched, so a new instance keeps null
        // and getFilters later hands out an empty list. The count must still be consumed so the
        // three trailing addresses line up.
        if (numFilters > 0) {
            List<FilterInfo> filters = new ArrayList<FilterInfo>();
            for (int i = 0; i < numFilters; i++) {
                // Each entry is a full FilterInfo object, rebuilt by its own readExternal.
                FilterInfo info = (FilterInfo) objectInput.readObject();
                filters.add(info);
            }
            this.setFilters(filters);
        }

        this.setCoverUrl((String) objectInput.readObject());
        this.setThumbUrl((String) objectInput.readObject());
        this.setBannerUrl((String) objectInput.readObject());

    }

    /**
     * Returns this so the three image setters can be chained.
     */
    public FilterGroup setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    /**
     * Overwrites the display name with the thumbnail address when one is set. The earlier name is
     * not kept, and the three apply methods overwrite each other in call order.
     */
    public void applyThumbUrl() {
        if (!TextUtils.isEmpty(this.thumbUrl)) {
            this.setName(this.thumbUrl);
        }
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public FilterGroup setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Same as applyThumbUrl, but uses the cover address.
     */
    public void applyCoverUrl() {
        if (!TextUtils.isEmpty(this.coverUrl)) {
            this.setName(this.coverUrl);
        }
    }

    public FilterGroup setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
        return this;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * Same as applyThumbUrl, but uses the banner address.
     */
    public void applyBannerUrl() {
        if (!TextUtils.isEmpty(this.bannerUrl)) {
            this.setName(this.bannerUrl);
        }
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeBoolean(this.isIntern());
        objectOutput.writeInt(this.getOrderNum());
        objectOutput.writeInt(this.getSortOrder());
        objectOutput.writeObject(this.getVersionId());
        objectOutput.writeObject(this.getPackageId());
        objectOutput.writeObject(this.getPreviewUrl());
        objectOutput.writeObject(this.getMiddleUrl());
        objectOutput.writeObject(this.getMaskColor());
        objectOutput.writeObject(this.getPackageUrl());
        objectOutput.writeObject(this.getDescribe());
        objectOutput.writeObject(this.getExtraPath());
        objectOutput.writeObject(this.getName());
        // Goes through getFilters rather than the field, so a null list is written as a count of
        // zero instead of failing on size().
        objectOutput.writeInt(this.getFilters().size());
        // size() is read on each pass, so the list must not change while being written, or the
        // written count no longer matches the entries.
        for (int i = 0; i < this.getFilters().size(); i++) {
            objectOutput.writeObject(this.getFilters().get(i));
        }

        objectOutput.writeObject(this.getCoverUrl());
        objectOutput.writeObject(this.getThumbUrl());
        objectOutput.writeObject(this.getBannerUrl());
    }

}
