/*
 * Shows the user's albums in a vertical RecyclerView and hands user actions to
 * AlbumFragmentPresenter, which answers through the AlbumView callbacks such as showAlbums,
 * showProgress and refreshList. onCreateView runs findViews, initToolbar, initPresenter and
 * initAdapter in that order, since the adapter needs recyclerView and the toolbar button is wired
 * through recycle. The presenter is started in onViewCreated. It gets onResume only when the page
 * is both user-visible and resumed, checked from onResume and again from setUserVisibleHint.
 * Renaming and creating go through the presenter, while deleting calls AlbumDao directly and then
 * drops the row from the adapter.
 */
package me.velvofen.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.dao.AlbumDao;
import com.solsator.sdk.util.DialogUtil;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseFragment;
import me.velvofen.photobrowser.AlbumFragmentPresenter;
import me.velvofen.presenter.AlbumView;
import me.velvofen.util.CustomDialog2;

public class AlbumFragment extends BaseFragment implements View.OnClickListener, Recyclable, AlbumView {

    public RecyclerView recyclerView;

    public View loadingView;

    public TextView actionButton;

    private AlbumFragmentPresenter presenter;

    private Activity activity;

    private AlbumAdapter adapter;

    private View rootView;

    /**
     * The last value passed to setUserVisibleHint, exposed to the presenter through isActive.
     */
    private boolean userVisible;

    public static synchronized AlbumFragment newInstance() {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The input is prefilled with the current name and titled from resId. Confirming passes the
     * typed text to the presenter unchanged.
     */
    private void showNameDialog(int resId, final Album album) {
        DialogUtil.showInput(activity, album.getAlbumName(), getString(resId), null, new DialogUtil.InputCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm(String content) {
                presenter.renameAlbum(album, content);
                DialogUtil.dismiss();
            }
        });
    }

    private void confirmDeleteAlbum(final Album album) {

        String albumName = album.getAlbumName();
        // The format string receives the album name as its single argument.
        String content = String.format(getString(R.string.album_confirm_delete_album_text), albumName);

        DialogUtil.showConfirm(getActivity(), null, content, new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm() {

                DialogUtil.dismiss();

                // The delete runs synchronously inside the confirm callback. The row is removed
                // only when the result is positive, so a failed delete leaves the list unchanged.
                int result = AlbumDao.deleteAlbumAndSync(activity, album.getAlbumId());

                if (result > 0) {
                    adapter.removeAlbum(album);
                }

            }
        });

    }

    private void initAdapter() {
        adapter = new AlbumAdapter(activity);
        // Starts with an empty list so the adapter's list exists before the presenter delivers any
        // albums.
        adapter.setAlbums(new ArrayList<Album>());
        adapter.setListener(new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onItemClick(int position) {
                onAlbumClick(position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return onAlbumLongClick(position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    private void initPresenter() {
        presenter = new AlbumFragmentPresenter(this,this);
    }

    private void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_album_list);
        loadingView = rootView.findViewById(R.id.progress_loading);
    }

    private void initToolbar() {

        // Looks in the hosting activity's view tree, not the fragment's, so the activity layout
        // must contain R.id.toolbar or this line throws.
        View toolbar = activity.findViewById(R.id.toolbar);
        actionButton = (TextView) toolbar.findViewById(R.id.right);

        // recycle sets the button's label and click handler now that actionButton has been found.
        recycle();

    }

    private void showAddAlbumDialog() {
        DialogUtil.showInput(activity, "", getString(R.string.album_add_album), null, new DialogUtil.InputCallback() {
            @Override
            public void onCancel() {
                DialogUtil.dismiss();
            }

            @Override
            public void onConfirm(String content) {
                presenter.createAlbum(content);
                DialogUtil.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        showAddAlbumDialog();
    }

    public void onAlbumClick(int position) {

        // Ignores positions that are no longer in the list, for example a tap handled after the
        // row was removed.
        if (position >= adapter.getItemCount()) {
            return;
        }

        Album album = adapter.getAlbum(position);

        presenter.onAlbumClick(album);

    }

    /**
     * Builds the dialog with the rename and delete choices. Edit closes it before opening the name
     * dialog, and remove opens the delete confirmation first and then closes it.
     */
    @Override
    public void openAlbumEditor(final Album album){

        CustomDialog2 customDialog = new CustomDialog2.CustomDialogBuilder(getActivity(),R.layout.dialog_operate_album)
                .build();

        final Dialog dialog = customDialog.show();

        View contentView = customDialog.getContentView();

        TextView editView = (TextView) contentView.findViewById(R.id.edit);
        TextView removeView = (TextView) contentView.findViewById(R.id.click_remove);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("event_album_fragment_edit_album");
                dialog.dismiss();
                showNameDialog(R.string.album_edit_album, album);

            }
        });

        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("event_album_fragment_delete_album");
                confirmDeleteAlbum(album);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * setAlbums does not notify, so notifyAlbumRenamed is what redraws the list. If the adapter
     * does not exist yet, the albums are dropped and only the refresh is skipped.
     */
    @Override
    public void showAlbums(ArrayList<Album> albums) {
        if (adapter != null) {
            adapter.setAlbums(albums);
        }
        notifyAlbumRenamed();
    }

    @Override
    public void recycle() {

        // Returns early when initToolbar has not yet found the button.
        if(actionButton==null){
            return;
        }

        actionButton.setText(R.string.action_add);
        actionButton.setOnClickListener(AlbumFragment.this);
    }

    /**
     * Always returns true, so the long press counts as consumed, even for an out-of-range
     * position.
     */
    public boolean onAlbumLongClick(int position) {

        if (position >= adapter.getItemCount()) {
            return true;
        }

        final Album album = adapter.getAlbum(position);

        presenter.editAlbum(album);

        return true;
    }

    @Override
    public String getPageName() {
        return "AlbumFragment";
    }

    @Override
    public void showProgress() {
        // Only shows the loading view. It never touches the list.
        if(loadingView.getVisibility()==View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyAlbumRenamed() {
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshList() {
        // Despite the name, this only hides the loading view. The adapter data is left as it is.
        if(loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isActive() {
        return userVisible;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_album, container, false);

        activity = getActivity();

        findViews();

        initToolbar();

        initPresenter();

        initAdapter();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released only when the fragment is destroyed, not when its view goes
        // away.
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both conditions are needed. Pages kept alive offscreen are resumed without being
        // visible, and onResume is skipped for them.
        if(userVisible && resumed) {
            presenter.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Covers the other order of events: the page becomes visible after it was already resumed.
        if(isVisibleToUser && resumed){
            presenter.onResume();
        }
    }
}
