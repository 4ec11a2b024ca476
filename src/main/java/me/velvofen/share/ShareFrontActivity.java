/*
 * Collects what a share needs and hands it to ShareTask: a draggable grid of photos with per-photo
 * descriptions, an optional tab choice, a music pick, a public flag and a title. onCreate reads
 * the photo list from the launching intent, derives a display list through limitPhotos and then
 * wires the views. Later edits to the photo list (reorder, delete, additions) all end in
 * refreshPhotos, which rebuilds the display list from photos. Two sub-screens report back through
 * onActivityResult: request code 1 for music and 2 for more photos. Descriptions are kept in a map
 * keyed by cloud key, which both the grid adapter and the share receive.
 */
package me.velvofen.share;

import android.app.Dialog;
import com.solsator.sdk.util.ScreenUtils;
import com.solsator.sdk.util.CoordinateValidator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.ImageFiles;
import com.solsator.sdk.imageloader.SquarePhotoImageView;
import com.solsator.sdk.model.Music;
import com.solsator.sdk.model.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.profile.PhotoGridAdapter;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.view.SwitchButton;
import me.velvofen.view.sharefront.DragGridView;
import me.velvofen.view.sharefront.DragGridView.OnDragStateListener;
import me.velvofen.view.sharefront.DragGridView.OnPositionChangeListener;
import me.velvofen.view.sharefront.OnDragViewDestroyListener;
import me.velvofen.view.sharefront.ShareScrollView;

public class ShareFrontActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Maps each tab layout's view id to the value stored in selectedTab and sent with the share;
     * selectTab unboxes the lookup, so it must only be called with one of these three ids.
     */
    private static HashMap<Integer, Integer> tabIndexByViewId = new HashMap<>();
    static {
        tabIndexByViewId.put(R.id.tabOneSelectLayout, 4);
        tabIndexByViewId.put(R.id.tabTwoSelectLayout, 5);
        tabIndexByViewId.put(R.id.tabThreeSelectLayout, 6);
    }
    // view-hierarchy
    private PhotoGridAdapter photoAdapter;
    private TextView musicNameView;
    private TextView tabOneText, tabTwoText, tabThreeText;
    private LinearLayout tabOneLayout, tabTwoLayout, tabThreeLayout;
    private SwitchButton publicSwitch;
    private TextView shareButton;
    private EditText titleInput;
    private RelativeLayout musicLayout;
    ShareScrollView scrollView;
	DragGridView photoGrid;
    EditText descriptionInput;
    private SquarePhotoImageView photoImage;
    private TextView deleteButton, saveButton;
    Dialog photoDialog;
    // data
    private Music music;
    /**
     * Grid content derived from photos by limitPhotos, possibly with an extra "add" tile at the
     * end; photos stays the full list that is shared.
     */
    private ArrayList<Photo> displayPhotos;
    /**
     * Zero means no music chosen; readMusicExtras and the label text both rely on that.
     */
    private int musicId;
    /**
     * Zero means no tab selected; otherwise one of the values in tabIndexByViewId.
     */
    private int selectedTab;
    ArrayList<Photo> photos;
    /**
     * Sent to ShareTask as 1 or 0 and only changed by the switch listener, so it stays 0 until the
     * switch is toggled.
     */
    int isPublic;
    /**
     * Keyed by photo cloud key; putDescription keeps only non-empty texts here.
     */
    private HashMap<String, String> descriptions = new HashMap<String, String>();

    private ArrayList<Photo> getPhotosFromIntent(Intent intent) {
        if(intent == null) {
            intent = getIntent();
        }
        // Falls back to the activity's own launch intent when called with null, as onCreate does.
        return intent.getParcelableArrayListExtra("intent_key_photo");
    }

    /**
     * 1. 超过20张时只放前19张
     * 2. 不足20张时，增加“+”
     */
    private ArrayList<Photo> limitPhotos(ArrayList<Photo> oldList) {

        // Worked counts: 25 photos give the first 19 plus the add tile (20 items); exactly 20 give
        // all 20 and no tile; 5 give 5 plus the tile (6 items).
        ArrayList<Photo> result = new ArrayList<Photo>();

        // 超过20张时只放前19张
        if (oldList.size() > 20) {
            for (int i = 0; i < 19; i++) {
                result.add(oldList.get(i));
            }
        } else {
            result.addAll(oldList);
        }

        // 不足20张时，增加“+”
        if (result == null || result.size() < 20) {
            // The add tile is a bare Photo whose cloud key is the marker "add_photo"; the item
            // click listener compares against the same string to tell it apart from real photos.
            Photo photo = new Photo();
            photo.setCloudKey("add_photo");
            result.add(photo);
        }
        return result;
    }


    private void bindViews() {
        titleInput = (EditText) findViewById(R.id.titleText);
        shareButton = (TextView) findViewById(R.id.shareTextView);
        musicNameView = (TextView) findViewById(R.id.musicTextView);

        tabOneText = (TextView) findViewById(R.id.tabOneText);
        tabTwoText = (TextView) findViewById(R.id.tabTwoText);
        tabThreeText = (TextView) findViewById(R.id.tabThreeText);

        photoGrid = (DragGridView) findViewById(R.id.photoGrid);

        tabOneLayout = (LinearLayout) findViewById(R.id.tabOneSelectLayout);
        tabTwoLayout = (LinearLayout) findViewById(R.id.tabTwoSelectLayout);
        tabThreeLayout = (LinearLayout) findViewById(R.id.tabThreeSelectLayout);
        musicLayout = (RelativeLayout) findViewById(R.id.musicSlectLayout);

        publicSwitch = (SwitchButton) findViewById(R.id.publicSwitch);

        scrollView = (ShareScrollView) findViewById(R.id.shareRootScrollView);
    }

    private void selectTab(int id) {
        // Tapping a new tab selects it and restyles all three; tapping the tab that is already
        // selected falls to the else branch and clears the selection back to 0.
        int touchTab = tabIndexByViewId.get(id);
        if (selectedTab == 0 || touchTab != selectedTab) {
            selectedTab = touchTab;
            switch (id) {
                case R.id.tabOneSelectLayout:
                    setTabSelected(tabOneText, tabOneLayout, R.drawable.music_color_active);
                    setTabUnselected(tabTwoText, tabTwoLayout, R.drawable.music_fav);
                    setTabUnselected(tabThreeText, tabThreeLayout, R.drawable.music_text);
                    break;

                case R.id.tabTwoSelectLayout:
                    setTabUnselected(tabOneText, tabOneLayout, R.drawable.music_color);
                    setTabSelected(tabTwoText, tabTwoLayout, R.drawable.music_fav_active);
                    setTabUnselected(tabThreeText, tabThreeLayout, R.drawable.music_text);
                    break;

                case R.id.tabThreeSelectLayout:
                    setTabUnselected(tabOneText, tabOneLayout, R.drawable.music_color);
                    setTabUnselected(tabTwoText, tabTwoLayout, R.drawable.music_fav);
                    setTabSelected(tabThreeText, tabThreeLayout, R.drawable.music_text_active);
                    break;

                default:
                    break;
            }
        } else {
            // touching the selected tab again clears the selection
            selectedTab = 0;
            setTabUnselected(tabOneText, tabOneLayout, R.drawable.music_color);
            setTabUnselected(tabTwoText, tabTwoLayout, R.drawable.music_fav);
            setTabUnselected(tabThreeText, tabThreeLayout, R.drawable.music_text);
        }
    }

    private void share(Context context) {
        // Passes the full photos list, not the limited display list, so photos past the 19 shown
        // in the grid are shared too.
        ShareTask shareTask = new ShareTask(context, photos);
        shareTask.setTitle(titleInput.getText().toString());
        shareTask.setTab(selectedTab);
        shareTask.setMusicId(musicId);
        shareTask.setPublic(isPublic);
        shareTask.setDescriptions(descriptions);
        shareTask.build().execute();
    }

    private void initPhotoDialog(View layout) {
        // Rebuilt on every showPhotoDialog call, so photoDialog and the dialog view fields below
        // always refer to the latest inflated layout.
        photoDialog = CoordinateValidator.createDialog(this, layout, R.style.Dialog_White);
        photoImage = (SquarePhotoImageView) layout.findViewById(R.id.photoImage);
        descriptionInput = (EditText) layout.findViewById(R.id.descriptionInput);
        deleteButton = (TextView) layout.findViewById(R.id.deleteButton);
        saveButton = (TextView) layout.findViewById(R.id.saveButton);
    }

    private void setTabSelected(TextView tabText, LinearLayout tabSelectLayout, int img) {
        applyTabStyle(tabText, tabSelectLayout, img, R.color.txt_white, R.color.tab_select_background);
    }

    private void applyTabStyle(TextView tabText, LinearLayout tabSelectLayout, int img, int txtColorId, int bgColorId) {
        tabText.setTextColor(getResources().getColor(txtColorId));
        Drawable left = getResources().getDrawable(img);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon would not appear.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        tabText.setCompoundDrawables(left, null, null, null);
        tabSelectLayout.setBackgroundResource(bgColorId);
    }

    private void setListeners() {
        // Only the share button, the three tab layouts and the music layout use this activity as
        // click listener, which is why onClick's default case can treat every other id as a tab.
        shareButton.setOnClickListener(this);
        tabOneLayout.setOnClickListener(this);
        tabTwoLayout.setOnClickListener(this);
        tabThreeLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        // When the scroll view reports the dragged view gone, the grid is told to end its drag;
        // together with the drag-state listener below, this keeps the two views in step.
        scrollView.setOnDestroyDragViewListener(new OnDragViewDestroyListener() {
            @Override
            public void onDragViewDestroy() {
                photoGrid.endDrag();
            }
        });
        setSwitchListener();
        setGridListeners();
    }

    private void setSwitchListener() {
        publicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPublic = isChecked ? 1 : 0;
            }
        });
    }

    private void setGridListeners() {
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the limited list from photos so that the clicked position indexes the
                // same items the grid shows, including the add tile at the end.
                ArrayList<Photo> photos = limitPhotos(ShareFrontActivity.this.photos);
                Photo photo = photos.get(position);
                if (TextUtils.equals(photo.getCloudKey(), "add_photo")) {
                    openPhotoSelect();
                } else {
                    showPhotoDialog(photo);
                }
            }
        });
        photoGrid.setOnIsDragListener(new OnDragStateListener() {
            @Override
            public void onDragStateChanged(boolean isDrag) {
                // Tells the scroll view whether a grid drag is in progress.
                scrollView.setDrag(isDrag);
            }
        });
        photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the click unconsumed, so normal long-click handling
                // continues after the grid is flagged.
                photoGrid.setIsLongClick(true);
                return false;
            }
        });
        photoGrid.setOnChangeListener(new OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int dest, int source) {
                // count is the number of real photos shown; a move that starts on the add tile or
                // beyond it (source >= count), or ends on its slot (dest == count), is ignored.
                int count = photos.size() > 20 ? 19 : photos.size();
                if (source >= count || dest == count) {
                    return;
                }
                // The adjacent swaps carry the item at dest over to source while the items between
                // shift by one. For example, with [a,b,c,d,e], dest=1 and source=4 give
                // [a,c,d,e,b]; dest=4 and source=1 give [a,e,b,c,d].
                if (dest < source) {
                    for (int i = dest; i < source; i++) {
                        Collections.swap(photos, i, i + 1);
                    }
                } else if (dest > source) {
                    for (int i = dest; i > source; i--) {
                        Collections.swap(photos, i, i - 1);
                    }
                }
                refreshPhotos();
            }
        });
    }

    private void openMusicSelect() {
        Intent intent = new Intent();
        intent.setClass(this, SelectMusicActivity.class);
        // Sends the current choice so the music screen can show it; the result comes back under
        // request code 1.
        intent.putExtra("intent_key_musicid", musicId);
        intent.putExtra("intent_key_music", music);
        startActivityForResult(intent, 1);
    }

    final void openPhotoSelect() {
        Intent intent = new Intent(ShareFrontActivity.this, PhotoSelectActivity.class);
        ArrayList<String> cloudKeys = new ArrayList<String>();
        // Sends the cloud keys of every photo already chosen, not only the ones shown, so the
        // selection screen can mark them.
        for (Photo p : photos) {
            cloudKeys.add(p.getCloudKey());
        }
        intent.putStringArrayListExtra("key_selected_cloudkeys", cloudKeys);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                readMusicExtras(data);
            }
        } else if (requestCode == 2) {
            // The photo screen reports success with result code 1 rather than RESULT_OK; the
            // selected photos are appended after the existing ones.
            if (resultCode == 1) {
                ArrayList<Photo> selected = data.getParcelableArrayListExtra("key_selected_photos");
                if (selected != null) {
                    this.photos.addAll(selected);
                    refreshPhotos();
                }
            }
        }
    }

    private void readMusicExtras(Intent data) {
        musicId = data.getIntExtra("intent_key_musicid", 0);
        music = (Music) data.getParcelableExtra("intent_key_music");
        // When the returned id is 0 the label shows the no-music string and the Music extra is not
        // read; otherwise the music name is shown.
        musicNameView.setText(musicId == 0 ? getString(R.string.no_music) : music.getMusicName());
    }

    private void setTabUnselected(TextView tabText, LinearLayout tabSelectLayout, int img) {
        applyTabStyle(tabText, tabSelectLayout, img, R.color.txt_gray, R.color.tab_unselect_background);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.shareTextView:
                share(this);
                break;
            case R.id.musicSlectLayout:
                openMusicSelect();
                break;
            default:
                selectTab(v.getId());
                break;
        }
    }

    private void showPhotoDialog(Photo photo) {
        LayoutInflater mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh dialog layout for each tapped photo, then fills it with that photo's
        // image and description and attaches button handlers bound to that photo.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.dialog_photo, null);
        initPhotoDialog(layout);
        bindPhotoDialog(photo);
        bindDialogButtons(photo);
        photoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Opens the keyboard once the dialog is visible, so the description can be typed
                // at once.
                ScreenUtils.showKeyboard(descriptionInput);
            }
        });
        photoDialog.show();
    }

    private void bindPhotoDialog(Photo photo) {
        ImageFiles.displayPhoto(photo, "large", photoImage);
        String description = descriptions.get(photo.getCloudKey());
        if (!TextUtils.isEmpty(description)) {
            descriptionInput.setText(description);
            try {
                // Places the cursor after the restored text.
                descriptionInput.setSelection(description.length());
            } catch (Exception e) {
            }
        }
    }

    final void putDescription(String cloudkey, String text) {
        // Saving empty text deletes any stored description instead of keeping an empty entry; the
        // adapter then receives the updated map and redraws.
        if (TextUtils.isEmpty(text)) {
            if (descriptions.containsKey(cloudkey)) {
                descriptions.remove(cloudkey);
            }
        } else {
            descriptions.put(cloudkey, text);
        }
        photoAdapter.setDescriptions(descriptions);
        photoAdapter.notifyDataSetChanged();
    }

    private void setupPhotoGrid() {
        photoAdapter = new PhotoGridAdapter(this);

        // The adapter receives displayPhotos itself, and refreshPhotos later refills that same
        // list object before notifying the adapter.
        photoAdapter.setPhotos(displayPhotos);
        photoGrid.setAdapter(photoAdapter);
    }

    private void bindDialogButtons(final Photo photo) {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                // Removes the photo from the full list and rebuilds the grid; if the list had been
                // over 20, a previously hidden photo can now appear.
                photos.remove(photo);
                refreshPhotos();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is saved under this photo's cloud key when Save is pressed;
                // dismissing the dialog any other way discards it.
                String text = descriptionInput.getText().toString();
                putDescription(photo.getCloudKey(), text);
                photoDialog.dismiss();
            }
        });
    }

    final void refreshPhotos() {
        // Clears and refills the list in place instead of assigning a new one, so the list given
        // to the adapter in setupPhotoGrid stays the one being changed.
        displayPhotos.clear();
        displayPhotos.addAll(limitPhotos(photos));
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.share_front);
        getTitleBar().setTitle(getString(R.string.share_front_title), 18);
        // Order matters: photos must be read before the display list is derived, views must be
        // bound before the grid adapter is attached, and listeners must be set last because they
        // use the views and the adapter.
        photos = getPhotosFromIntent(null);
        displayPhotos = limitPhotos(photos);
        bindViews();
        setupPhotoGrid();
        setListeners();
    }
}
