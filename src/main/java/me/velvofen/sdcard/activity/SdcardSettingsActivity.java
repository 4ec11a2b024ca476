/*
 * Shows a settings menu list whose content and behaviour come from a MenuProvider that each
 * subclass supplies. onCreate sets the layout, lets the subclass fill the toolbar, binds views,
 * obtains the provider and then fills the list. Row taps go to the provider by position, and the
 * left button closes the screen.
 */
package me.velvofen.sdcard.activity;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.solsator.sdk.model.Menu;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.sdcard.adapter.SdcardSettingAdapter;
import me.velvofen.sdcard.connect.MenuProvider;

public abstract class SdcardSettingsActivity extends BaseActivity {

    /**
     * Created once in onCreate by createController; every list action goes through it.
     */
    private MenuProvider controller;

    private ArrayList<Menu> menus;
    private SdcardSettingAdapter adapter;

    @BindView(R.id.listview)
    public ListView mListView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs controller and mListView, so it must run after bindViews and setupController. A null
     * menu list from the provider is replaced by an empty one, so the adapter never receives null.
     */
    private void setupList() {
        this.adapter = new SdcardSettingAdapter(SdcardSettingsActivity.this);
        menus = controller.getMenus();
        if (menus == null) {
            menus = new ArrayList<Menu>();
        }
        this.adapter.setMenus(menus);
        this.adapter.setClickListener(controller.createSwitchListener());
        mListView.setAdapter(this.adapter);
    }

    private void setupController() {
        this.controller =  createController();
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    protected abstract void setupToolbar();

    protected abstract MenuProvider createController();

    /**
     * Passes the tapped row's position to the provider unchanged.
     */
    @OnItemClick(R.id.listview)
    public void onItemClick(int position) {
        controller.onMenuClick(position);
    }

    @OnClick(R.id.left)
    public void clickLeft() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard_settings);
        // setupToolbar runs right after setContentView so subclasses can find the toolbar views.
        // bindViews must come before setupList, which uses mListView.
        setupToolbar();
        bindViews();
        setupController();
        setupList();
    }
}
