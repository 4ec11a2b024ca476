/*
 * Extends Album with two sync markers, isEdit and status. Several constants share a value, EDIT
 * and ADD both 1, NOT_EDIT and LOCAL_DELETE both 0, so a stored number alone cannot tell them
 * apart.
 */
package com.solsator.sdk.model;

import com.solsator.sdk.provider.model.Album;

public class SyncAlbum extends Album {

    public static final int ACTION_NOT_EDIT = 0;// 不修改，默认
    public static final int ACTION_EDIT = 1;// 要修改
    public static final int ACTION_ADD = 1;
    public static final int ACTION_LOCAL_DELETE = 0;
    public static final int ACTION_CLOUD_DELETE = 2;

    /**
     * isEdit starts at 0 while status starts null, so a new instance has no deletion state until
     * one is set.
     */
    private Integer isEdit = 0;
    private Integer status;// 删除标记 0：本地删除 1：正常 2：云端删除

    public Integer getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(Integer isEdit) {
        this.isEdit = isEdit;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
