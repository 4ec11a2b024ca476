/*
 * Handles the shader panel's cancel and done buttons by reading the panel's package-visible
 * fields: cancel reports whether the selection has moved, and done confirms the selection.
 */
package me.velvofen.quatrain.widget;

import android.view.View;

import me.velvofen.R;

class QuatrainShaderLayoutClickListener implements View.OnClickListener {
    final QuatrainShaderLayout layout;
    QuatrainShaderLayoutClickListener(QuatrainShaderLayout layout){
        this.layout = layout;
    }

    @Override
    public void onClick(View view){
        // Clicks from any other view id match no case and do nothing.
        switch (view.getId()) {
        case R.id.id_quatrain_selector_cancel: {
            // report whether the selection differs from the one shown initially
            if (layout.shaderChooseListener != null) {
                // Nothing is reported when no listener has been set.
                layout.shaderChooseListener.onCancel(layout.selectedIndex != layout.adapter.getSelectedIndex());
            }
        }
        break;
        case R.id.id_quatrain_selector_done: {
            layout.confirmSelection();
        }
        break;
        }
    }
}
