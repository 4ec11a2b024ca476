package me.velvofen.widget.titlebar;

import android.view.View;

/**
 * Told of clicks on a TitleBar's buttons; returns whether it handled the click.
 */
public interface TitleBarListener {
    boolean onTitleBarClick(View v);
}
