package me.velvofen.share;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.ApiResponse;
import com.solsator.sdk.ResponseCallback;
import com.solsator.sdk.api.ShareListRequest;
import com.solsator.sdk.util.DialogUtils;
import com.solsator.sdk.model.MyShare;
import com.solsator.sdk.model.PageList;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.album.BaseActivity;
import me.velvofen.util.ShareHelper;
import me.velvofen.util.WebPageOpener;
import me.velvofen.view.LoadMoreListView;
import me.velvofen.view.OnLoadMoreListener;

public class MySharesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    ArrayList<MyShare> shares = new ArrayList<MyShare>();
    MyShareAdapter adapter;
    /**
     * Count of pages fetched so far; the next request starts at page * pageSize, e.g. page 2 asks
     * for items 20 to 29.
     */
    int page = 0;
    private int pageSize = 10;
    /**
     * loadedCount is compared with the server total to decide whether load-more stays available.
     */
    int loadedCount = 0;
    int totalCount = 0;
    private ShareListRequest request;

    private LoadMoreListView listView;
    private boolean loadingMore = false;
    private SwipeRefreshLayout refreshLayout;
    boolean refreshing = false;
    private boolean showLoading = true;
    Dialog dialog;
    TextView shareButton;
    TextView deleteButton;
    MyShare selectedShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshare);
        getHeaderBar().setTitle(getString(R.string.fragment_myshare), 5);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.myshare_swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light
        );

        listView = (LoadMoreListView) findViewById(R.id.myshare_list);
        listView.setOnLoadMoreListener(this);
        adapter = new MyShareAdapter(this);
        adapter.setShares(shares);
        listView.setAdapter(adapter);

        bindListListeners();

        reload();
    }

    /**
     * Ends whichever indicator started the current load, as recorded by the flags that
     * prepareRefresh or prepareLoadMore set.
     */
    final void updateListState() {
        listView.setCanLoadMore(loadedCount < totalCount);

        if (loadingMore) {
            listView.finishLoadMore();
        }
        if (refreshing) {
            refreshLayout.setRefreshing(false);
        }
        if (showLoading) {
            DialogUtils.dismissLoading();
        }
    }

    public void reload() {
        // The blocking dialog is dismissed in updateListState only while showLoading is still
        // true.
        DialogUtils.showLoading(this, "", R.string.message_wating);
        loadShares();
    }

    @Override
    public void onRefresh() {
        prepareRefresh();
        loadShares();
    }

    @Override
    public void onLoadMore() {
        prepareLoadMore();
        loadShares();
    }

    public void loadShares() {
        request = new ShareListRequest();
        request.setCallback(new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, ApiResponse response, String errMsg) {
                updateListState();
                Toast.makeText(MySharesActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ApiResponse response, String operation) {
                // page only advances on success, so a failed page is asked for again at the same
                // offset.
                page++;
                PageList pages = (PageList) response.getResult();
                ArrayList<MyShare> sharesList = pages.getData();
                loadedCount += sharesList.size();
                // On refresh the old rows stay visible until the first page arrives, then are
                // replaced by it.
                if (shares.size() > 0 && refreshing) {
                    shares.clear();
                }
                shares.addAll(sharesList);
                adapter.notifyDataSetChanged();

                // The total is taken from every page, so a changed server count is reflected on
                // the next check.
                totalCount = pages.getTotal();
                updateListState();
            }
        });

        request.requestShares(page * pageSize, pageSize);
    }

    final void deleteShare() {
        DialogUtils.showLoading(this, "", R.string.message_wating);
        // Reuses the list request object with a delete callback; the list is not reloaded
        // afterwards.
        request.setCallback(new ResponseCallback() {
            @Override
            public void onFailure(int responseCode, Header[] headers, ApiResponse response, String rawResponse) {
                DialogUtils.dismissLoading();
                Toast.makeText(MySharesActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ApiResponse response, String rawResponse) {
                DialogUtils.dismissLoading();
                // The server reports the outcome as a Boolean. Only when it is true is the row
                // removed locally.
                Boolean isSuccess = (Boolean) response.getResult();
                int toastMsg;
                if (isSuccess) {
                    toastMsg = R.string.choose_deleted;
                    shares.remove(selectedShare);
                    adapter.notifyDataSetChanged();
                } else {
                    toastMsg = R.string.error_unkonwn;
                }
                Toast.makeText(MySharesActivity.this, toastMsg, Toast.LENGTH_LONG).show();
            }
        });
        request.deleteShare(selectedShare.getId());
    }

    /**
     * Both buttons act on selectedShare, which is set by the long press that opened the dialog.
     */
    public void bindDialogListeners () {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareToPlatform();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteShare();
            }
        });
    }

    public void bindListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MyShare Share = shares.get(position);
                WebPageOpener op = new WebPageOpener(Share.getShareUrl());
                op.open(MySharesActivity.this);
            }
        });
        // The dialog is built once and reused. selectedShare is replaced on every long press
        // before it is shown.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedShare = shares.get(position);
                if (dialog == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_confirm, null);
                    shareButton = (TextView) layout.findViewById(R.id.repost_button);
                    deleteButton = (TextView) layout.findViewById(R.id.cancel_button);

                    bindDialogListeners();

                    dialog = new Dialog(MySharesActivity.this, R.style.LightDialog);
                    dialog.setContentView(layout);
                }
                dialog.show();
                // Returning true consumes the long press so the item click does not also open the
                // page.
                return true;
            }
        });
    }

    final void shareToPlatform() {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", "webpage");
        dataMap.put("title", selectedShare.getTitle());
        dataMap.put("url", selectedShare.getShareUrl());
        dataMap.put("cloudkey", selectedShare.getCloudKey());

        ShareHelper.share(dataMap, this);
    }

    /**
     * page and loadedCount are kept so the request continues at the next offset.
     */
    private void prepareLoadMore() {
        loadingMore = true;
        refreshing = false;
        showLoading = false;
    }

    /**
     * Restarts from the first page. The list itself is only cleared when data arrives.
     */
    private void prepareRefresh() {
        page = 0;
        loadedCount = 0;
        refreshing = true;
        loadingMore = false;
        showLoading = false;
    }
}
