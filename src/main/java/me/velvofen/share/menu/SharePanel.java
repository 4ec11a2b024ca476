/*
 * Builds the photo share panel: createView inflates the layout, sets up the original toggle, the
 * title, the horizontal list of share targets and the story, cancel and jigsaw buttons, and
 * returns the root for the caller to host. Tapping a target runs shareToTarget. It turns the
 * tapped position into a PhotoShareTask built from the shared H5ShareProperty, the current
 * original flag and any share callback. The cancel, jigsaw and story listeners are read while
 * createView runs, so their setters must be called first. The original and share listeners are
 * read when their event fires, so they can be set later.
 */
package me.velvofen.share.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solsator.sdk.model.H5ShareProperty;
import com.solsator.sdk.model.ShareMenu;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.share.PhotoShareTask;
import me.velvofen.share.ShareMenus;
import me.velvofen.util.ActivityNavigator;

public class SharePanel {
    private Context context;

    private ViewGroup panelView;

    private H5ShareProperty shareProperty;

    private View.OnClickListener cancelClickListener;

    private View.OnClickListener storyClickListener;

    private View.OnClickListener originalClickListener;

    private View.OnClickListener jigsawClickListener;

    private PhotoShareTask.ShareCallback shareListener;

    /**
     * The same list is handed to ShareMenuView's adapter and indexed by shareToTarget, so a click
     * position maps straight to the menu shown at that position.
     */
    private ArrayList<ShareMenu> shareMenus = ShareMenus.createPhotoShareMenus();

    private TextView cancelView;

    private TextView jigsawView;

    /**
     * Starts false, is flipped by each tap on the original toggle, and is passed to every share
     * task built afterwards.
     */
    private boolean original = false;

    /**
     * When true the panel shows the original toggle and the single title and hides the cancel
     * button; the two-argument constructor leaves it false.
     */
    private boolean singleShare = false;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            shareToTarget(position);
        }
    };

    /**
     * Create a share panel
     */
    public SharePanel(Context context, H5ShareProperty shareProperty) {
        this.context = context;
        this.shareProperty = shareProperty;
    }

    /**
     * Create a share panel
     */
    public SharePanel(Context context, H5ShareProperty shareProperty, boolean isSingle) {
        this.context = context;
        this.shareProperty = shareProperty;
        this.singleShare = isSingle;
    }

    /**
     * Add share menu
     */
    private void addShareList() {
        // The list goes inside the share list container found in panelView, so this must run after
        // the layout is inflated.
        ShareMenuView shareMenuView = new ShareMenuView(context, panelView);
        shareMenuView.setShareMenus(shareMenus);
        shareMenuView.addListView();
        shareMenuView.setItemClickListener(itemClickListener);
    }

    /**
     * Change original state of the share image
     */
    private void setupOriginalToggle() {
        final TextView originalView = (TextView) panelView.findViewById(R.id.is_original);
        originalView.setVisibility(singleShare ? View.VISIBLE : View.GONE);
        originalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the value before the flip, so it shows the new state:
                // tapping while original is false loads the selected icon, then sets original to
                // true and logs event_share_original.
                int iconRes = original ? R.drawable.at_share_original_select :
                        R.drawable.at_share_original_selected;
                Drawable drawable = panelView.getResources().getDrawable(iconRes);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first, or the icon would have empty bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                originalView.setCompoundDrawables(drawable, null, null, null);
                original = !original;
                String eventId = original ? "event_share_original" : "event_share_high";
                Analytics.onEvent(eventId);
                if (originalClickListener != null) {
                    originalClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Setup share panel title
     */
    private void setupTitle() {
        TextView titleView = (TextView) panelView.findViewById(R.id.title);
        titleView.setText(singleShare ? R.string.new_share_single_quick : R.string.new_share_multi_quick);
    }

    /**
     * Setup the story button
     */
    private void setupStoryButton() {
        TextView storyView = (TextView) panelView.findViewById(R.id.click_make_story);
        // A listener set through setStoryClickListener replaces the default. The default casts the
        // context to Activity and opens the photo story with the panel's photos, so it needs an
        // Activity context.
        storyView.setOnClickListener(storyClickListener != null ? storyClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // generate a story
                ActivityNavigator.openPhotoStory((Activity)context, 3, false, shareProperty.getPhotos());
            }
        });
    }

    /**
     * Cancel share panel view
     */
    private void setupCancelButton() {
        cancelView = (TextView) panelView.findViewById(R.id.click_cancel);
        cancelView.setVisibility(singleShare ? View.GONE : View.VISIBLE);
        // Without a listener the button gets no click handler here, so how the panel closes is
        // left to the caller.
        if (cancelClickListener != null) {
            cancelView.setOnClickListener(cancelClickListener);
        }
    }

    /**
     * Setup jigsaw share listener
     */
    private void setupJigsawButton() {
        jigsawView = (TextView) panelView.findViewById(R.id.click_jigsaw);
        if (jigsawClickListener != null) {
            jigsawView.setOnClickListener(jigsawClickListener);
        }
    }

    /**
     * Create a share panel view
     */
    public ViewGroup createView() {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params take effect only when the caller
        // adds the view to a container.
        panelView = (ViewGroup) inflater.inflate(R.layout.layout_share_photo, null);

        // Every setup step looks up children of panelView, so all of them run after the inflate.
        setupOriginalToggle();
        setupTitle();
        addShareList();
        setupStoryButton();
        setupCancelButton();
        setupJigsawButton();

        return panelView;
    }

    /**
     * Start share data
     */
    public void shareToTarget(int position) {
        PhotoShareTask.Builder builder = new PhotoShareTask.Builder(context, shareProperty);
        builder.setShareTo(shareMenus.get(position).getShareTo());
        builder.setOriginal(original);
        // tpId is written into the shared property before the task is built. More than one photo
        // gives 8. Exactly one photo gives 7 when original is on or the photo is a video.
        // Otherwise, including null or empty photos, the previous value is kept.
        if (shareProperty.getPhotos() != null && shareProperty.getPhotos().size() > 1) {
            shareProperty.setTpId(8);
        } else if (shareProperty.getPhotos() != null && shareProperty.getPhotos().size() == 1 &&
                (original || Photo.isVideo(shareProperty.getPhotos().get(0)))) {
            shareProperty.setTpId(7);
        }
        if (shareListener != null) {
            builder.setCallback(shareListener);
        }
        PhotoShareTask task = builder.build();
        task.share();
    }

    /**
     * Set cancel button click listener.
     * Should be set before "createView"
     */
    public void setCancelClickListener(View.OnClickListener l) {
        this.cancelClickListener = l;
    }

    /**
     * Set share task listener
     */
    public void setShareListener(PhotoShareTask.ShareCallback listener) {
        this.shareListener = listener;
    }

    /**
     * Set story button click listener
     */
    public void setStoryClickListener(View.OnClickListener l) {
        this.storyClickListener = l;
    }

    /**
     * Return if is original is set
     */
    public boolean isOriginal() {
        return this.original;
    }

    /**
     * Set jigsaw button click listener
     */
    public void setJigsawClickListener(View.OnClickListener l) {
        this.jigsawClickListener = l;
    }

    /**
     * Set original button click listener
     */
    public void setOriginalClickListener(View.OnClickListener l) {
        this.originalClickListener = l;
    }
}
