package me.velvofen.quatrain.model;

/**
 * A plain colour, or a bitmap pattern repeated over the area.
 */
public enum ShaderType {
    COLOR, BITMAP
}
