/*
 * Drives a drag-sortable list for drafting a photo story: a title row, then the content rows, plus
 * empty placeholder rows that offer add actions. The caller's content list (items) is the real
 * draft, and displayItems is rebuilt from it by setItems on every change, with placeholders placed
 * according to mode and selectedData. Clicks set mode and selectedData, then rebuild, redraw and
 * scroll, and edits come back through applyEdit, insertItem or insertItems. Each of these ends in
 * resetSelection, which returns to mode 0. Drag, remove and select callbacks from DragSortListView
 * receive display positions, which are mapped back to items.
 */
package me.velvofen.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.ShareContent;
import com.solsator.sdk.model.ShareContentData;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;
import java.util.Collections;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.view.dslv.DragSortListView;
import me.velvofen.widget.view.ViewFinder;

/**
 * Form PhotoStory draft adapter.
 *
 */
public class MakePhotoStoryAdapter extends BaseAdapter implements DragSortListView.DropListener, DragSortListView.RemoveListener, DragSortListView.SelectListener {
    private LayoutInflater inflater;

    // 0: normal
    // 1: add at top
    // 2: add at bottom
    // 3: add before selected
    // 4: add after selected
    // 5: edit
    private int mode = 0;
    /**
     * Currently chosen row; read by setItems to place a placeholder, and by insertItem,
     * insertItems and applyEdit as the anchor or target of an edit.
     */
    private ShareContentData selectedData = new ShareContentData();

    // position to insert new Item. position = -1 if doesn't care
    private int insertPosition = -1;

    private Context context;

    /**
     * Thumbnail width in pixels for 120dp, used in loadThumbnail to scale each thumbnail's height.
     */
    private int thumbnailWidth;

    private AddListener addListener;
    private TextEditListener textEditListener;

    private String title;
    /**
     * The draft content rows, in story order; the only list that drop, remove and the insert
     * methods change.
     */
    private ArrayList<ShareContentData> items;
    /**
     * What the list shows: index 0 is the title row, followed by items, with empty
     * ShareContentData placeholder rows added by setItems; rebuilt, never edited in place.
     */
    private ArrayList<ShareContentData> displayItems;

    private ContentClickListener contentClickListener;

    /**
     * Keeps the context because scrollToInsertPosition scrolls through it when it is a
     * MakePhotoStoryActivity.
     */
    public MakePhotoStoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        thumbnailWidth = CoordinateValidator.dpToPx(context, 120);
    }

    /**
     * add button.
     */
    public interface AddListener {
        void onClick();
    }

    public interface TextEditListener {
        void onClick(int mode, String text);
    }

    /**
     * click listener
     */
    public interface ContentClickListener {
        void onClick(ShareContent shareContent);
    }

    /**
     * create add click listener.
     */
    private View.OnClickListener createImageListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onClick();
                }
            }
        };
    }

    /**
     * Builds the handler for add buttons: it stores the requested insert mode and anchor row,
     * rebuilds the display so a placeholder appears there, and scrolls to it. The mode must be set
     * before setItems, since setItems reads it.
     */
    private View.OnClickListener createAddListener(final int mode, final ShareContentData item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("event_make_photo_stories_add");
                MakePhotoStoryAdapter.this.setMode(mode);
                MakePhotoStoryAdapter.this.setSelectedData(item);
                MakePhotoStoryAdapter.this.setItems(items);
                MakePhotoStoryAdapter.this.notifyDataSetChanged();
                MakePhotoStoryAdapter.this.scrollToInsertPosition();
            }
        };
    }

    private View.OnClickListener createTextListener(final int type, final String defaultText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textEditListener != null) {
                    textEditListener.onClick(type, defaultText);
                }
            }
        };
    }

    private View.OnClickListener createContentListener(final ShareContent shareContent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onClick(shareContent);
                }
            }
        };
    }

    public String getTitle() {
        return title;
    }

    public void setMode(int flag) {
        mode = flag;
    }

    /**
     * Applies the result of a text editor, where type matches the values passed to
     * createTextListener: 1 sets the title, 2 inserts a new text row, 3 edits a text row's body, 4
     * edits a row's description. Any other type is ignored.
     */
    public void applyEdit(int type, String text) {
        ShareContent content;
        switch (type) {
            // new text
            case 2:
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // A text row keeps its body in the cloud key field, which bindContentRow and
                // bindEditRow read back through getCloudKey.
                content = new ShareContent();
                content.setType("txt");
                content.setCloudKey(text);
                ShareContentData item = new ShareContentData();
                item.setShareContent(content);
                insertItem(item);
                return;

            // edit text
            // NO *BREAK* here
            case 3:
                // When the selection is a text row, resetSelection clears selectedData, so the
                // fall-through into case 4 then skips its block. For any other selection, the text
                // lands in the description instead.
                if (selectedData != null && selectedData.isTxt()) {
                    content = selectedData.getShareContent();
                    content.setCloudKey(text);
                    resetSelection();
                }

                // description
            case 4:
                if (selectedData != null) {
                    content = selectedData.getShareContent();
                    content.setText(text);
                    resetSelection();
                }
                return;

            // title
            case 1:
                title = text;
                notifyDataSetChanged();
                return;
        }
    }

    public void setSelectedData(ShareContentData content) {
        selectedData = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Rebuilds displayItems from items for the current mode; a null list is replaced by an empty
     * one. Example with items [A, B] in mode 0: [title, add, A, B, add].
     */
    public void setItems(ArrayList<ShareContentData> items) {
        if (items == null) {
            items = new ArrayList<ShareContentData>();
        }

        ArrayList<ShareContentData> displayItems = new ArrayList<ShareContentData>();

        // Title row
        ShareContent content = new ShareContent();
        content.setType("title");
        ShareContentData contentData = new ShareContentData();
        contentData.setShareContent(content);
        displayItems.add(contentData);

        displayItems.addAll(items);

        switch (mode) {
            case 0:
                // top text button
                displayItems.add(1, new ShareContentData());

                // bottom text button
                contentData = new ShareContentData();
                displayItems.add(contentData);
                break;

            case 1:
                // top text button
                displayItems.add(1, new ShareContentData());
                break;

            case 2:
                // bottom text button
                contentData = new ShareContentData();
                displayItems.add(contentData);
                break;

            // The anchor index is looked up in the previous displayItems, so the new placeholder's
            // index is relative to the earlier layout. Example from edit mode [title, A, B] with B
            // selected: B was at 2, so the placeholder goes in at 3, giving [title, A, B, add].
            case 4:
                // position comes from the rows shown before this rebuild
                if (selectedData != null && this.displayItems != null && this.displayItems.contains(selectedData)) {
                    // The new index is kept in insertPosition so scrollToInsertPosition can bring
                    // the placeholder into view.
                    int position = this.displayItems.indexOf(selectedData) + 1;
                    contentData = new ShareContentData();
                    displayItems.add(position, contentData);
                    insertPosition = position;
                }
                break;

            case 3:
                if (selectedData != null && this.displayItems != null && this.displayItems.contains(selectedData)) {
                    int position = this.displayItems.indexOf(selectedData);
                    contentData = new ShareContentData();
                    displayItems.add(position, contentData);
                    insertPosition = position;
                }
                break;

            // Edit mode adds no placeholder; it only records the selected row's earlier index for
            // scrolling, and getView draws that row as the edit row.
            case 5:
                if (selectedData != null && this.displayItems != null && this.displayItems.contains(selectedData)) {
                    int position = this.displayItems.indexOf(selectedData);
                    insertPosition = position;
                }
                break;

            // Reached only for mode values outside 0 to 5. Modes 0, 1 and 2 leave insertPosition
            // unchanged.
            default:
                insertPosition = -1;
        }

        // Both fields are assigned last, because the cases above still need the previous
        // displayItems.
        this.items = items;
        this.displayItems = displayItems;
    }

    public void setOnAddListener(AddListener listener) {
        addListener = listener;
    }

    public void setOnEditListener(TextEditListener listener) {
        textEditListener = listener;
    }

    public void setOnContentClickListener(ContentClickListener listener) {
        contentClickListener = listener;
    }

    /**
     * when drop action happen.
     */
    @Override
    public void drop(int from, int to) {
        synchronized (this) {
            if (from == to) {
                return;
            }

            ShareContentData fromData = displayItems.get(from);
            ShareContentData toData = displayItems.get(to);
            // Only content rows can be moved
            if (!items.contains(fromData)) {
                return;
            }

            int fromIndex = items.indexOf(fromData);
            int toIndex;
            // Dropping onto the title or a placeholder moves the row to the end of items when
            // dragging down, or to the start when dragging up.
            if (!items.contains(toData)) {
                if (from < to) {
                    toIndex = items.size() - 1;
                } else {
                    toIndex = 0;
                }
            } else {
                toIndex = items.indexOf(toData);
            }

            if (fromIndex < toIndex) {
                for (int i = fromIndex; i < toIndex; i++) {
                    Collections.swap(items, i, i + 1);
                }

            } else if (fromIndex > toIndex) {
                for (int i = fromIndex; i > toIndex; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }

            // end a sorting clear selection.
            resetSelection();
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * when remove happen.
     *
     * @param which index
     */
    @Override
    public void remove(int which) {
        Analytics.onEvent("event_make_photo_stories_delete");
        ShareContentData fromData = displayItems.get(which);
        if (fromData == null || !items.contains(fromData)) {
            resetSelection();
            return;
        }

        items.remove(fromData);
        resetSelection();
    }

    /**
     * Inserts one row according to the current mode, relative to selectedData's index in items: at
     * the start (1), at the end (2), before it (3) or after it (4). In mode 0, mode 5 or any other
     * mode the row is not added, and the selection is only reset.
     */
    public void insertItem(ShareContentData item) {
        int index = -1;
        if (selectedData != null && items.contains(selectedData)) {
            index = items.indexOf(selectedData);
        }

        switch (mode) {
            case 0:
                break;

            case 1:
                items.add(0, item);
                break;

            case 2:
                items.add(item);
                break;

            case 3:
                items.add(index, item);
                break;

            case 4:
                items.add(index + 1, item);
                break;
            default:
                break;
        }

        resetSelection();
    }

    /**
     * Same placement as insertItem for a list of rows, except that modes 0, 2 and 5 all append to
     * the end.
     */
    public void insertItems(ArrayList<ShareContentData> newItems) {
        int index = -1;
        if (selectedData != null && items.contains(selectedData)) {
            index = items.indexOf(selectedData);
        }

        switch (mode) {
            case 1:
                items.addAll(0, newItems);
                break;

            case 3:
                items.addAll(index, newItems);
                break;

            case 4:
                items.addAll(index + 1, newItems);
                break;

            default:
                items.addAll(newItems);
                break;
        }

        resetSelection();
    }

    /**
     * Returns to the normal layout: mode 0, no selection, rebuild, redraw. The mode is set before
     * setItems because setItems reads it.
     */
    public void resetSelection() {
        setMode(0);
        setSelectedData(null);
        setItems(items);
        notifyDataSetChanged();
    }

    /**
     * when select item.
     *
     * @param which index
     */
    @Override
    public void select(int which) {
        ShareContentData fromData = displayItems.get(which);
        if (fromData == null || !items.contains(fromData)) {
            resetSelection();
            return;
        }

        startEditing(fromData);
    }

    /**
     * Enters edit mode for one row: setItems records its earlier index in insertPosition, and
     * scrollToInsertPosition scrolls there.
     */
    public void startEditing(ShareContentData data) {
        setMode(5);
        setSelectedData(data);
        setItems(items);
        notifyDataSetChanged();
        scrollToInsertPosition();
    }

    /**
     * call list to scroll to insert position
     */
    private void scrollToInsertPosition() {
        // Scrolling only happens when the context is a MakePhotoStoryActivity. insertPosition is
        // reset to -1 after use, so a later call will not scroll again.
        if (!(context instanceof MakePhotoStoryActivity)) {
            return;
        }

        MakePhotoStoryActivity activity = (MakePhotoStoryActivity) context;
        if (insertPosition >= 0) {
            activity.scrollToPosition(insertPosition);
            insertPosition = -1;
        }
    }

    @Override
    public int getCount() {
        return null == displayItems ? 0 : displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null == displayItems ? null : displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Chooses one of four row layouts: placeholder (no content or empty type), title, edit row
     * (the selected row in mode 5), or plain content. Reused views hide every section first, so
     * nothing from a previous row stays visible.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_make_photo_story, parent, false);
        }

        FrameLayout layoutTitle = (FrameLayout) ViewFinder.findView(convertView, R.id.layout_title);
        TextView buttonAdd = (TextView) ViewFinder.findView(convertView, R.id.button_add);
        RelativeLayout layoutImage = (RelativeLayout) ViewFinder.findView(convertView, R.id.layout_image);
        FrameLayout layoutText = (FrameLayout) ViewFinder.findView(convertView, R.id.layout_text);
        LinearLayout layoutAdd = (LinearLayout) ViewFinder.findView(convertView, R.id.layout_add);
        LinearLayout layoutEdit = (LinearLayout) ViewFinder.findView(convertView, R.id.layout_edit);

        layoutTitle.setVisibility(View.GONE);
        buttonAdd.setVisibility(View.GONE);
        layoutImage.setVisibility(View.GONE);
        layoutText.setVisibility(View.GONE);
        layoutAdd.setVisibility(View.GONE);
        layoutEdit.setVisibility(View.GONE);

        ShareContentData shareContentData = displayItems.get(position);
        ShareContent content = shareContentData.getShareContent();
        if (content == null || TextUtils.isEmpty(content.getType())) {
            bindAddRow(position, convertView, buttonAdd, layoutAdd, shareContentData);
        } else if ("title".equals(content.getType())) {
            bindTitle(convertView, layoutTitle);
        } else {
            if (selectedData != null && selectedData.equals(shareContentData)
                    && 5 == mode) {
                bindEditRow(convertView, layoutEdit, shareContentData, content);
            } else {
                bindContentRow(content, shareContentData.getPhoto(), convertView, layoutImage, layoutText);
            }
        }

        return convertView;
    }

    /**
     * In mode 0 a placeholder shows a plain add button: position 1 is the top placeholder and asks
     * for mode 1, any other position asks for mode 2. Otherwise it shows add-text and add-image
     * choices, which fade and grow from 20% to full size over 500 ms.
     */
    private void bindAddRow(int position, View view, TextView buttonAdd, LinearLayout layoutAdd, ShareContentData shareContentData) {
        // normal
        if (0 == mode) {
            buttonAdd.setVisibility(View.VISIBLE);
            int newMode = (1 == position) ? 1 : 2;

            ShareContentData selectedItem = (0 == position) ? null : shareContentData;
            buttonAdd.setOnClickListener(createAddListener(newMode, selectedItem));
            return;
        }

        // adding to position
        // add Text by direction buttons
        ViewCompat.setAlpha(layoutAdd, 0.0f);
        layoutAdd.setVisibility(View.VISIBLE);
        ViewCompat.setScaleX(layoutAdd, 0.2f);
        ViewCompat.setScaleY(layoutAdd, 0.2f);
        ViewCompat.animate(layoutAdd).alpha(1.0f).scaleY(1.0f).scaleX(1.0f).setDuration(500L);

        View buttonAddText = ViewFinder.findView(view, R.id.add_text);
        // Type 2 with an empty default tells applyEdit to insert a new text row at the chosen
        // place.
        buttonAddText.setOnClickListener(createTextListener(2, ""));
        View imageButtonAddImage = ViewFinder.findView(view, R.id.add_image);
        imageButtonAddImage.setOnClickListener(createImageListener());
    }

    /**
     * Shows the title, or a grey placeholder string when the title is empty. Tapping it opens the
     * editor with type 1 and the current title.
     */
    private void bindTitle(View view, FrameLayout layoutTitle) {
        layoutTitle.setVisibility(View.VISIBLE);
        TextView buttonTitle = (TextView) ViewFinder.findView(view, R.id.main_title);
        if (TextUtils.isEmpty(title)) {
            buttonTitle.setText(R.string.at_photostory_edit_header_placeholder);
            buttonTitle.setTextColor(Color.parseColor("#808080"));
        } else {
            buttonTitle.setText(title);
            buttonTitle.setTextColor(Color.parseColor("#9B9B9B"));
        }

        buttonTitle.setOnClickListener(createTextListener(1, title));
    }

    private void bindEditRow(View view, LinearLayout layoutEdit, ShareContentData shareContentData, ShareContent content) {
        // edit mode
        ViewCompat.setAlpha(layoutEdit, 0.0f);
        ViewCompat.setScaleX(layoutEdit, 0.2f);
        ViewCompat.setScaleY(layoutEdit, 0.2f);
        layoutEdit.setVisibility(View.VISIBLE);
        ViewCompat.animate(layoutEdit).alpha(1.0f).scaleY(1.0f).scaleX(1.0f).setDuration(500L);

        View buttonAddTop = ViewFinder.findView(view, R.id.button_add_top);
        // Mode 3 puts the placeholder before this row and mode 4 puts it after.
        buttonAddTop.setOnClickListener(createAddListener(3, shareContentData));
        View buttonAddBottom = ViewFinder.findView(view, R.id.button_add_bottom);
        buttonAddBottom.setOnClickListener(createAddListener(4, shareContentData));
        View buttonEdit = ViewFinder.findView(view, R.id.edit_text);
        // For image rows the editor changes the description (type 4, starting from getText); for
        // other rows it changes the body (type 3, starting from getCloudKey), matching the cases
        // in applyEdit.
        int type = (shareContentData.isImage()) ? 4 : 3;
        String defaultText = (shareContentData.isImage()) ? content.getText() : content.getCloudKey();
        buttonEdit.setOnClickListener(createTextListener(type, defaultText));
        View buttonEditImage = ViewFinder.findView(view, R.id.edit_view);
        if ("txt".equals(content.getType())) {
            buttonEditImage.setVisibility(View.GONE);
        } else {
            buttonEditImage.setVisibility(View.VISIBLE);
        }
        buttonEditImage.setOnClickListener(createContentListener(content));

        if (shareContentData.isImage()) {
            SimpleDraweeView imageEdit = (SimpleDraweeView) ViewFinder.findView(view, R.id.note_edit_image);
            imageEdit.setVisibility(View.VISIBLE);
            loadThumbnail(shareContentData.getPhoto(), imageEdit);
            ViewFinder.findView(view, R.id.note_edit).setAlpha(0.9f);
        } else {
            ViewFinder.findView(view, R.id.note_edit_image).setVisibility(View.GONE);
            ViewFinder.findView(view, R.id.note_edit).setAlpha(1.0f);
        }
    }

    private void bindContentRow(ShareContent content, Photo photo,
                                View view, RelativeLayout layoutImage, FrameLayout layoutText) {
        // Only "img" rows get the image layout; any other type is drawn as text from the cloud
        // key. The video and raw icons are hidden on each bind, because a reused view may still
        // show them.
        if ("img".equals(content.getType())) {
            // image
            layoutText.setAlpha(0.5f);
            layoutImage.setVisibility(View.VISIBLE);
            layoutText.animate().alpha(1).setDuration(300);
            SimpleDraweeView imageView = (SimpleDraweeView) ViewFinder.findView(view, R.id.image);
            TextView commentView = (TextView) ViewFinder.findView(view, R.id.comment);
            View videoIcon = ViewFinder.findView(view, R.id.video_icon);
            View rawIcon = ViewFinder.findView(view, R.id.raw_icon);
            videoIcon.setVisibility(View.GONE);
            rawIcon.setVisibility(View.GONE);

            if (photo != null) {
                loadThumbnail(photo, imageView);
                if (Photo.isVideo(photo)) {
                    videoIcon.setVisibility(View.VISIBLE);
                }

                if (Photo.isRaw(photo)) {
                    rawIcon.setVisibility(View.VISIBLE);
                }
            }

            String comment = content.getText();

            if (!TextUtils.isEmpty(comment)) {
                commentView.setVisibility(View.VISIBLE);
                commentView.setText(comment);
            } else {
                commentView.setVisibility(View.GONE);
            }

            return;
        } else {
            // txt
            TextView textView = (TextView) ViewFinder.findView(view, R.id.text);
            layoutText.setAlpha(0.2f);
            layoutText.setVisibility(View.VISIBLE);
            layoutText.animate().alpha(1).setDuration(300);
            textView.setText(content.getCloudKey());
        }
    }

    /**
     * Loads the small thumbnail and, once the final image is set, sets its height so the fixed
     * width keeps the image's aspect ratio. Example: a 360 px width and a 4000x3000 image give 360
     * * 1.0 / 4000 * 3000 = 270 px. The multiplication by 1. forces floating-point math, because
     * integer 360 / 4000 would be 0. Zero or negative sizes are skipped to avoid dividing by zero.
     */
    private void loadThumbnail(Photo photo, final SimpleDraweeView thumbnail) {
        ImageCacheHelper.showPhotoWithListener(photo, "small", thumbnail, new BaseControllerListener() {
            // scale the thumbnail height to keep the image's aspect ratio
            public void resizeThumbnail(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo == null) {
                    return;
                }

                int width = imageInfo.getWidth();
                int height = imageInfo.getHeight();
                if (width <= 0 || height <= 0) {
                    return;
                }

                int newHeight = (int) (thumbnailWidth * 1. / width * height);
                // The thumbnail's layout params are cast to RelativeLayout.LayoutParams, so every
                // view passed here needs a RelativeLayout parent.
                RelativeLayout.LayoutParams compatParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
                compatParams.height = newHeight;
                thumbnail.setLayoutParams(compatParams);
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                resizeThumbnail(id, (ImageInfo) imageInfo, animatable);
            }
        });
    }
}
