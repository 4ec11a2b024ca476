package me.velvofen.quatrain.frame.base;

/**
 * A frame's background: an ARGB colour, or the named pattern when shaderName is set.
 */
public class Background {
    private long color;
    private String shaderName;

    public long getColor() {
        return color;
    }

    public void setColor(long color) {
        this.color = color;
    }

    public String getShaderName() {
        return shaderName;
    }

    public void setShaderName(String shaderName) {
        this.shaderName = shaderName;
    }
}
