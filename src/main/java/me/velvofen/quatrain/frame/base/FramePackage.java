/*
 * Holds one package's id and its layouts; FrameManager looks packages up by this id and builds its
 * frame layouts from describeList.
 */
package me.velvofen.quatrain.frame.base;

import java.util.List;

/**
 * A named set of frame layouts.
 */
public class FramePackage {
    private String ID;
    private List<Describe> describeList;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public List<Describe> getDescribeList() {
        return describeList;
    }

    public void setDescribeList(List<Describe> describeList) {
        this.describeList = describeList;
    }
}
