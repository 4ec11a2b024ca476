/*
 * Activity where the user picks photos from an album grid and sees the picked ones in a horizontal
 * strip below it. Album, selection and confirm logic lives in PhotoListPresenter, which drives
 * this screen back through the PhotoSelectCallback methods (count text, selection bar, adding and
 * removing photos, scrolling). The intent's "from" extra, kept as sourceType, chooses between the
 * local and cloud album flows. That choice affects the empty-state tip, whether photo status is
 * hidden, and which album picker and presenter method the title bar uses. onCreate builds the
 * views, presenter and adapters before it feeds in the photos passed with the intent.
 */
package me.velvofen.jigsaw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.app.BaseActivity;
import me.velvofen.jigsaw.adapter.PhotoGridSelectionAdapter;
import me.velvofen.jigsaw.adapter.SelectedPhotoAdapter;
import me.velvofen.jigsaw.callback.PhotoSelectCallback;
import me.velvofen.jigsaw.presenter2.PhotoListPresenter;
import me.velvofen.jigsaw.util.AnimationHelper;
import me.velvofen.util.AlbumSelector;
import me.velvofen.util.UiHelper;
import me.velvofen.view.RecyclerWithHeaderView;

public class SelectPhotoForJigsawActivity extends BaseActivity implements View.OnClickListener, PhotoSelectCallback {

    /**
     * Either "from_local_album", "from_velvofen_album" or null when the intent carries no "from"
     * extra.
     */
    private String sourceType;
    private PhotoGridSelectionAdapter albumAdapter;
    private SelectedPhotoAdapter selectedAdapter;
    private PhotoListPresenter presenter;
    private LinearLayoutManager horizontalLayoutManager;
    private ImageView arrowImage;

    @BindView(R.id.grid_view)
    public RecyclerWithHeaderView mGridView;

    @BindView(R.id.jigsaw_choose_photo)
    public TextView mChoosedPhotoTextView;

    @BindView(R.id.recyler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.rl_jigsaw_choose_photo)
    public View mSelectView;

    @BindView(R.id.title)
    public TextView mTitleTV;

    @BindView(R.id.toolbar)
    public View mToolBar;

    @BindView(R.id.no_pic)
    public View mNoPic;

    @Override
    public String getPageName() {
        return "SelectPhotoForJigsawActivity";
    }

    @OnClick(R.id.button_jigsaw_photo)
    public void makePhoto() {
        presenter.confirm();
    }

    @Override
    public void showSelectedCount(int count) {
        // Fills the count into the format string resource, replacing the whole text on each call.
        mChoosedPhotoTextView.setText(String.format(getString(R.string.at_piccollage_edit_already_add), count));
    }

    @Override
    public void addPhoto(Photo photo) {
        // The grid's selection marks are set here, from the presenter's callback, rather than in
        // the grid's own check listener.
        albumAdapter.selectPhoto(photo);
        selectedAdapter.addPhoto(photo);
    }

    @Override
    public void showToast(String message) {
        UiHelper.showToastMessage(SelectPhotoForJigsawActivity.this, message);
    }

    @Override
    public void setPhotos(ArrayList<Photo> photos) {
        // A null or empty list shows the no-picture view, but the list is still handed to the grid
        // adapter.
        if (photos == null || photos.size() == 0) {
            mNoPic.setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.tv_none_picture);
            // The empty-state tip depends on the source: cloud album text for from_velvofen_album,
            // local text otherwise.
            tv.setText("from_velvofen_album".equals(sourceType) ? R.string.no_photo_picture_tip_cloud : R.string.no_photo_picture_tip_local);
        } else {
            mNoPic.setVisibility(View.GONE);
        }
        albumAdapter.setPhotos(photos);
    }

    @Override
    public void showSelectionBar() {
        mSelectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void scrollToLastPhoto(int count) {
        // A count of 0 has no last position, so nothing is called; otherwise position count - 1
        // is passed.
        if (count > 0)
            horizontalLayoutManager.scrollToPosition(count - 1);
    }

    @Override
    public void removePhoto(Photo photo) {
        albumAdapter.deselectPhoto(photo);
    }

    @Override
    public void setSelectedPhotos(ArrayList<Photo> photos) {
        // Guards against either adapter not having been created yet.
        if (albumAdapter != null) {
            albumAdapter.setSelectedPhotos(photos);
        }
        if (selectedAdapter != null) {
            selectedAdapter.setPhotos(photos);
        }
    }

    @Override
    public void hideSelectionBar() {
        mSelectView.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the zoom-out transition replaces the default exit animation.
        overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 that came back OK are used; a null or empty
        // "data_photos" list leaves the presenter unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("data_photos");
            if (photos != null && !photos.isEmpty()) {
                presenter.setPhotos(photos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's left button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.rl_photo_select_title)
    public void onClickTitle() {
        // A null source becomes an empty string so the switch cannot fail, and it then falls to
        // the default case with no picker shown.
        switch (sourceType == null ? "" : sourceType) {
            case "from_local_album":
                // The local source opens the picker with group 1, the cloud source with group 0.
                showAlbumPicker(mToolBar, 1);
                break;
            case "from_velvofen_album":
                showAlbumPicker(mToolBar, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo_for_jigsaw);
        bindViews();
        initToolbar();
        // The presenter is created before the adapters because the grid listener and initMode both
        // call into it.
        initPresenter();
        // Also sets sourceType, so it must run before initSource, which passes that value to the
        // presenter.
        initAlbumAdapter();
        initRecyclerView();
        initMode();
        initSource();
        // Runs last, after both adapters exist and the presenter has its mode and source.
        loadIntentPhotos(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the grid's selection state and then lets the presenter release its resources.
        albumAdapter.clearSelection();
        presenter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finish so the custom exit transition is used, and returning
        // true consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadIntentPhotos(Intent intent) {
        ArrayList<Photo> intentPhotos = intent.getParcelableArrayListExtra("data_photos");
        if (intentPhotos != null) {
            for (Photo photo : intentPhotos) {
                // Each photo goes through the presenter one at a time, the same path as a manual
                // pick.
                presenter.addPhoto(photo);
            }
        }
    }

    private void showAlbumPicker(View toolbar, int albumGroup) {
        final AlbumSelector albumSelector = new AlbumSelector(this);
        albumSelector.setListener(new AlbumSelector.AlbumSelectListener() {
            @Override
            public void onPopupDismissed() {
                rotateArrow(true);
            }

            @Override
            public void onAlbumSelected(String albumName) {
                mTitleTV.setText(albumName);
                // sourceType is non-null here, because onClickTitle opens the picker only for the
                // two known sources.
                switch (sourceType) {
                    case "from_velvofen_album":
                        presenter.onAlbumSelected(albumSelector.getSelectedAlbumId());
                        break;
                    case "from_local_album":
                        presenter.onLocalAlbumSelected(albumName);
                        break;
                    default:
                        break;
                }
            }
        });
        albumSelector.showAlbumList(toolbar, albumGroup, false);
        // Turns the arrow from 0 to 180 degrees as the list opens; dismissing the popup turns it
        // back.
        rotateArrow(false);
    }

    private void rotateArrow(boolean expand) {
        float fromDegrees;
        float toDegrees;
        if (expand) {
            fromDegrees = 180;
            toDegrees = 0;
        } else {
            fromDegrees = 0;
            toDegrees = 180;
        }

        Animation animation = AnimationHelper.createRotateAnimation(fromDegrees, toDegrees, 0.5f,
                0.5f, 100, 0, null, true);
        arrowImage.startAnimation(animation);
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    private void initToolbar() {
        TextView leftTV = (TextView) mToolBar.findViewById(R.id.left);
        leftTV.setText(R.string.cancel);
        mToolBar.findViewById(R.id.left).setOnClickListener(this);
        mTitleTV.setText(R.string.photos_not_uploaded);
        // Stored for rotateArrow, so the toolbar must be set up before any album picker opens.
        arrowImage = (ImageView) mToolBar.findViewById(R.id.iv_photo_select_arrow);
    }

    private void initMode() {
        // Uses mode 1 when the intent has no "mode" extra.
        presenter.setMode(getIntent().getIntExtra("mode", 1));
    }

    private void initSource() {
        presenter.setFrom(sourceType);
    }

    private void initRecyclerView() {
        selectedAdapter = new SelectedPhotoAdapter(this);
        selectedAdapter.setOnPhotoClickListener(new SelectedPhotoAdapter.OnSelectedPhotoClickListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                // Removes the same position from the strip and from the presenter, so both lists
                // must stay in the same order.
                selectedAdapter.removePhoto(position);
                presenter.removePhoto(position);
            }
        });
        horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(horizontalLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Assumes the RecyclerView still has its default item animator; every animation kind is
        // set to 300 ms.
        mRecyclerView.getItemAnimator().setAddDuration(300L);
        mRecyclerView.getItemAnimator().setRemoveDuration(300L);
        mRecyclerView.getItemAnimator().setMoveDuration(300L);
        mRecyclerView.getItemAnimator().setChangeDuration(300L);
        mRecyclerView.setAdapter(selectedAdapter);
    }

    private void initAlbumAdapter() {
        sourceType = getIntent().getStringExtra("from");
        albumAdapter = new PhotoGridSelectionAdapter(this, mGridView.getRecyclerView());
        // Hides the photo status only for the local album source.
        albumAdapter.setHidePhotoStatus(TextUtils.equals(sourceType, "from_local_album"));
        albumAdapter.resetSelection();
        albumAdapter.setSelectListener(new PhotosAdapter.OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, boolean checked) {
                // Passes the tapped photo to the presenter and returns false to the adapter; any
                // selection mark comes later through addPhoto or removePhoto.
                presenter.onPhotoPicked(albumAdapter.getPhoto(position));
                return false;
            }
        });
        albumAdapter.getSourceType();
    }

    private void initPresenter() {
        presenter = new PhotoListPresenter(this, this);
    }
}
