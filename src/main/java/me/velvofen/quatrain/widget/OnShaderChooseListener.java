package me.velvofen.quatrain.widget;

import me.velvofen.quatrain.model.ShaderData;

/**
 * Told of each background picked in the shader panel, and of the panel being cancelled; changed is
 * true when the selection differs from the one shown on opening.
 */
public interface OnShaderChooseListener {
    void onShaderChosen(ShaderData shaderData);

    void onCancel(boolean changed);
}
