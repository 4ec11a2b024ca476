package me.velvofen.sdcard.connect;

import android.view.View;

import com.solsator.sdk.model.Menu;

import java.util.ArrayList;

/**
 * menu视图提供
 */
public interface MenuProvider {

    void onMenuClick(int position);

    /**
     * Returns the click listener for the rows' switches; getMenus supplies the rows.
     */
    View.OnClickListener createSwitchListener();

    ArrayList<Menu> getMenus();
}
