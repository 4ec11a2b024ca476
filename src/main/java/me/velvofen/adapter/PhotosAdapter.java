/*
 * Shows a grid of photos grouped into day sections, with a full-width header row before each
 * group, and tracks which photos are selected in edit mode. buildSections turns a day-ordered
 * photo list into Section objects, and setData places each header at its adapter row. Adapter
 * positions therefore count headers, while the selection maps are keyed by photo index;
 * toPhotoIndex and toAdapterPosition convert between the two. Clicks, long presses and drag ranges
 * go through onItemClick, onLongPress, toggleSelection and updateSelectionRange, which change the
 * maps and then redraw through refreshItem or notifyDataSetChanged. Optional listeners can veto a
 * change first or hear about it afterward.
 */
package me.velvofen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.Calendar;

import me.velvofen.R;
import me.velvofen.album.AlbumActivity;
import me.velvofen.album.PhotosManager;
import me.velvofen.album.TabsActivity;
import me.velvofen.roll.CameraRollActivity;
import me.velvofen.sdcard.adapter.PhotoAdapter;
import me.velvofen.view.PhotosRecyclerView;

public class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Photos in display order without headers; an index into this list is a photo index.
     */
    protected ArrayList<Photo> photos;
    /**
     * Keyed by photo index, not adapter row; toggles store false values instead of deleting keys,
     * so readers must check the value.
     */
    protected SparseBooleanArray selectedPositions;
    /**
     * Keyed by a section's firstPosition and caching whether every photo of that section is
     * selected; bindHeaderHolder draws the header check from it.
     */
    protected SparseBooleanArray sectionSelected;

    //project type
    private boolean editMode;
    /**
     * Gates both the header select icons and long-press selection, which onLongPress checks.
     */
    private boolean headerSelectable;
    private boolean favoriteVisible;
    private boolean hidePhotoStatus;
    /**
     * Set when a long press turned edit mode on; toggleSelection then leaves edit mode once
     * nothing is selected.
     */
    private boolean selectingFromLongPress;

    //project config
    protected PhotosRecyclerView recyclerView;
    protected Context context;

    /**
     * Keyed by each header's adapter row (sectionedPosition), so a non-null lookup is how
     * isSectionHeader recognises a header row.
     */
    private SparseArray<Section> sections;
    /**
     * Asked before a photo's selection changes; a true return cancels the change.
     */
    private OnItemCheckListener preSelectListener;
    private OnItemCheckListener selectListener;
    /**
     * Notified after a header click has been handled, with its return value ignored.
     */
    private OnHeaderClickListener itemClickListener;
    private OnHeaderClickListener headerClickListener;
    private OnEditModeListener editModeListener;
    private OnSelectionModeListener selectionModeListener;
    private OnPhotoClickListener photoClickListener;
    private OnActionListener actionListener;

    private PhotosManager selectionHelper;

    public PhotosAdapter(Context context, PhotosRecyclerView recyclerView) {
        this.sections = new SparseArray<>();
        this.editMode = false;
        this.headerSelectable = true;
        this.favoriteVisible = true;
        this.hidePhotoStatus = false;
        this.selectingFromLongPress = false;

        this.selectedPositions = new SparseBooleanArray();
        this.sectionSelected = new SparseBooleanArray();
        this.context = context;
        this.selectionHelper = new PhotosManager();
        this.recyclerView = recyclerView;

        // The cast requires the recycler view to already have a GridLayoutManager when the adapter
        // is built.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Headers span layoutManager.getSpanCount() columns so each group starts on a new row.
        // Photos take one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (isSectionHeader(position)) ? layoutManager.getSpanCount() : 1;
            }
        });

        // The adapter attaches itself, so callers need no separate setAdapter call.
        recyclerView.setAdapter(this);
    }

    /**
     * Counts images and videos separately; a photo matching both checks adds to both. With 3
     * images and 2 videos the combined string gets (3, 2); with no videos the image-only string is
     * used, including for an empty list, where it shows 0.
     */
    public static String getSelectedText(Context context, ArrayList<Photo> photos) {
        String text;
        int image = 0;
        int video = 0;
        for (Photo photo : photos) {
            if (Photo.isImage(photo)) {
                image++;
            }
            if (Photo.isVideo(photo)) {
                video++;
            }
        }
        if (video > 0 && image > 0) {
            text = context.getString(R.string.photos_selected_both, image, video);
        } else if (video > 0) {
            text = context.getString(R.string.photos_selected_video_only, video);
        } else {
            text = context.getString(R.string.photos_selected_image_only, image);
        }
        return text;
    }

    /**
     * Returns true when ViewCompat.getScaleX(view) is not 1.0f. refreshItem uses this to animate only when the
     * current state differs from the wanted one.
     */
    private boolean isScaled(View view) {
        return ViewCompat.getScaleX(view) != 1.0f ||
                ViewCompat.getScaleX(view) != 1.0f;
    }

    /**
     * Starts a new section wherever the day string changes from the previous photo, so photos must
     * be ordered by day or one day splits into several sections. The weekday name is taken from
     * the weekday array at DAY_OF_WEEK - 1, so Sunday (1) reads index 0.
     */
    public static ArrayList<Object> buildSections(ArrayList<Photo> photos) {
        ArrayList<Section> sections = new ArrayList<>();
        int totalSize = photos.size();
        String[] localizedDaysOfWeek = SolsatorSdk.appContext.getResources().getStringArray(R.array.weekday);
        Calendar calendar = Calendar.getInstance();
        // The first photo needs a non-null day. lastDay starts as null and TextUtils.equals treats
        // two nulls as equal, so no section would start at 0.
        String lastDay = null;
        for (int i = 0; i < totalSize; i++) {
            Photo photo = photos.get(i);
            String day = photo.getDay();
            if (!TextUtils.equals(day, lastDay)) {
                lastDay = day;
                // The 1000L factor turns the seconds value into milliseconds using long
                // arithmetic.
                calendar.setTimeInMillis(photo.getDate() * 1000L);
                sections.add(new Section(i, day, localizedDaysOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1]));
            }
        }
        int sectionSize = sections.size();
        if (sectionSize > 1) {
            // Each section ends where the next begins: sections starting at photos 0, 4 and 9 get
            // end positions 4 and 9.
            for (int i = 0; i < sectionSize - 1; i++) {
                sections.get(i).setNextSectionPosition(sections.get(i + 1).getFirstPosition());
            }
        }
        if (sectionSize > 0) {
            // the last section ends after the last photo
            sections.get(sectionSize - 1).setNextSectionPosition(totalSize);
        }
        // Returned as a list of Objects, with the photos at index 0 and the sections at index 1;
        // setPhotos casts by that order.
        ArrayList<Object> result = new ArrayList<>();
        result.add(photos);
        result.add(sections);
        return result;
    }

    /**
     * The immediate versions are used when binding a recycled row so it shows its state at once;
     * the animated ones are used by refreshItem for rows already on screen.
     */
    private void shrinkView(View view) {
        ViewCompat.setScaleX(view, 0.7f);
        ViewCompat.setScaleY(view, 0.7f);
    }

    private void animateShrink(View view) {
        ViewCompat.animate(view).scaleX(0.7f).scaleY(0.7f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200).start();
    }

    private void resetView(View view) {
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setScaleY(view, 1f);
    }

    private void animateReset(View view) {
        ViewCompat.animate(view).scaleX(1f).scaleY(1f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200).start();
    }

    // 0: album screens, 1: camera roll, -1: any other screen
    public int getSourceType() {
        // Compares exact classes, so a subclass of any of these activities yields -1.
        Class clazz = context.getClass();
        if (clazz.equals(TabsActivity.class)) {
            return 0;
        } else if (clazz.equals(CameraRollActivity.class)) {
            return 1;
        } else if (clazz.equals(AlbumActivity.class)) {
            return 0;
        }
        return -1;
    }

    /**
     * Recomputes whether the photo's section is fully selected and redraws the header row only
     * when that flag changed, avoiding a header rebind on every photo toggle.
     */
    private void refreshSectionSelection(int position) {
        Section section = getSectionAt(position);
        if (section == null) return;

        boolean oldValue = sectionSelected.get(section.firstPosition);
        boolean newValue = updateSectionSelected(section);
        if (oldValue == newValue) return;
        sectionSelected.put(section.firstPosition, newValue);
        notifyItemChanged(section.sectionedPosition);
    }

    @Override
    public int getItemCount() {
        // One row per photo plus one per header; 0 until setData has supplied data.
        return (photos == null || sections == null) ? 0 : photos.size() + sections.size();
    }

    @Override
    public long getItemId(int position) {
        // IDs are plain positions, so they change for every row below a header that is added or
        // removed.
        return position;
    }

    /**
     * Builds and measures a header view outside the normal row layout, for callers that draw a
     * header themselves. Width is fixed to the recycler width minus horizontal padding, and height
     * is left unspecified so the header wraps its content.
     */
    public View createHeaderView(RecyclerView recycler, int position) {
        HeaderHolder holder = newHeaderHolder(recycler);
        bindHeaderHolder(holder, position);
        final View headerView = holder.itemView;
        // getChildMeasureSpec below reads these params, so a view without any gets wrap_content
        // defaults.
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                recycler.getPaddingLeft() + recycler.getPaddingRight(),
                headerView.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                recycler.getPaddingTop() + recycler.getPaddingBottom(),
                headerView.getLayoutParams().height);

        headerView.measure(childWidthSpec, childHeightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        return headerView;
    }

    public HeaderHolder newHeaderHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.photos_header_section, parent, false));
    }

    /**
     * Applies a drag selection from the anchor row to the target row, clearing only rows inside
     * the visible window firstVisible..lastVisible. When anchor equals target, every other visible
     * photo is deselected; a target of -1 changes nothing.
     */
    public final void updateSelectionRange(int anchorPos, int targetPos, int firstVisible, int lastVisible) {
        if (anchorPos == targetPos) {
            // This branch deletes entries and redraws directly, bypassing setItemSelected and its
            // listeners.
            for (int i = firstVisible; i <= lastVisible; i++) {
                if (i == anchorPos) continue;
                int photoIndex = toPhotoIndex(i);
                if (photoIndex == -1) continue;
                if (selectedPositions.get(photoIndex)) {
                    selectedPositions.delete(photoIndex);
                    refreshItem(i);
                }
            }
        } else if (targetPos == -1) {
            // no target: the selection stays as it is
        } else if (targetPos < anchorPos) { // 向上选择
            // Example: anchor 10, target 6 and visible rows 2..15 select 6..10, then clear 2..5
            // and 11..15, so shrinking the drag deselects the rows it left.
            for (int i = targetPos; i <= anchorPos; i++) {
                setItemSelected(i, true);
            }
            if (firstVisible > -1 && firstVisible < targetPos) {
                for (int i = firstVisible; i < targetPos; i++) {
                    if (i == anchorPos) continue;
                    setItemSelected(i, false);
                }
            }
            if (lastVisible > -1) {
                for (int i = anchorPos + 1; i <= lastVisible; i++) {
                    setItemSelected(i, false);
                }
            }
        } else { // 向下选择
            // Example: anchor 5, target 9 and visible rows 0..12 select 5..9, then clear 10..12
            // and 0..4.
            for (int i = anchorPos; i <= targetPos; i++) {
                setItemSelected(i, true);
            }
            if (lastVisible > -1 && lastVisible > targetPos) {
                for (int i = targetPos + 1; i <= lastVisible; i++) {
                    if (i == anchorPos) continue;
                    setItemSelected(i, false);
                }
            }
            if (firstVisible > -1) {
                for (int i = firstVisible; i < anchorPos; i++) {
                    setItemSelected(i, false);
                }
            }
        }
    }

    /**
     * Takes an adapter row. Headers are ignored and preSelectListener may veto. The row is redrawn
     * only when its stored state actually changes, but selectListener is told on every call that
     * is not vetoed.
     */
    public void setItemSelected(int position, boolean selected) {
        if (isSectionHeader(position)) {
            return;
        }
        int photoIndex = toPhotoIndex(position);
        if (photoIndex == -1) return;
        if (preSelectListener != null && photoIndex >= 0) {
            if (preSelectListener.onItemCheck(position, editMode)) {
                return;
            }
        }

        if (selected) {
            if (!selectedPositions.get(photoIndex)) {
                selectedPositions.put(photoIndex, true);
                refreshItem(position);
            }
        } else {
            if (selectedPositions.get(photoIndex)) {
                selectedPositions.delete(photoIndex);
                refreshItem(position);
            }
        }
        if (selectListener != null && photoIndex >= 0) {
            selectListener.onItemCheck(position, editMode);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Storing the holder as the view's tag lets code holding only the item view reach its
        // holder.
        holder.itemView.setTag(holder);
        if (holder instanceof HeaderHolder) {
            bindHeaderHolder((HeaderHolder) holder, position);
        } else if (holder instanceof PhotoHolder) {
            bindPhotoHolder((PhotoHolder) holder, position);
        }
    }

    /**
     * The preview icon reports the photo index captured at bind time. bindPhotoHolder sets the
     * icon's visibility before calling this, so without a listener the icon stays hidden even for
     * a selected photo.
     */
    protected void setPhotoClick(ImageView view, final int position) {
        if (photoClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoClickListener.onPhotoClick(toPhotoIndex(position));
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    protected void updateStatusVisibility(Photo photo, View statusView, View shadow) {
        // the status is shown outside the camera roll for sync states 0 and 3
        if (getSourceType() != 1 && !hidePhotoStatus
                && (photo.getIndexSync() == 0
                || photo.getIndexSync() == 3)) {
            statusView.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
        }
    }

    /**
     * The casts rely on buildSections putting the photos first and the sections second.
     */
    public void setPhotos(ArrayList<Photo> newPhotos) {
        ArrayList<Object> photosAndSections = buildSections(newPhotos);
        setData((ArrayList<Photo>) photosAndSections.get(0), (ArrayList<Section>) photosAndSections.get(1));
    }

    /**
     * Puts each header just before its first photo by adding the number of earlier headers.
     * Sections starting at photos 0, 4 and 9 land at rows 0, 5 and 11, and photo 4 shows at row 6.
     * selectedPositions and sectionSelected are left as they are.
     */
    public void setData(ArrayList<Photo> newPhotos, ArrayList<Section> newSections) {
        photos = newPhotos;
        sections.clear();
        int offset = 0;
        for (Section section : newSections) {
            section.sectionedPosition = section.firstPosition + offset;
            sections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
        // Decorations are laid out again so they match the new header rows.
        recyclerView.invalidateItemDecorations();
    }

    public void setEditModeListener(OnEditModeListener listener) {
        this.editModeListener = listener;
    }

    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public void setPreSelectListener(OnItemCheckListener listener) {
        this.preSelectListener = listener;
    }

    public void setHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    public void setSelectionModeListener(OnSelectionModeListener listener) {
        this.selectionModeListener = listener;
    }

    public void setPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    /**
     * Returns early for a position past the end. Shows the status badge, favourite star, selection
     * look and play icon from the photo's fields, picks the placeholder, loads the small image,
     * then wires click and long press to the shared handlers.
     */
    protected void bindPhotoHolder(final PhotoHolder holder, final int position) {
        if (getItemCount() <= position) {
            return;
        }

        final int photoIndex = toPhotoIndex(position);
        Photo photo = photos.get(photoIndex);
        updateStatusVisibility(photo, holder.statusView, holder.shadowView);

        if (photo.getFav() == 1 && favoriteVisible) {
            holder.favoriteView.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteView.setVisibility(View.GONE);
        }

        // A selected photo in edit mode gets the same shrunk, tinted look that refreshItem
        // animates to. Every other case resets that look, because holders are recycled between
        // rows.
        if (editMode) {
            if (selectedPositions.get(photoIndex)) {
                shrinkView(holder.imageView);
                holder.itemView.setBackgroundColor(Color.parseColor("#E7E5E5"));
                holder.previewView.setVisibility(View.VISIBLE);
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                resetView(holder.imageView);
                holder.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                holder.previewView.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.GONE);
            }
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            resetView(holder.imageView);
            holder.previewView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.GONE);
        }
        setPhotoClick(holder.previewView, position);

        if (Photo.isVideo(photo)) {
            holder.playView.setVisibility(View.VISIBLE);
        } else {
            holder.playView.setVisibility(View.GONE);
        }

        // photos of type 3 get the SD card placeholder
        if (photo.getType() == 3) {
            holder.imageView.getHierarchy().setPlaceholderImage(R.drawable.at_sd_raw);
        } else {
            holder.imageView.getHierarchy().setPlaceholderImage(R.drawable.photo_nopic_thum);
        }
        ImageCacheHelper.showPhoto(photo, "small", holder.imageView);

        // These handlers capture the adapter row at bind time and are replaced on every bind, so a
        // rebind after setData keeps them current.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongPress(position);
            }
        });
    }

    /**
     * position must be a header row, since sections.get(position) is dereferenced directly. The
     * select icon appears only in edit mode with headerSelectable, and it shows the cached
     * sectionSelected flag.
     */
    public void bindHeaderHolder(HeaderHolder holder, final int position) {
        holder.titleView.setText(sections.get(position).getDate());
        holder.tipView.setText(sections.get(position).getWeek());
        if (editMode && headerSelectable) {
            if (isSectionSelected(position)) {
                holder.selectView.setImageResource(R.drawable.at_global_photo_selected);
            } else {
                holder.selectView.setImageResource(R.drawable.at_global_photo_unselected_all);
            }
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongPress(position);
            }
        });
    }

    public void setFavoriteVisible(boolean favoriteVisible) {
        this.favoriteVisible = favoriteVisible;
    }

    /**
     * Leaving edit mode drops every selection and the long-press flag, and stops drag selection on
     * the recycler; entering keeps any existing selection. Every row is rebound. The recycler is
     * given the new mode only when an editModeListener is set, because that call sits inside the
     * listener check.
     */
    public void setEditMode(boolean editMode, boolean headerSelectable) {
        this.editMode = editMode;
        this.headerSelectable = headerSelectable;
        if (!this.editMode) {
            selectingFromLongPress = false;
            selectedPositions.clear();
            sectionSelected.clear();
            recyclerView.setSelecting(false, -1);
        }
        notifyDataSetChanged();
        if (editModeListener != null) {
            editModeListener.onEditMode(this.editMode);
            recyclerView.setEditMode(editMode);
        }
    }

    /**
     * Writes true first, then false at the first unselected photo in
     * firstPosition..nextSectionPosition-1, so the cached flag is true only if all of them are
     * selected; an empty range stays true.
     */
    protected boolean updateSectionSelected(Section section) {
        int sectionIndex = section.firstPosition;
        sectionSelected.put(sectionIndex, true);
        for (int i = section.firstPosition; i < section.nextSectionPosition; i++) {
            if (!selectedPositions.get(i)) {
                sectionSelected.put(sectionIndex, false);
                break;
            }
        }
        return sectionSelected.get(sectionIndex);
    }

    public int getPhotoCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * 0 means header and 1 means photo; onCreateViewHolder relies on the same values.
     */
    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? newHeaderHolder(parent) : newPhotoHolder(parent);
    }

    protected PhotoHolder newPhotoHolder(ViewGroup parent) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.photos_grid_item, parent, false));
    }

    /**
     * Takes a photo index and only writes the map; nothing is redrawn and sectionSelected is not
     * updated.
     */
    public void setSelectedAt(int position, boolean selected) {
        selectedPositions.put(position, selected);
    }

    public void setSelectListener(OnItemCheckListener listener) {
        this.selectListener = listener;
    }

    public void setItemClickListener(OnHeaderClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setHidePhotoStatus(boolean hidePhotoStatus) {
        this.hidePhotoStatus = hidePhotoStatus;
    }

    /**
     * Walks the sparse map in ascending key order, so photos come back in list order. False
     * entries, and indices past the current list left over from an earlier one, are skipped.
     */
    public ArrayList<Photo> getSelectedPhotos() {
        ArrayList<Photo> selectedPhotos = new ArrayList<>();
        if (photos == null) return selectedPhotos;
        int size = photos.size();
        int selectedSize = selectedPositions.size();
        for (int i = 0; i < selectedSize; i++) {
            if (selectedPositions.valueAt(i)) {
                int index = selectedPositions.keyAt(i);
                if (index < size) {
                    selectedPhotos.add(photos.get(index));
                }
            }
        }
        return selectedPhotos;
    }

    /**
     * Only switches edit mode, with headers selectable; it selects no photos itself, and false
     * clears every selection through setEditMode.
     */
    public void selectAll(boolean selected) {
        setEditMode(selected, true);
    }

    /**
     * Counts only true values, because toggles leave false entries in the map.
     */
    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public boolean isSectionHeader(int position) {
        return sections.get(position) != null;
    }

    /**
     * Subtracts one for each header at or before the row, stopping at the first later header
     * because SparseArray keys are sorted. With headers at rows 0, 5 and 11, row 6 passes two
     * headers and gives photo 4; a header row gives -1.
     */
    public int toPhotoIndex(int position) {
        if (isSectionHeader(position)) return -1;
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > position) {
                break;
            }
            --offset;
        }
        return position + offset;
    }

    public void fireAction() {
        if (actionListener == null) return;
        actionListener.onAction();
    }

    /**
     * Does the reverse of toPhotoIndex by adding one for each section whose first photo is at or
     * below index: photo 4, with sections starting at 0, 4 and 9, gives 4 + 2 = 6.
     */
    public int toAdapterPosition(int index) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).firstPosition > index) {
                break;
            }
            ++offset;
        }
        return index + offset;
    }

    /**
     * Marks every photo index selected and rebinds all rows; sectionSelected is not updated here,
     * so headers keep their cached state.
     */
    public void selectAllPhotos() {
        int size = photos.size();
        for (int i = 0; i < size; i++) {
            selectedPositions.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * For a photo row, counts the headers at or above it and returns the last of them. With
     * headers at rows 0, 5 and 11, row 7 counts two and returns the section whose header is at row
     * 5.
     */
    public Section getSectionAt(int position) {
        if (isSectionHeader(position)) {
            return sections.get(position);
        } else {
            int offset = 0;
            int size = sections.size();
            for (int i = 0; i < size; i++) {
                if (sections.valueAt(i).sectionedPosition > position) {
                    continue;
                }
                ++offset;
            }
            return sections.valueAt(offset - 1);
        }
    }

    /**
     * Clears every selection while leaving edit mode as it is.
     */
    public void clearSelection() {
        selectedPositions.clear();
        sectionSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes an adapter row, not a photo index.
     */
    public Photo getPhoto(int position) {
        return photos.get(toPhotoIndex(position));
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * On a photo row with headerSelectable, turns edit mode on if needed and remembers it came
     * from a long press, toggles that photo, and starts drag selection anchored at it. The press
     * is consumed by returning true in every case.
     */
    public boolean onLongPress(int position) {
        if (!isSectionHeader(position) && headerSelectable) {
            if (!editMode) {
                selectingFromLongPress = true;
                // setEditMode rebinds every row before the toggle below runs.
                selectAll(true);
            }
            toggleSelection(position);
            recyclerView.setSelecting(true, position);
            if (selectionModeListener != null) selectionModeListener.onSelectionMode();
        }
        return true;
    }

    /**
     * The edit mode is captured first because toggleSelection can leave edit mode when the last
     * long-press selection is cleared; both listener calls receive the mode from before the click.
     * A veto listener runs first, then edit mode toggles the row, then itemClickListener or
     * selectListener is told.
     */
    public void onItemClick(int position) {
        boolean oldEditMode = editMode;
        boolean headerPressed = isSectionHeader(position);

        if (headerPressed) {
            if (headerClickListener != null) {
                if (headerClickListener.onHeaderClick(position, oldEditMode)) {
                    return;
                }
            }
        } else {
            if (preSelectListener != null && toPhotoIndex(position) >= 0) {
                if (preSelectListener.onItemCheck(position, oldEditMode)) {
                    return;
                }
            }
        }

        if (editMode) {
            toggleSelection(position);
        }

        if (headerPressed) {
            if (itemClickListener != null) {
                itemClickListener.onHeaderClick(position, oldEditMode);
            }
        } else {
            if (selectListener != null && toPhotoIndex(position) >= 0) {
                selectListener.onItemCheck(position, oldEditMode);
            }
        }
    }

    /**
     * Takes an adapter row. A visible row is redrawn in place with animation instead of a full
     * rebind, and this works for holders of this adapter or of PhotoAdapter. A row already in the
     * wanted state, judged by isScaled, is left alone, so repeated calls don't restart the
     * animation.
     */
    protected void refreshItem(int index) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        if (holder == null) {
            // not on screen: let the adapter rebind it later
            notifyItemChanged(index);
            return;
        }

        SimpleDraweeView photoView;
        ImageView selectView;
        boolean fromPhotoAdapter = holder instanceof PhotoAdapter.PhotoViewHolder;
        if (fromPhotoAdapter) {
            photoView = ((PhotoAdapter.PhotoViewHolder) holder).photoView;
            selectView = ((PhotoAdapter.PhotoViewHolder) holder).selectView;
        } else {
            photoView = ((PhotoHolder) holder).imageView;
            selectView = ((PhotoHolder) holder).selectView;
        }
        View v = holder.itemView;

        if (selectedPositions.get(toPhotoIndex(index))) {
            if (!isScaled(photoView)) {
                animateShrink(photoView);
                selectView.setVisibility(View.VISIBLE);
                v.setBackgroundColor(Color.parseColor("#E7E5E5"));
                if (photoClickListener != null && !fromPhotoAdapter) {
                    ((PhotoHolder) holder).previewView.setVisibility(View.VISIBLE);
                }
            }
        } else if (isScaled(photoView)) {
            animateReset(photoView);
            selectView.setVisibility(View.GONE);
            if (!fromPhotoAdapter) {
                ((PhotoHolder) holder).previewView.setVisibility(View.GONE);
            }
            v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * A header flips its section's cached flag and writes that value to every photo in the
     * section; a photo row flips only its own entry.
     */
    public void toggleSelection(int position) {
        if (isSectionHeader(position)) {
            Section section = sections.get(position);
            boolean sectionSelected = !this.sectionSelected.get(section.firstPosition);

            for (int i = section.firstPosition; i < section.nextSectionPosition; i++) {
                selectedPositions.put(i, sectionSelected);
            }
            this.sectionSelected.put(section.firstPosition, sectionSelected);
            recyclerView.setEditMode(editMode);
        } else {
            toggleSelectedAt(position);
        }

        //handle longpress event to end select-mode
        if (selectingFromLongPress && getSelectedCount() == 0) {
            // Leaving edit mode rebinds everything, so the per-row refresh below is skipped.
            selectAll(false);
            return;
        }

        // Any header change triggers notifyDataSetChanged(). A single photo refreshes its row and may flip its
        // header.
        if (isSectionHeader(position)) {
            notifyDataSetChanged();
        } else {
            refreshItem(position);
            refreshSectionSelection(position);
        }
    }

    /**
     * Photo rows always give false.
     */
    public boolean isSectionSelected(int position) {
        if (isSectionHeader(position)) {
            Section section = sections.get(position);
            return sectionSelected.get(section.firstPosition);
        } else {
            return false;
        }
    }

    /**
     * Number of photos under a header, and 0 for a photo row: a section starting at photo 4 with
     * the next one at 9 gives 5.
     */
    public int getSectionSize(int headerPosition) {
        if (!isSectionHeader(headerPosition)) return 0;
        Section section = sections.get(headerPosition);
        return section.nextSectionPosition - section.firstPosition;
    }

    protected void toggleSelectedAt(int position) {
        int index = toPhotoIndex(position);
        // A deselection is stored as false rather than deleted.
        selectedPositions.put(index, !selectedPositions.get(index));
    }

    /**
     * Every row of one day gets its header's row as id, and a header row gets its own position.
     */
    public long getHeaderId(int position) {
        return getSectionAt(position).getSectionedPosition();
    }

    /**
     * As headerClickListener, a true return stops onItemClick before the selection changes; as
     * itemClickListener the return value is ignored.
     */
    public interface OnHeaderClickListener {
        public boolean onHeaderClick(int position, boolean isEditMode);
    }

    public interface OnEditModeListener {
        public void onEditMode(boolean isEditMode);
    }

    public interface OnSelectionModeListener {
        public void onSelectionMode();
    }

    /**
     * As preSelectListener, a true return cancels the change; as selectListener the return is
     * ignored. position is always an adapter row.
     */
    public interface OnItemCheckListener {
        public boolean onItemCheck(int position, boolean isEditMode);
    }

    public interface OnActionListener {
        public void onAction();
    }

    /**
     * index is a photo index, not an adapter row.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(int index);
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView statusView;
        ImageView favoriteView;
        ImageView previewView; // preview
        ImageView selectView; // selectview
        ImageView playView; // play button
        ImageView shadowView; // shadow

        public PhotoHolder(View view) {
            super(view);
            this.imageView = (SimpleDraweeView) view.findViewById(R.id.image_view);
            this.statusView = (TextView) view.findViewById(R.id.image_status);
            this.favoriteView = (ImageView) view.findViewById(R.id.image_favorite);
            this.previewView = (ImageView) view.findViewById(R.id.image_preview);
            this.selectView = (ImageView) view.findViewById(R.id.image_select);
            this.playView = (ImageView) view.findViewById(R.id.play_view);
            this.shadowView = (ImageView) view.findViewById(R.id.shadow);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView tipView;
        public ImageView selectView;

        public HeaderHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.header_title_view);
            this.tipView = (TextView) view.findViewById(R.id.header_tip);
            this.selectView = (ImageView) view.findViewById(R.id.header_image_select);
        }
    }

    /**
     * firstPosition and nextSectionPosition are photo indices bounding the section, with the end
     * excluded; sectionedPosition is the header's adapter row and is set by setData.
     * nextSectionPosition stays -1 until buildSections fills it, and until then loops over the
     * range run zero times.
     */
    public static class Section {
        String date;
        String week;
        int firstPosition;
        int sectionedPosition;
        int nextSectionPosition = -1;

        public Section(int firstPosition, String date, String week) {
            this.firstPosition = firstPosition;
            this.date = date;
            this.week = week;
        }

        public CharSequence getDate() {
            return this.date;
        }

        public void setNextSectionPosition(int nextSectionPosition) {
            this.nextSectionPosition = nextSectionPosition;
        }

        public CharSequence getWeek() {
            return this.week;
        }

        public int getFirstPosition() {
            return firstPosition;
        }

        public int getSectionedPosition() {
            return sectionedPosition;
        }

        @Override
        public String toString() {
            return "Section{" +
                    "firstPosition=" + firstPosition +
                    ", sectionedPosition=" + sectionedPosition +
                    ", nextSectionPosition=" + nextSectionPosition +
                    ", date='" + date + '\'' +
                    ", week='" + week + '\'' +
                    '}';
        }
    }
}
