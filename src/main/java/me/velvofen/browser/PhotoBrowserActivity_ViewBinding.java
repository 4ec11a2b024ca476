/*
 * Connects PhotoBrowserActivity to its layout. The constructor looks up each required view by id,
 * stores the views the activity declares as fields, and attaches click listeners that forward to
 * its tap handlers. References to every clicked view are kept here so unbind can detach the
 * listeners, clear the activity's fields, and then let the base binding clear its own. The
 * constructor must run before unbind, and unbind can run only once.
 */
package me.velvofen.browser;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class PhotoBrowserActivity_ViewBinding extends BaseBrowserActivity_ViewBinding {
    /**
     * Nulled in unbind; a second unbind sees null and throws.
     */
    private PhotoBrowserActivity target;

    /**
     * Each view below is held only so that unbind can remove its click listener.
     */
    private View favorIconView;
    private View printOrExifView;
    private View editView;
    private View cameraView;
    private View moreView;
    private View quatrainView;
    private View downloadView;
    private View detailView;
    private View shareView;
    private View favorView;
    private View add2AlbumView;
    private View originalView;
    private View lockView;
    private View deleteView;

    public PhotoBrowserActivity_ViewBinding(PhotoBrowserActivity target, View source) {
        // The base binding runs first, so its views are bound before these lookups.
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws an exception naming the field if the id is missing or the
        // view has another type.
        target.mMenuTabMore = Utils.findRequiredViewAsType(source, R.id.menu_tab_more, "field 'mMenuTabMore'", FrameLayout.class);
        target.mOriginalView = Utils.findRequiredView(source, R.id.action_original_layout, "field 'mOriginalView'");
        target.mOriginalTextView = Utils.findRequiredViewAsType(source, R.id.original_view, "field 'mOriginalTextView'", TextView.class);
        target.mClickExifDetail = Utils.findRequiredView(source, R.id.click_exif_detail, "field 'mClickExifDetail'");
        // Reused for each lookup; views that are both fields and click targets are cast into the
        // activity's field and also kept in a field here.
        View view;
        view = Utils.findRequiredView(source, R.id.iv_browser_detail_favor, "field 'mFavorIV' and method 'onClickFavorIcon'");
        target.mFavorIV = Utils.castView(view, R.id.iv_browser_detail_favor, "field 'mFavorIV'", ImageView.class);
        favorIconView = view;
        // DebouncingOnClickListener collapses rapid repeat taps, so a burst of taps reaches
        // onClickFavorIcon once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFavorIcon();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_browser_detail_print_or_exif, "field 'mPrintStateOrExifIV' and method 'onClickPrintOrExif'");
        target.mPrintStateOrExifIV = Utils.castView(view, R.id.iv_browser_detail_print_or_exif, "field 'mPrintStateOrExifIV'", ImageView.class);
        printOrExifView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPrintOrExif();
            }
        });
        // Views with only a handler are not stored in the activity; the description names just the
        // method, for the error message.
        view = Utils.findRequiredView(source, R.id.action_edit, "method 'onClickEditPhoto'");
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEditPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_camera_layout, "method 'onClickGotoCamera'");
        cameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGotoCamera();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_more_layout, "method 'onClickActionMore'");
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickActionMore();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_quatrain, "method 'onClickQuatrain'");
        quatrainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickQuatrain();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_download, "method 'onClickDownloadPhoto'");
        downloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDownloadPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_detail, "method 'onClickPhotoDetail'");
        detailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPhotoDetail();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_share, "method 'onClickSharePhoto'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSharePhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_favor, "method 'onClickFavorPhoto'");
        favorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFavorPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_add2album, "method 'onClickAdd2Album'");
        add2AlbumView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAdd2Album();
            }
        });
        // This click target is distinct from the action_original_layout view bound into
        // mOriginalView above.
        view = Utils.findRequiredView(source, R.id.action_original, "method 'onClickOriginalPhoto'");
        originalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOriginalPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_lock, "method 'onClickHidePhoto'");
        lockView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHidePhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_delete, "method 'onClickDeletePhoto'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDeletePhoto();
            }
        });
    }

    @Override
    public void unbind() {
        PhotoBrowserActivity target = this.target;
        // Clearing target first makes a repeated unbind throw instead of clearing views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The field references are dropped so the activity no longer holds these views.
        target.mMenuTabMore = null;
        target.mOriginalView = null;
        target.mOriginalTextView = null;
        target.mClickExifDetail = null;
        target.mFavorIV = null;
        target.mPrintStateOrExifIV = null;
        // Each listener is removed before its reference is dropped, so the view stops calling into
        // the activity.
        favorIconView.setOnClickListener(null);
        favorIconView = null;
        printOrExifView.setOnClickListener(null);
        printOrExifView = null;
        editView.setOnClickListener(null);
        editView = null;
        cameraView.setOnClickListener(null);
        cameraView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        quatrainView.setOnClickListener(null);
        quatrainView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
        detailView.setOnClickListener(null);
        detailView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        favorView.setOnClickListener(null);
        favorView = null;
        add2AlbumView.setOnClickListener(null);
        add2AlbumView = null;
        originalView.setOnClickListener(null);
        originalView = null;
        lockView.setOnClickListener(null);
        lockView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;

        // The base class clears its own bindings last, the reverse of the constructor order.
        super.unbind();
    }
}
