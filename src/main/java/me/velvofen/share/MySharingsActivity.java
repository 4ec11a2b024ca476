/*
 * Lists the user's shared photo stories in pages of pageSize, loaded through ShareBusiness into
 * the stories list that backs MyShareAdapter. A swipe refresh restarts from offset 0 and replaces
 * the list on success, while load-more appends the next page; three flags record which of these is
 * running so pageCallback can stop the right indicator. A tap opens the story's share page, and a
 * long click on a non-demo story opens a dialog to edit or delete it. currentStory and
 * currentPosition, set by those clicks, are the target of every later edit, delete, reload and
 * share call, including those started from onActivityResult.
 */
package me.velvofen.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.api.ShareApi;
import com.solsator.sdk.business.ShareBusiness;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.MyShareData;
import com.solsator.sdk.model.PageList;
import com.solsator.sdk.model.PhotoStory;
import com.solsator.sdk.model.ShareContent;
import com.solsator.sdk.model.ShareContentData;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.ScreenUtils;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.UrlRouter;
import me.velvofen.view.LoadMoreListView;

public class MySharingsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;

    MyShareAdapter adapter;
    /**
     * Handed to the adapter in onCreate; every change to it is followed by notifyDataSetChanged so
     * the list redraws.
     */
    ArrayList<PhotoStory> stories = new ArrayList<>();

    /**
     * Number of pages loaded since the last refresh. At page 0 the request offset is 0; after
     * that it is the number of stories in the list, so deleted stories are not counted.
     */
    int pageIndex = 0;
    private int pageSize = 10;
    int lastPageCount = 0;

    private boolean loadingMore = false;
    boolean refreshing = false;
    /**
     * Starts true because loadFirstPage shows a progress dialog before the first request, so the
     * first response hides it; setLoadMoreState and setRefreshState both clear it.
     */
    private boolean loadingDialogShown = true;

    /**
     * Set when the share page returns with edit chosen, so that once the edited story is reloaded
     * the share page opens again; the long-click dialog clears it before editing.
     */
    boolean pendingEdit = false;

    Dialog actionDialog;
    TextView editText, deleteText;

    /**
     * Story and list position picked by the last tap or long click; editStory, deleteStory,
     * shareStory and reloadStory all act on them.
     */
    PhotoStory currentStory;
    int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sharings);

        initToolbar();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_light, android.R.color.holo_orange_light);

        listView = (LoadMoreListView) findViewById(R.id.story_list);
        listView.setOnLoadMoreListener(this);
        adapter = new MyShareAdapter(this);
        adapter.setShares(stories);
        listView.setAdapter(adapter);

        bindListeners();
        loadFirstPage();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        ImageView backButton = (ImageView) findViewById(R.id.btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView optionButton = (TextView) toolbar.findViewById(R.id.btn_right_txt);
        optionButton.setText(R.string.text_add_sharing);
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_myshare_add_onclick");
                Intent it = new Intent(MySharingsActivity.this, MakePhotoStoryActivity.class);
                // Opens the editor for a new story with template id 0 and no photos; its return
                // lands in the 120003 case.
                it.putExtra("extra_tp_id", 0);
                it.putParcelableArrayListExtra("extra_photos", new ArrayList<Photo>());
                startActivityForResult(it, 120003);
            }
        });

        TextView titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText.setText(R.string.text_shared);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 120001: // Edit story
                if (RESULT_OK == resultCode) {
                    reloadStory();
                }
                break;
            case 120002: // Share page
                if (10001 == resultCode) { // edit chosen
                    // With pendingEdit set, the chain runs editStory, then the editor returns
                    // RESULT_OK under 120001, then reloadStory, then shareStory reopens the share
                    // page with the updated story.
                    pendingEdit = true;
                    editStory();
                } else if (10002 == resultCode) { // delete chosen
                    deleteStory();
                }
                break;
            case 120003: // Create New
                // Refreshes whatever the result code is, starting again from offset 0.
                this.onRefresh();
                break;
        }
    }

    final void shareStory() {

        UrlRouter builder = new UrlRouter(currentStory.getShareUrl());
        // Demo stories open the bare share URL; only real stories get the tab, key, icon and title
        // parameters.
        if (!currentStory.isDemo()) {
            builder.putParam("TAB", "tab_share");
            builder.putParam("cloudKey", currentStory.getCloudKey());
            builder.putParam("icon", currentStory.getDefaultImage());
            builder.putParam("title", currentStory.getTitle());
        }

        // 120002 matches the share-page case in onActivityResult, which reads the edit or delete
        // choice from its result code.
        builder.launch(this, true, 120002, 0, 0);

    }

    final void deleteStory() {
        ScreenUtils.showProgress(this, "", R.string.text_loading, true);
        new ShareApi().cancelShare(currentStory.getId(), new BusinessCallback<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean data, String id) {
                ScreenUtils.hideProgress();
                Toast.makeText(MySharingsActivity.this, response.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean data, String id) {
                ScreenUtils.hideProgress();
                // data is the server's verdict: true removes currentStory from the list and shows
                // the success text, false keeps it and shows the error text.
                int message = data ? R.string.text_delete_success : R.string.text_delete_error;
                if (data) {
                    stories.remove(currentStory);
                    adapter.notifyDataSetChanged();
                    // An emptied list with a full last page means more stories may exist on the
                    // server, so it refreshes; for example, with 10 loaded and 9 already deleted,
                    // deleting the last leaves 0 with lastPageCount 10.
                    if (stories.size() <= 0 && hasMorePages()) {
                        onRefresh();
                    }
                }
                Toast.makeText(MySharingsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    final void editStory() {
        // Demo stories and stories not marked editable are left alone and nothing opens.
        if (!currentStory.isDemo() && currentStory.isEdit()) {
            Logger.debug("MySharingsActivity", "isEdit：" + currentStory.isEdit());
            Logger.debug("MySharingsActivity", "musicId：" + currentStory.getMusicId() + ", templete：" + currentStory.getTemplete());
            Intent it = new Intent(this, MakePhotoStoryActivity.class);
            it.putExtra("intent_key_is_edit", true);
            it.putExtra("extra_share_id", currentStory.getId());
            it.putExtra("extra_title", currentStory.getTitle());
            it.putExtra("extra_tp_id", currentStory.getTpId());
            it.putExtra("extra_music_id", currentStory.getMusicId());
            it.putExtra("intent_key_lbs", currentStory.getLbs());
            it.putExtra("intent_key_show_origin", currentStory.getShowOrigin());

            // The editor takes the story as items: each photo with its comment, and each text.
            // Photos no longer in PhotoCache are left out.
            ArrayList<ShareContentData> contents = new ArrayList<>();
            for (MyShareData share : currentStory.getShareDataDOList()) {
                ShareContent content = new ShareContent();
                content.setCloudKey(share.getCloudKey());
                ShareContentData contentData = new ShareContentData();
                contentData.setShareContent(content);
                if (share.isImage() || share.isVideo()) {
                    // The share prefix is stripped from the cloud key so it matches the key
                    // PhotoCache looks photos up by.
                    Photo photo = PhotoCache.getInstance().findPhotoByKey(ShareHelper2.removeSharePrefix(share.getCloudKey()));
                    if (photo == null) {
                        continue;
                    }
                    content.setType("img");
                    content.setText(share.getDescribe());
                    contentData.setPhoto(photo);
                } else {
                    // Text items carry only the cloud key and the type; no text is copied into
                    // them.
                    content.setType("txt");
                }
                contents.add(contentData);
            }

            it.putParcelableArrayListExtra("extra_share_content_data", contents);

            // Returns under 120001, where RESULT_OK triggers reloadStory to fetch the edited
            // version.
            startActivityForResult(it, 120001);
            overridePendingTransition(R.anim.bottom_enter, R.anim.stay);
        }
    }

    private void reloadStory() {
        // Fetches the story again by id; a failure is ignored, leaving the list and currentStory
        // as they were.
        new ShareApi().getShareDetail(currentStory.getId(), new BusinessCallback<PhotoStory>() {
            @Override
            public void onFailure(BusinessResponse response, PhotoStory data, String id) {
            }

            @Override
            public void onSuccess(BusinessResponse response, PhotoStory data, String id) {
                if (response != null) {
                    currentStory = data;
                    // Writes the fresh story back at currentPosition, the index saved at click
                    // time.
                    stories.set(currentPosition, data);
                    adapter.notifyDataSetChanged();
                    if (pendingEdit) {
                        pendingEdit = false;
                        shareStory();
                    }
                }
            }
        });
    }

    private void setLoadMoreState() {
        loadingMore = true;
        refreshing = false;
        loadingDialogShown = false;
    }

    private void setRefreshState() {
        // Page 0 makes requestPage ask from offset 0; the old stories stay on screen until
        // pageCallback clears them on success.
        pageIndex = 0;
        refreshing = true;
        loadingMore = false;
        loadingDialogShown = false;
    }

    final void updateListState() {
        // Runs after both success and failure; load-more is offered only while the last page was
        // full, and each flag stops its own indicator.
        listView.setCanLoadMore(hasMorePages());
        if (loadingMore) {
            listView.finishLoading();
        }
        if (refreshing) {
            refreshLayout.setRefreshing(false);
        }
        if (loadingDialogShown) {
            ScreenUtils.hideProgress();
        }
    }

    final boolean hasMorePages() {
        // A full page suggests more may follow: with pageSize 10, a page of 10 returns true and a
        // page of 7 returns false. Before any page, lastPageCount is 0, so the result is false.
        return lastPageCount == pageSize;
    }

    @Override
    public String getPageName() {
        return "MySharingsActivity";
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.top_exit);
    }

    @Override
    public void onLoadMore() {
        setLoadMoreState();
        requestPage();
    }

    private BusinessCallback<PageList<PhotoStory>> pageCallback = new BusinessCallback<PageList<PhotoStory>>() {

        @Override
        public void onFailure(BusinessResponse response, PageList<PhotoStory> data, String id) {
            updateListState();
            Toast.makeText(MySharingsActivity.this, response.getDescription(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(BusinessResponse response, PageList<PhotoStory> data, String id) {
            // pageIndex counts successful pages only, so a failed first page keeps the next
            // request at offset 0.
            pageIndex++;
            ArrayList<PhotoStory> story = data.getData();
            Logger.debug("myShares", story.size() + "||total:" + data.getTotal());
            lastPageCount = story.size();
            // On refresh the new first page replaces the old list; on load-more it is appended.
            if (stories.size() > 0 && refreshing) {
                stories.clear();
            }
            stories.addAll(story);
            adapter.notifyDataSetChanged();
            updateListState();
        }
    };

    private ShareBusiness shareRequest;

    public void requestPage() {
        // A new ShareBusiness is made for every page request.
        shareRequest = new ShareBusiness();
        // Every caller's response goes to the same pageCallback, which tells first load, refresh
        // and load-more apart by the state flags.
        shareRequest.getMyShares(pageIndex == 0 ? 0 : stories.size(), pageSize, pageCallback);
    }

    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both currentStory and currentPosition are set here, as a long click does.
                currentPosition = position;
                currentStory = stories.get(position);
                shareStory();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.onEvent("event_myshare_long_onclick");
                currentPosition = position;
                currentStory = stories.get(position);
                // Demo stories get no dialog, but the long click is still consumed.
                if (!currentStory.isDemo()) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_for_my_share_operation, null);
                    editText = (TextView) dialogView.findViewById(R.id.dialog_share_edit);
                    deleteText = (TextView) dialogView.findViewById(R.id.dialog_share_delete);
                    bindDialogActions();

                    // The edit entry shows only for stories marked editable; delete is always
                    // offered.
                    editText.setVisibility(currentStory.isEdit() ? View.VISIBLE : View.GONE);

                    actionDialog = new Dialog(MySharingsActivity.this, R.style.style_photo_source_dialog);
                    actionDialog.setContentView(dialogView);
                    actionDialog.show();
                }
                // Returning true consumes the long click, so onItemClick does not also fire and
                // open the share page.
                return true;
            }
        });
    }

    public void bindDialogActions() {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_myshare_edit_onclick");
                actionDialog.dismiss();
                // Cleared so that the reload after editing updates the list without reopening the
                // share page.
                pendingEdit = false;
                editStory();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_myshare_delete_onclick");
                actionDialog.dismiss();
                deleteStory();
            }
        });
    }

    public void loadFirstPage() {
        // Cancelling the progress dialog closes the screen with the same animation as back;
        // updateListState hides the dialog when the first page answers.
        ScreenUtils.showProgressWithCancelListener(this, "", R.string.text_loading, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.top_exit);
            }
        });
        requestPage();
    }

    @Override
    public void onRefresh() {
        setRefreshState();
        requestPage();
    }
}
