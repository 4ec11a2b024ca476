/*
 * Describes a single filter: its id, package, display names, image and file locations, order,
 * position and layer numbers, state flags, mask color, and an optional FilterAdjustment holding
 * its tuning values. The short constructor copies basic fields from a Filter. The long constructor
 * also takes file locations and a FilterModel, types the filter CUSTOM and, when the model has
 * params, builds the adjustment with curve and blend paths joined onto the filter directory.
 * Equality and hashing use filterId alone. readExternal and writeExternal share one fixed field
 * order, including the nested adjustment, so they must be changed together.
 */
package com.solsator.sdk.filter;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsator.sdk.model.Filter;
import com.solsator.sdk.model.FilterModel;
import com.solsator.sdk.model.FilterParamsModel;
import com.solsator.sdk.util.Logger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FilterInfo  implements Externalizable{

    private boolean enabled = false;

    private String filterId = "";// 滤镜ID

    private String previewUrl = "";// 预览图

    private String name = "";// 滤镜名称

    private String packageId = "";// 滤镜包ID


    private String maskPath = "";//滤镜底纹图

    private String middleUrl = "";// 中间图

    private int orderNum = -1;// 排序

    private String iconUrl = "";// 图标

    private String filterFile = "";

    private boolean pinned = false;

    private String filterType = "";// 滤镜类型

    private int layer = -1;// 层次

    private int position = -1;// 位置

    private boolean downloaded = false;// 是否下载完成

    private String lutPath = "";//滤镜文件目录

    /**
     * Null unless set by setAdjustment, by readExternal, or by the long constructor when the model
     * has params, so callers must check for null.
     */
    private FilterAdjustment adjustment;

    /**
     * Alternative names kept apart from name; the applyName methods copy one of them into name on
     * demand.
     */
    private String nameCh = "";
    private String nameEn = "";
    private String nameHk = "";





    /**
     * Defaults to null, unlike the other strings, so getColor returns blue until a color is set.
     */
    private String maskColor;

    public FilterInfo() {
    }

    /**
     * filter must not be null. enabled and position are set explicitly, while downloaded, layer
     * and the rest keep their field defaults.
     */
    public FilterInfo(Filter filter) {
        this.setEnabled(false);
        this.setOrderNum(filter.getOrderNum());
        this.setFilterId(filter.getFilterId());
        this.setPreviewUrl(filter.getPreviewUrl());
        this.setName(filter.getName());
        this.setPackageId(filter.getPackageId());
        this.setMiddleUrl(filter.getMiddleUrl());
        this.setIconUrl(filter.getIconUrl());
        this.setPosition(-1);
    }

    /**
     * model and filterPath must not be null. downloaded is forced false, which makes getColor
     * treat the model's mask color as hexadecimal.
     */
    public FilterInfo(Filter filter, String filterPath, FilterModel model, String filterFile, String maskPath, boolean pinned) {
        this(filter);
        this.setFilterFile(filterFile);
        this.setLutPath(filterPath);
        this.setMaskPath(maskPath);
        this.setMaskColor(model.getMaskColor());
        this.setPinned(pinned);

        this.setDownloaded(false);
        FilterAdjustment adjustment = new FilterAdjustment();
        FilterParamsModel params = model.getParams();
        // Every filter built here is typed CUSTOM whatever the model says, stored as the enum's
        // name.
        this.setFilterType(FilterType.CUSTOM.toString());
        this.nameCh = model.getFilterNameCh();
        this.nameEn = model.getFilterNameEn();
        this.nameHk = model.getFilterNameHk();
        // Without params the adjustment stays null and only an error is logged. The other fields
        // are still filled in.
        if (params != null) {
            adjustment.setBlendType(params.getBlend_type());
            adjustment.setBlendStrength(params.getBlend_strength());
            adjustment.setIntensity(params.getStrength());
            adjustment.setSatStrength(params.getSat_strength());

            // The curve and cover values must not be null, since joinPath calls startsWith on
            // them.
            adjustment.setCurvePath(joinPath(filterPath, params.getCurve()));
            adjustment.setBlendPath(joinPath(filterPath, params.getCover()));
            this.setAdjustment(adjustment);
        } else {
            Logger.error("FilterInfo init segment fault.");
        }
    }

    /**
     * Strips one trailing slash from path and one leading slash from custom, then joins them with
     * a single slash, e.g. "/data/f/" and "/curve.png" give "/data/f/curve.png". Only one slash is
     * removed at each end, so "a//" and "b" give "a//b". Neither argument may be null.
     */
    private String joinPath(String path, String custom) {
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (custom.startsWith("/")) {
            custom = custom.substring(1, custom.length());
        }

        return path + "/" + custom;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setAdjustment(FilterAdjustment adjustment) {
        this.adjustment = adjustment;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Replaces the first "#" with "AF", and only when the text starts with "#", e.g. "#00FF00"
     * becomes "AF00FF00". Null, empty or "#"-free text comes back unchanged. FilterGroup also
     * calls this before its own hex parsing.
     */
    public static String normalizeColor(String color) {
        if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
            color = color.replaceFirst("#", "AF");
        }

        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getMiddleUrl() {
        return middleUrl;
    }

    public void setMiddleUrl(String middleUrl) {
        this.middleUrl = middleUrl;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof FilterInfo) {
            FilterInfo info = (FilterInfo) object;
            return this.getFilterId().equals(info.getFilterId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal infos fall into the same hash
        // bucket.
        return filterId != null ? filterId.hashCode() : 0;
    }

    /**
     * 排序
     */
    public int getOrderNum() {
        return orderNum;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setFilterFile(String filterFile) {
        this.filterFile = filterFile;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLutPath(String lutPath) {
        this.lutPath = lutPath;
    }

    public int getLayer() {
        return layer;
    }

    public void setMaskColor(String maskColor) {
        this.maskColor = maskColor;
    }

    public String getFilterType() {
        return filterType;
    }

    public int getPosition() {
        return position;
    }

    public String getFilterFile() {
        return filterFile;
    }

    public FilterAdjustment getAdjustment() {
        return adjustment;
    }

    public String getLutPath() {
        return lutPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getMaskColor() {
        return maskColor;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Reads three booleans, three ints, eleven strings, three names, then the adjustment, all
        // in writeExternal's order. The names come nameCh, nameHk, nameEn, which is not their
        // declaration order.
        this.setDownloaded(objectInput.readBoolean());
        this.setEnabled(objectInput.readBoolean());
        this.setPinned(objectInput.readBoolean());

        this.setOrderNum(objectInput.readInt());
        this.setPosition(objectInput.readInt());
        this.setLayer(objectInput.readInt());

        this.setFilterId((String) objectInput.readObject());
        this.setPreviewUrl((String) objectInput.readObject());
        this.setName((String) objectInput.readObject());
        this.setPackageId((String) objectInput.readObject());
        this.setMaskPath((String) objectInput.readObject());
        this.setMiddleUrl((String) objectInput.readObject());
        this.setIconUrl((String) objectInput.readObject());
        this.setFilterType((String) objectInput.readObject());
        this.setFilterFile((String) objectInput.readObject());
        this.setLutPath((String) objectInput.readObject());
        this.maskColor = (String) objectInput.readObject();


        this.nameCh = (String) objectInput.readObject();
        this.nameHk = (String) objectInput.readObject();
        this.nameEn = (String) objectInput.readObject();

        // The adjustment was written as an object, so null comes back as null. A non-null one is
        // rebuilt by FilterAdjustment.readExternal.
        this.setAdjustment((FilterAdjustment) objectInput.readObject());
    }

    /**
     * Picks the number base by the downloaded flag. Downloaded filters hold decimal text, while
     * others go through normalizeColor and are parsed in base 16. A null or unparsable color
     * leaves Color.BLUE, and a parse failure is only printed.
     */
    public long getColor() {
        long color = Color.BLUE;
        try {
            if (maskColor != null) {
                if (isDownloaded()) {
                    color = Long.parseLong(maskColor);
                } else {
                    color = Long.parseLong(normalizeColor(maskColor), 16);
                }
            }
        } catch (NumberFormatException exception) {
           exception.printStackTrace();
        }

        return color;
    }

    /**
     * Overwrites name with nameHk when that is non-empty, and the previous name is lost. Across
     * several apply calls, the last one with a non-empty value wins.
     */
    public void applyNameHk() {
        if (!TextUtils.isEmpty(this.nameHk)) {
            this.setName(this.nameHk);
        }
    }

    public void applyNameEn() {
        if (!TextUtils.isEmpty(this.nameEn)) {
            this.setName(this.nameEn);
        }
    }

    public void applyNameCh() {
        if (!TextUtils.isEmpty(this.nameCh)) {
            this.setName(this.nameCh);
        }
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        // Must stay in step with readExternal. A new field has to be added at the same position in
        // both methods.
        objectOutput.writeBoolean(this.isDownloaded());
        objectOutput.writeBoolean(this.isEnabled());
        objectOutput.writeBoolean(this.isPinned());

        objectOutput.writeInt(this.getOrderNum());
        objectOutput.writeInt(this.getPosition());
        objectOutput.writeInt(this.getLayer());

        objectOutput.writeObject(this.getFilterId());
        objectOutput.writeObject(this.getPreviewUrl());
        objectOutput.writeObject(this.getName());
        objectOutput.writeObject(this.getPackageId());
        objectOutput.writeObject(this.getMaskPath());
        objectOutput.writeObject(this.getMiddleUrl());
        objectOutput.writeObject(this.getIconUrl());
        objectOutput.writeObject(this.getFilterType());
        objectOutput.writeObject(this.getFilterFile());
        objectOutput.writeObject(this.getLutPath());
        objectOutput.writeObject(this.maskColor);

        objectOutput.writeObject(this.nameCh);
        objectOutput.writeObject(this.nameHk);
        objectOutput.writeObject(this.nameEn);

        objectOutput.writeObject(this.getAdjustment());
    }
}
