/*
 * Order list page that reuses OrderListActivity and changes only the page name, toolbar title and
 * presenter. initData assigns a new OrderListPresenter to the inherited presenter field.
 */
package me.velvofen.buy.activity;

import android.os.Bundle;

import me.velvofen.R;
import me.velvofen.buy.presenter.OrderListPresenter;

public class SdOrderListActivity extends OrderListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "SdOrderListActivity";
    }

    @Override
    public void initTitle() {
        setupToolbar(R.string.order_list_page_title);
    }

    @Override
    public void initData() {
        presenter = new OrderListPresenter(this, this);
    }
}
