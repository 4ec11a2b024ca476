/*
 * Holds the tuning values of one filter (blend type and strength, saturation and overall
 * intensity) and the paths of its blend mask and curve files. Fields are filled one by one through
 * setters, checked on disk through hasBlendFile and hasCurveFile, and written and read in one
 * fixed binary order through Externalizable.
 */
package com.solsator.sdk.filter;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FilterAdjustment implements Externalizable {
    private int blendType  = 0;               //混合类型
    private float blendStrength = 1;          //混合强度
    private float satStrength = 0;            //饱和度
    private float intensity = 1;              //强度
    /**
     * The two paths start null, so hasBlendFile and hasCurveFile report false until a path is set
     * or read back.
     */
    private String blendPath;                 //混合蒙版
    private String curvePath;                 //曲线

    /**
     * Returns false for a null path without building a File. Otherwise it is true only if
     * something exists at that path when called, so the answer can change between calls.
     */
    private boolean fileExists(String url) {
        if (url == null) {
            return false;
        }
        File file = new File(url);
        return file.exists();
    }

    public String getCurvePath() {
        return curvePath;
    }

    public void setBlendStrength(float blendStrength) {
        this.blendStrength = blendStrength;
    }

    public void setBlendType(int blendType) {
        this.blendType = blendType;
    }

    public void setCurvePath(String curvePath) {
        this.curvePath = curvePath;
    }

    public String getBlendPath() {
        return blendPath;
    }

    public void setSatStrength(float satStrength) {
        this.satStrength = satStrength;
    }

    public void setBlendPath(String blendPath) {
        this.blendPath = blendPath;
    }

    public int getBlendType() {
        return blendType;
    }

    public void setIntensity(float strength) {
        this.intensity = strength;
    }

    public float getBlendStrength() {
        return blendStrength;
    }

    public float getSatStrength() {
        return satStrength;
    }

    public float getIntensity() {
        return intensity;
    }

    public boolean hasBlendFile() {
        return this.fileExists(this.getBlendPath());
    }

    public boolean hasCurveFile() {
        return this.fileExists(this.getCurvePath());
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Fields must be read in exactly the order and types that writeExternal uses: one int,
        // three floats, then two objects. Any mismatch shifts every later read.
        this.blendType = objectInput.readInt();
        this.blendStrength = objectInput.readFloat();
        this.satStrength = objectInput.readFloat();
        this.intensity = objectInput.readFloat();
        // The paths go through the setters and come back null if null was written.
        this.setBlendPath((String) objectInput.readObject());
        this.setCurvePath((String) objectInput.readObject());
    }

    @Override
    public String toString() {
        return "curvePath " + curvePath
                + "\nblendPath "  + blendPath
                + "\nblendType "  + blendType
                + " blendStrength " + blendStrength
                + "  satStrength " + satStrength + " intensity " + intensity;
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        // Must stay in step with readExternal. A new field has to be added at the same position in
        // both methods.
        objectOutput.writeInt(blendType);
        objectOutput.writeFloat(blendStrength);
        objectOutput.writeFloat(satStrength);
        objectOutput.writeFloat(intensity);
        objectOutput.writeObject(this.getBlendPath());
        objectOutput.writeObject(this.getCurvePath());
    }
}
