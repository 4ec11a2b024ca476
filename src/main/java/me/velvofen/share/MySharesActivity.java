/*
 * Shows the signed-in user's shares as a paged list with pull-to-refresh and load-more. Every
 * fetch goes through loadShares, which asks for pageSize items starting at loadedCount. First
 * prepareRefresh or prepareLoadMore sets the flags that decide whether a successful response
 * replaces or extends the list, and which progress indicators updateListState stops. A long press
 * stores the item in selectedShare and opens a reused dialog whose two buttons re-share that item
 * or delete it on the server.
 */
package me.velvofen.share;

import android.app.Dialog;
import com.solsator.sdk.util.CoordinateValidator;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.api.ShareApi;
import com.solsator.sdk.business.ShareBusiness;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.PageList;
import com.solsator.sdk.model.PhotoStory;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.UrlRouter;
import me.velvofen.view.LoadMoreListView;

public class MySharesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * The same list object is given to the adapter and is only changed in place (cleared,
     * appended, removed) before notifyDataSetChanged, never reassigned.
     */
    ArrayList<PhotoStory> shares = new ArrayList<PhotoStory>();
    MyShareAdapter adapter;
    /**
     * Count of pages fetched so far; the next request starts at loadedCount.
     */
    int page = 0;
    private int pageSize = 10;
    /**
     * Offset for the next request. Success adds the number of items actually returned, a delete
     * subtracts one, and refresh resets it to 0. For example, after two full pages it is 20, so
     * the next load-more asks from 20.
     */
    int loadedCount = 0;
    /**
     * Taken from the server's total on each success and compared with loadedCount to decide
     * whether load-more stays enabled.
     */
    int totalCount = 0;
    private ShareBusiness request;

    private LoadMoreListView listView;
    private boolean loadingMore = false;
    private SwipeRefreshLayout refreshLayout;
    boolean refreshing = false;
    /**
     * True only for the first reload from onCreate. Both prepare methods set it false, so later
     * fetches do not dismiss the blocking loading indicator.
     */
    private boolean showLoading = true;
    Dialog dialog;
    TextView shareButton;
    TextView deleteButton;
    PhotoStory selectedShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshare);
        getTitleBar().setTitle(getString(R.string.fragment_myshare), 5);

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
     * Called on both success and failure so whichever indicator started the fetch always stops.
     * For example, with a total of 25, loadedCount 20 keeps load-more on and 25 turns it off.
     */
    final void updateListState() {
        listView.setCanLoadMore(loadedCount < totalCount);

        if (loadingMore) {
            listView.finishLoading();
        }
        if (refreshing) {
            refreshLayout.setRefreshing(false);
        }
        if (showLoading) {
            CoordinateValidator.dismissLoading();
        }
    }

    public void reload() {
        // This blocking indicator is dismissed in updateListState because showLoading is still
        // true on the first load.
        CoordinateValidator.showLoading(this, "", R.string.message_wating);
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
        // A new business object is created for every fetch, and the field keeps only the latest
        // one.
        request = new ShareBusiness();
        request.getMyShares(loadedCount, pageSize, new BusinessCallback<PageList<PhotoStory>>() {
            @Override
            public void onFailure(BusinessResponse response, PageList<PhotoStory> pages, String errMsg) {
                // Counters are left untouched, so retrying load-more asks for the same offset
                // again.
                updateListState();
                Toast.makeText(MySharesActivity.this, response.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BusinessResponse response, PageList<PhotoStory> pages, String operation) {
                page++;
                ArrayList<PhotoStory> sharesList = pages.getData();
                // Adds the real size rather than pageSize, so a short last page (say 5 of 10)
                // still leaves a correct offset and load-more turns off once the total is reached.
                loadedCount += sharesList.size();
                // On refresh the old items are cleared only when the new page arrives, so the list
                // stays visible while the request runs.
                if (shares.size() > 0 && refreshing) {
                    shares.clear();
                }
                shares.addAll(sharesList);
                adapter.notifyDataSetChanged();

                // Stored before updateListState, which reads it to set load-more.
                totalCount = pages.getTotal();
                updateListState();
            }
        });
    }

    /**
     * Acts on selectedShare, the item last long-pressed before the dialog button was tapped.
     */
    final void deleteShare() {
        CoordinateValidator.showLoading(this, "", R.string.message_wating);
        // The list is not reloaded afterwards.
        new ShareApi().cancelShare(selectedShare.getId(), new BusinessCallback<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean isSuccess, String rawResponse) {
                CoordinateValidator.dismissLoading();
                Toast.makeText(MySharesActivity.this, response.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean isSuccess, String rawResponse) {
                CoordinateValidator.dismissLoading();
                int toastMsg;
                if (isSuccess) {
                    toastMsg = R.string.choose_deleted;
                    // Counters change only if the item was still in the list. This moves the next
                    // load-more back by one, for example from 20 to 19, and keeps the load-more
                    // check in step.
                    if (shares.remove(selectedShare)) {
                        loadedCount--;
                        totalCount--;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    toastMsg = R.string.error_unkonwn;
                }
                Toast.makeText(MySharesActivity.this, toastMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs once when the dialog is first built. The handlers read selectedShare at click time, so
     * the reused dialog always acts on the latest long-pressed item.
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
                // The clicked position is used directly as an index into shares.
                PhotoStory story = shares.get(position);
                UrlRouter router = new UrlRouter(story.getShareUrl());
                router.start(MySharesActivity.this);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedShare = shares.get(position);
                // Inflated on the first long press only and reused afterwards. selectedShare is
                // updated before every show.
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
                // Returning true consumes the long press, so the normal item click that opens the
                // share URL does not also fire.
                return true;
            }
        });
    }

    final void shareToPlatform() {
        // Passes the selected item's title, share URL and cloud key as a webpage share.
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", "webpage");
        dataMap.put("title", selectedShare.getTitle());
        dataMap.put("url", selectedShare.getShareUrl());
        dataMap.put("cloudkey", selectedShare.getCloudKey());

        ShareHelper2.share(dataMap, this);
    }

    /**
     * loadedCount is kept, so the request continues after the items already shown and the results
     * are appended.
     */
    private void prepareLoadMore() {
        loadingMore = true;
        refreshing = false;
        showLoading = false;
    }

    private void prepareRefresh() {
        // Resetting the offset before the request makes it fetch from the start, and onSuccess
        // then replaces the old items because refreshing is true.
        page = 0;
        loadedCount = 0;
        refreshing = true;
        loadingMore = false;
        showLoading = false;
    }
}
