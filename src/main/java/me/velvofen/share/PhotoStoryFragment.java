/*
 * Shows a pull-to-refresh, load-more list of photo stories in one of two modes set by the
 * "photo_story_type" flag: the user's own stories or a discover feed. Page requests go through
 * ShareApi and return to pageCallback, which appends to or replaces storyList and then updates the
 * empty view and the load-more state. Opening, sharing or editing a story first fetches its full
 * detail, then starts the web view, share helper or editor. The request code of that screen
 * decides in onActivityResult whether to reload the whole list or refresh only selectedStory, the
 * field that links a tap or popup to the later result.
 */
package me.velvofen.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.api.ShareApi;
import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.MyShareData;
import com.solsator.sdk.model.PageList;
import com.solsator.sdk.model.PhotoStory;
import com.solsator.sdk.model.PhotoStorySimple;
import com.solsator.sdk.model.ShareContent;
import com.solsator.sdk.model.ShareContentData;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.about.WebViewActivity;
import me.velvofen.app.BaseFragment;
import me.velvofen.cache.PhotoCache;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.UrlRouter;
import me.velvofen.view.AutoSwipeRefreshLayout;
import me.velvofen.view.LoadMoreListView;

public class PhotoStoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    /**
     * True lists the user's own stories, with edit, delete, create button and scroll hiding. False
     * lists the discover feed.
     */
    private boolean isMyStories;
    private View createView;
    private View noStoriesView;
    private LoadMoreListView listView;
    private View clickChoiceView;
    /**
     * Backing list shared with storyAdapter, so each change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<PhotoStorySimple> storyList = new ArrayList<>();
    private PhotoStorySimple selectedStory;
    private AutoSwipeRefreshLayout swipeRefresh;
    /**
     * isRefreshing and isLoadingMore are set together by loadPage. They tell pageCallback whether
     * to replace or append, and tell updateLoadState which indicator to stop.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * Stays true until the first page response, success or failure, reaches updateEmptyState.
     * Until then each onResume starts an automatic refresh.
     */
    private boolean isFirstLoad = true;
    /**
     * Count of pages loaded so far. A refresh success sets it to 1 and each load-more success adds
     * 1. The discover feed uses it to compute the next offset.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private PhotoStoryListAdapter storyAdapter;
    private PopupWindow operatePopup;
    private ShareApi storyService;
    private Dialog chooseSourceDialog;
    /**
     * Set when the story page asks for an edit, so that once the editor returns the refreshed
     * story is reopened in the web view.
     */
    private boolean shouldRefreshSelected = false;

    /**
     * Hides the create button while the list scrolls down and shows it again while it scrolls up.
     * It is attached only in my-stories mode.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Index of the first visible row at the last onScroll call. -1 means no baseline, and the
        // next onScroll takes its index as the start.
        private int lastFirstVisible = -1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Clearing the baseline when scrolling stops makes the next gesture compare against
            // where it began, not against the end of an older gesture.
            if (scrollState == SCROLL_STATE_IDLE) {
                lastFirstVisible = -1;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: a gesture starts at row 3 and reaches row 5, so 5 > 3 hides the button. A
            // later move back to row 4 gives 4 < 5 and shows it.
            if (lastFirstVisible < 0) {
                lastFirstVisible = firstVisibleItem;
            }

            if (firstVisibleItem > lastFirstVisible) {
                hideCreateButton();
            } else if (firstVisibleItem < lastFirstVisible) {
                showCreateButton();
            }

            lastFirstVisible = firstVisibleItem;
        }
    };

    /**
     * Receives every page request in both modes. The isRefreshing flag set by loadPage decides
     * whether the page replaces the list or is appended to it.
     */
    private BusinessCallback<PageList<PhotoStorySimple>> pageCallback = new BusinessCallback<PageList<PhotoStorySimple>>() {
        @Override
        public void onFailure(BusinessResponse businessResponse, PageList<PhotoStorySimple> pageList, String s) {
            // Nothing is updated once the fragment is detached, because the views and the Toast
            // need the activity.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            updateEmptyState();
            // -1 makes hasMore return true, so load-more stays enabled and the user can retry. The
            // call also stops whichever spinner is running.
            updateLoadState(-1, 0);
            Toast.makeText(getActivity(), businessResponse.getDescription(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(BusinessResponse businessResponse, PageList<PhotoStorySimple> pageList, String s) {
            // After a refresh the list holds exactly one page. Example: refresh gives pageIndex 1,
            // so the next discover load-more asks for offset 1 * 10 = 10, and success makes it 2.
            pageIndex = isRefreshing ? 1 : pageIndex + 1;
            ArrayList<PhotoStorySimple> list = pageList.getData();
            // Old rows are cleared only once the new page has arrived, so the list keeps showing
            // them while the refresh is in flight.
            if (storyList.size() > 0 && isRefreshing) {
                storyList.clear();
            }

            storyList.addAll(list);
            storyAdapter.notifyDataSetChanged();
            // The server total is stored in both modes under "discover_count_story". deleteStory
            // lowers it by one for each deletion.
            PreferenceUtil.putInt("discover_count_story", pageList.getTotal());
            updateEmptyState();
            updateLoadState(list.size(), pageList.getTotal());
        }
    };

    /**
     * One handler for the create button, the source dialog buttons, the empty-state link and the
     * three popup actions, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.action_create) {
                Analytics.onEvent("event_photo_stories_create");
                showAddPhotosDialog();
            } else if (id == R.id.choose_cancel) {
                Analytics.onEvent("event_photo_stories_cancel");
                chooseSourceDialog.dismiss();
            } else if (id == R.id.choose_from_velvofen) {
                Analytics.onEvent("event_photo_stories_from_velvofen");
                openPhotoSelector(8196, 0);
                chooseSourceDialog.dismiss();
            } else if (id == R.id.choose_from_local) {
                Analytics.onEvent("event_photo_stories_from_local");
                openPhotoSelector(8197, 1);
                chooseSourceDialog.dismiss();
            } else if (id == R.id.click_choice) {
                Analytics.onEvent("event_photo_stories_none_to_choice");
                // Inside PhotoStoriesActivity it switches to tab 1. Hosted anywhere else, it
                // routes to the choice page and closes this screen.
                if (getActivity() instanceof PhotoStoriesActivity) {
                    PhotoStoriesActivity parent = (PhotoStoriesActivity) getActivity();
                    parent.selectTab(1);
                } else {
                    new UrlRouter("velvofen://photostory_choice").start(getActivity());
                    getActivity().finish();

                }
            } else if (id == R.id.action_share) {
                Analytics.onEvent("event_photo_stories_operate_share");
                // The popup actions act on the story the adapter reports as selected, then close
                // the popup.
                fetchAndShareStory(storyAdapter.getSelectedStory());
                dismissOperatePopup();
            } else if (id == R.id.action_edit) {
                Analytics.onEvent("event_photo_stories_operate_edit");
                fetchAndEditStory(storyAdapter.getSelectedStory());
                dismissOperatePopup();
            } else if (id == R.id.action_delete) {
                Analytics.onEvent("event_photo_stories_operate_delete");
                confirmDelete(storyAdapter.getSelectedStory());
                dismissOperatePopup();
            }
        }
    };

    /**
     * Records the adapter's selected story in selectedStory before showing the popup, so a later
     * activity result refers to that story.
     */
    private PhotoStoryListAdapter.OnMoreClickListener itemOperateListener = new PhotoStoryListAdapter.OnMoreClickListener() {
        @Override
        public void onClick(View view) {
            Analytics.onEvent("event_photo_stories_operate");
            selectedStory = storyAdapter.getSelectedStory();
            showOperatePopup(view, selectedStory);
        }
    };

    @Override
    public String getPageName() {
        return "PhotoStoryFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_story, container, false);
    }

    public static PhotoStoryFragment newDiscoverInstance() {
        return newInstance(false);
    }

    public static PhotoStoryFragment newMyStoriesInstance() {
        return newInstance(true);
    }

    /**
     * The mode flag goes into the arguments under the same key that onSaveInstanceState writes, so
     * restoreState reads it from either bundle.
     */
    private static PhotoStoryFragment newInstance(boolean isMyStories) {
        PhotoStoryFragment fragment = new PhotoStoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("photo_story_type", isMyStories);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreState(savedInstanceState);
        bindViews(view);
        initSwipeRefresh(view);
        initListView(view);
        bindListeners();
    }

    @Override
    public void onResume() {
        // autoRefresh leads to onRefresh, which loads the first page. Called before
        // super.onResume.
        if (isFirstLoad) {
            swipeRefresh.autoRefresh();
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the mode lets restoreState prefer this bundle over the arguments after the
        // fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putBoolean("photo_story_type", isMyStories);
    }

    private void restoreState(Bundle state) {
        // A saved state takes precedence over the creation arguments. With neither bundle,
        // isMyStories keeps its default of false.
        Bundle extras = state == null ? getArguments() : state;
        if (extras == null) {
            return;
        }

        // A bundle without the key yields true, which means my-stories mode.
        isMyStories = extras.getBoolean("photo_story_type", true);
    }

    private void bindViews(View parent) {
        createView = parent.findViewById(R.id.action_create);
        noStoriesView = parent.findViewById(R.id.no_stories);
        clickChoiceView = parent.findViewById(R.id.click_choice);
    }

    private void initListView(View parent) {
        // The adapter is given the same storyList instance that pageCallback and deleteStory
        // change.
        storyAdapter = new PhotoStoryListAdapter(getActivity());
        storyAdapter.setPhotoStories(storyList);
        storyAdapter.setOnMoreClickListener(itemOperateListener);
        listView = (LoadMoreListView) parent.findViewById(R.id.photo_stories);
        listView.setOnLoadMoreListener(this);
        // The scroll listener only moves the create button, which is used in my-stories mode.
        if (isMyStories) {
            listView.setOnScrollListener(scrollListener);
        }
        listView.setAdapter(storyAdapter);
    }

    private void initSwipeRefresh(View parent) {
        swipeRefresh = (AutoSwipeRefreshLayout) parent.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light
        );
    }

    /**
     * Sends the request for the first page or the next page. The offset argument is used only by
     * the discover feed, as a page number multiplied by pageSize.
     */
    private void loadPage(boolean refresh, int offset) {
        isRefreshing = refresh;
        isLoadingMore = !refresh;
        if (isMyStories) {
            // Load-more starts after the stories shown, so a deleted story shifts none out.
            getStoryService().getMyShares(refresh ? 0 : storyList.size(), pageSize, pageCallback);
        } else {
            // Example: offset 2 with pageSize 10 asks for items starting at 20.
            getStoryService().getNiceShares(offset * pageSize, pageSize, pageCallback);
        }
    }

    private void bindListeners() {
        createView.setOnClickListener(clickListener);
        // The tapped row's story becomes selectedStory, so the web view result (8199) can refresh,
        // edit or delete it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedStory = storyList.get(position);
                fetchAndOpenStory(selectedStory);
            }
        });

        clickChoiceView.setOnClickListener(clickListener);
    }

    private void openStoryWebView(PhotoStory story) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        // Only non-demo stories in my-stories mode get delete, and editable ones also get edit.
        // Every other case gets share only.
        String tabType = isMyStories && !story.isDemo()
                ? story.isEdit() ? "tab_share_edit_delete" : "tab_share_delete"
                : "tab_share";
        intent.putExtra("TAB", tabType);
        intent.putExtra("url", story.getShareUrl());
        intent.putExtra("cloudKey", story.getCloudKey());
        intent.putExtra("icon", story.getDefaultImage());
        intent.putExtra("share_title", story.getTitle());

        // The result comes back to onActivityResult under 8199, where result codes 8201 and 8208
        // request edit or delete.
        this.startActivityForResult(intent, 8199);
    }

    /**
     * Shows a loading indicator, fetches the full story by id and opens it in the web view. A
     * failure only hides the indicator.
     */
    private void fetchAndOpenStory(final PhotoStorySimple simple) {
        CoordinateValidator.showLoading(getActivity(), null, getString(R.string.loading), true);
        storyService.getShareDetail(simple.getId(), new BusinessCallback<PhotoStory>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, PhotoStory photoStory, String s) {
                CoordinateValidator.dismissLoading();
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, PhotoStory story, String s) {
                CoordinateValidator.dismissLoading();
                openStoryWebView(story);
            }
        });
    }

    /**
     * Demo or non-editable stories are ignored without feedback. The editor returns under 8198,
     * and onActivityResult then refreshes selectedStory.
     */
    private void openStoryForEdit(PhotoStory story) {
        if (story.isDemo() || !story.isEdit()) {
            return;
        }

        Intent intent = new Intent(getActivity(), MakePhotoStoryActivity.class);
        intent.putExtra("extra_share_id", story.getId());
        intent.putExtra("extra_title", story.getTitle());
        intent.putExtra("extra_tp_id", story.getTpId());
        intent.putExtra("extra_music_id", story.getMusicId());

        // Converts the story's items into editor entries. Image and video items become "img"
        // entries paired with a cached Photo. Every other item becomes a "txt" entry holding only
        // its cloud key.
        ArrayList<ShareContentData> dataList = new ArrayList<>();
        if (story.getShareDataDOList() != null) {
            for (MyShareData data : story.getShareDataDOList()) {
                String cloudKey = data.getCloudKey();
                ShareContentData contentData = new ShareContentData();
                ShareContent content = new ShareContent();

                if (data.isImage() || data.isVideo()) {
                    content.setCloudKey(cloudKey);
                    content.setType("img");
                    content.setText(data.getDescribe());

                    // The cache is looked up by the cloud key without its share prefix. An item
                    // with no cached Photo is left out of the list passed to the editor.
                    Photo photo = PhotoCache.getInstance().findPhotoByKey(ShareHelper2.removeSharePrefix(cloudKey));
                    if (photo == null) {
                        continue;
                    }

                    contentData.setShareContent(content);
                    contentData.setPhoto(photo);
                } else {
                    // Text entries carry only the type and cloud key. No describe text is copied
                    // here.
                    content.setType("txt");
                    content.setCloudKey(cloudKey);
                    contentData.setShareContent(content);
                }

                dataList.add(contentData);
            }
        }

        intent.putExtra("extra_share_content_data", dataList);

        startActivityForResult(intent, 8198);
        getActivity().overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);
    }

    /**
     * Fetches full detail before editing, because the editor needs the item list and template and
     * music ids that the list row lacks.
     */
    private void fetchAndEditStory(final PhotoStorySimple simple) {
        CoordinateValidator.showLoading(getActivity(), null, getString(R.string.loading), true);
        storyService.getShareDetail(simple.getId(), new BusinessCallback<PhotoStory>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, PhotoStory photoStory, String s) {
                CoordinateValidator.dismissLoading();
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, PhotoStory story, String s) {
                CoordinateValidator.dismissLoading();
                openStoryForEdit(story);
            }
        });
    }

    /**
     * Passes the four values the share helper reads, keyed url, title, cloudKey and icon, taken
     * from the full story detail.
     */
    private void shareStory(PhotoStory story) {
        Map<String, String> shareDataMaps = new HashMap<>();
        shareDataMaps.put("url", story.getShareUrl());
        shareDataMaps.put("title", story.getTitle());
        shareDataMaps.put("cloudKey", story.getCloudKey());
        shareDataMaps.put("icon", story.getDefaultImage());
        ShareHelper2.share(shareDataMaps, getActivity());
    }

    /**
     * Like fetchAndOpenStory, but the fetched story is handed to shareStory.
     */
    private void fetchAndShareStory(PhotoStorySimple simple) {
        CoordinateValidator.showLoading(getActivity(), null, getString(R.string.loading), true);
        storyService.getShareDetail(simple.getId(), new BusinessCallback<PhotoStory>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, PhotoStory photoStory, String s) {
                CoordinateValidator.dismissLoading();
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, PhotoStory story, String s) {
                CoordinateValidator.dismissLoading();
                shareStory(story);
            }
        });
    }

    /**
     * Asks the server to cancel the share. The Boolean result decides between the success and
     * failure message.
     */
    private void deleteStory(final PhotoStorySimple simple) {
        storyService.cancelShare(simple.getId(), new BusinessCallback<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean deleted, String s) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                Toast.makeText(getActivity(), businessResponse.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean deleted, String s) {
                if (!isAdded()) {
                    return;
                }

                int messageId;
                // A false result is reported with the failure message and leaves the list
                // untouched.
                if (deleted) {
                    messageId = R.string.my_shares_delete_success;
                    if (storyList == null) {
                        onRefresh();
                    }
                    // Removal uses PhotoStorySimple.equals to find the row. In my-stories mode the
                    // next load-more starts at the smaller list size, so no story is skipped.
                    storyList.remove(simple);
                    storyAdapter.notifyDataSetChanged();

                    // Deleting the last visible row reloads from the server, which may fill the
                    // list again or show the empty view.
                    if (storyList.size() <= 0) {
                        onRefresh();
                    }

                    selectedStory = null;
                    // Keeps the stored total in step. Example: a stored 5 becomes 4.
                    int count = PreferenceUtil.getIntOrZero("discover_count_story");
                    PreferenceUtil.putInt("discover_count_story", --count);
                } else {
                    messageId = R.string.my_shares_delete_failure;
                }
                Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reloads the detail of selectedStory and replaces its row in place, so the list shows edits
     * without a full reload.
     */
    private void refreshSelectedStory() {
        if (selectedStory == null) {
            return;
        }
        storyService.getShareDetail(selectedStory.getId(), new BusinessCallback<PhotoStory>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, PhotoStory photoStory, String s) {

            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, PhotoStory story, String s) {
                if (businessResponse == null || story == null) {
                    return;
                }

                // The selection may have changed while the request was in flight. A response for a
                // different id is discarded.
                if (!TextUtils.equals(selectedStory.getId(), story.getId())) {
                    return;
                }

                // The row may already be gone, for example after a delete or a refresh, and then
                // nothing is replaced.
                int index = storyList.indexOf(selectedStory);
                if (index == -1) {
                    return;
                }

                // The new object also becomes selectedStory, so a later indexOf still finds the
                // row.
                PhotoStorySimple storySimple = new PhotoStorySimple(story);
                selectedStory = storySimple;
                storyList.set(index, storySimple);
                storyAdapter.notifyDataSetChanged();

                // Completes the edit flow started from the web view. Example: 8199 with result
                // 8201 sets the flag, the editor returns under 8198, this refresh runs, and the
                // updated story is reopened once.
                if (shouldRefreshSelected) {
                    shouldRefreshSelected = false;
                    openStoryWebView(story);
                }
            }
        });
    }

    private boolean hasMore(int resultSize, int totalSize) {
        // More pages exist while the total exceeds what has been loaded. With total 25 and 25
        // stories shown, 25 > 25 is false, so load-more stops.
        return resultSize < 0 || totalSize > storyList.size();
    }

    /**
     * resultSize is the size of the page just received, or -1 after a failure.
     */
    private void updateLoadState(int resultSize, int totalSize) {
        listView.setCanLoadMore(hasMore(resultSize, totalSize));

        // Only the spinner for the request that just ended is stopped.
        if (isLoadingMore) {
            listView.finishLoading();
        }

        if (isRefreshing) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Swaps the list and the empty view, leaving exactly one of them visible.
     */
    private void updateEmptyState() {
        noStoriesView.setVisibility(storyList.size() > 0 ? View.GONE : View.VISIBLE);
        swipeRefresh.setVisibility(storyList.size() > 0 ? View.VISIBLE : View.GONE);
        // On the first response only, the create button is set for the mode. Later changes come
        // from the scroll listener.
        if (isFirstLoad) {
            isFirstLoad = false;
            if (isMyStories) {
                showCreateButton();
            } else {
                hideCreateButton();
            }
        }
    }

    /**
     * The visibility check keeps repeated scroll events from replaying the exit animation.
     */
    private void hideCreateButton() {
        if (createView.getVisibility() == View.VISIBLE) {
            createView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.layout_exit_down));
            createView.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the enter animation only when the button is currently hidden.
     */
    private void showCreateButton() {
        if (View.GONE == createView.getVisibility()) {
            try {
                createView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.layout_enter_down));
                createView.setVisibility(View.VISIBLE);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Creates the ShareApi on first use. The detail, delete and refresh calls read the
     * storyService field directly, which the first page load has filled.
     */
    private ShareApi getStoryService() {
        if (storyService == null) {
            storyService = new ShareApi();
        }

        return storyService;
    }

    /**
     * Builds the photo source dialog from a shared layout and routes its buttons to clickListener.
     */
    private void showAddPhotosDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_choose_image_source, null);
        ((TextView) dialogView.findViewById(R.id.choose_image_title)).setText(getString(R.string.at_photostory_add_photos));
        // Only two sources are offered here, Velvofen and local. The camera option is hidden.
        dialogView.findViewById(R.id.choose_from_camera).setVisibility(View.GONE);
        dialogView.findViewById(R.id.choose_from_velvofen).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.choose_from_local).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.choose_cancel).setOnClickListener(clickListener);

        // The returned dialog is kept so clickListener can dismiss it after a choice.
        chooseSourceDialog = CoordinateValidator.showDialogView(getActivity(), dialogView, R.style.Theme_CustomDialog_Animation);
    }

    /**
     * Clearing selectedStory marks the coming 8198 result as a new story, so onActivityResult
     * reloads the whole list.
     */
    private void openMakeStoryWithPhotos(ArrayList<Photo> photos) {
        // Resets the selection before launch because onActivityResult reads selectedStory when the
        // editor returns.
        selectedStory = null;
        Intent intent = new Intent(getActivity(), MakePhotoStoryActivity.class);
        intent.putExtra("extra_photos", photos);
        startActivityForResult(intent, 8198);
        getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    /**
     * requestCode is 8196 for the Velvofen source and 8197 for local, with dataFrom 0 or 1. Both
     * results are handled the same way in onActivityResult.
     */
    private void openPhotoSelector(int requestCode, int dataFrom) {
        Intent intent = new Intent(getActivity(), PhotoSelectActivity.class);
        // The selector lets the user pick up to 200 photos.
        intent.putExtra("key_max_selected_photos", 200);
        intent.putExtra("extra_data_source_from", dataFrom);

        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    /**
     * Skipped when no activity is attached or it is finishing, since the dialog needs a live
     * window.
     */
    private void confirmDelete(final PhotoStorySimple simple) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Buttons read no and yes. Only yes sends the delete request.
        DialogUtil.showCustomDialog(getActivity(), null, getString(R.string.at_release_succ_del_sure), getString(R.string.no), getString(R.string.yes), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                deleteStory(simple);
            }
        }, false, true);
    }

    private void dismissOperatePopup() {
        if (operatePopup != null) {
            operatePopup.dismiss();
        }
    }

    /**
     * Opens the action popup next to the tapped more button. Share is always offered, and edit and
     * delete appear only in my-stories mode.
     */
    public void showOperatePopup(View anchor, PhotoStorySimple simple) {
        if (simple == null) {
            return;
        }

        int[] xy = new int[2];
        anchor.getLocationInWindow(xy);

        int anchorX = xy[0], anchorY = xy[1];

        View content = View.inflate(getActivity(), R.layout.popup_window_share_opera, null);
        View share = content.findViewById(R.id.action_share);
        View edit = content.findViewById(R.id.action_edit);
        View delete = content.findViewById(R.id.action_delete);

        share.setOnClickListener(clickListener);
        edit.setOnClickListener(clickListener);
        delete.setOnClickListener(clickListener);

        // Hiding these rows in the discover feed leaves share as the only action there.
        edit.setVisibility(isMyStories ? View.VISIBLE : View.GONE);
        delete.setVisibility(isMyStories ? View.VISIBLE : View.GONE);

        operatePopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable and focusable lets a touch
        // outside the popup or the back key close it.
        operatePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        operatePopup.setOutsideTouchable(true);
        operatePopup.setFocusable(true);
        operatePopup.setAnimationStyle(R.style.dialog_view_animation);

        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        // Measuring before the popup is shown gives its height for placing it above the anchor.
        // The popup is drawn 250 pixels left of the anchor.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Show above the anchor when it sits in the lower half of the screen
        operatePopup.showAtLocation(
                anchor,
                Gravity.NO_GRAVITY,
                anchorX - 250,
                anchorY * 2 > windowHeight ? anchorY - content.getMeasuredHeight() : anchorY
        );
    }

    /**
     * Loads the first page again. It is also called after deleting the last visible story.
     */
    @Override
    public void onRefresh() {
        loadPage(true, 0);
    }

    /**
     * Requests the page after the current one, using pageIndex as the discover offset.
     */
    @Override
    public void onLoadMore() {
        loadPage(false, pageIndex);
    }

    /**
     * Routes each request code to its follow-up: selected photos go to the editor, and returns
     * from the editor or web view refresh the selected story or reload the whole list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8196:
            case 8197:
                // Nothing happens when the selection is cancelled or returns no data.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    ArrayList<Photo> photos = data.getParcelableArrayListExtra("key_selected_photos");
                    openMakeStoryWithPhotos(photos);
                }
                break;
            case 8198:
                // Result code is not checked, so returning from the editor always refreshes.
                if (selectedStory == null) { // story created
                    loadPage(true, 0);
                } else {
                    refreshSelectedStory();
                }
                break;
            case 8199:
                // Any result code other than 8201 and 8208 refreshes the selected story, which
                // picks up changes made in the web view.
                if (8201 == resultCode) {
                    // edit requested from the story page
                    shouldRefreshSelected = true;
                    fetchAndEditStory(selectedStory);
                } else if (8208 == resultCode) {
                    // delete requested from the story page
                    confirmDelete(selectedStory);
                } else {
                    refreshSelectedStory();
                }
                break;
            case 8200:
                // A return under 8200 reloads the whole list from the first page.
                loadPage(true, 0);
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
