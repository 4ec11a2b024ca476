package me.velvofen.sdcard.connect;

import android.view.View;

import com.solsator.sdk.model.Menu;

import java.util.ArrayList;

/**
 * menu视图提供
 */
public interface MenuProvider {

    void setMode(int mode);

    /**
     * Returns a click listener for callers to attach; getMenus supplies the rows.
     */
    View.OnClickListener refresh();

    ArrayList<Menu> getMenus();
}
