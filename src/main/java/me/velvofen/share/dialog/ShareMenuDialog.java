/*
 * Shows a dialog that lists share targets for one Share; the static show method builds it and
 * displays it in one step. Tapping a row starts sharing to that row's target when the share is
 * saved, or toasts a failure message when it is not, and the dialog closes either way. A null or
 * empty custom menu list falls back to the default photo share menus.
 */
package me.velvofen.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solsator.sdk.model.Share;
import com.solsator.sdk.model.ShareMenu;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.service.ShareHelper;
import me.velvofen.share.ShareMenus;
import me.velvofen.share.menu.ShareMenuView;

/**
 * 分享窗口
 */
public class ShareMenuDialog {

    private Context    context;
    private Dialog     dialog;
    private Share      share;
    private ArrayList<ShareMenu> shareMenus;

    /**
     * The listener is created at field initialisation and forwards each row position to
     * onMenuItemClick.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onMenuItemClick(view, position);
        }
    };

    ShareMenuDialog(Context context, Share share, ArrayList<ShareMenu> customShareMenus) {
        this.context = context;
        this.share = share;

        if (customShareMenus == null || customShareMenus.size() <= 0) {
            shareMenus = ShareMenus.createPhotoShareMenus();
        } else { // 自定义菜单不为空则使用自定义
            shareMenus = customShareMenus;
        }

    }

    /**
     * The dialog field is assigned last, but the cancel listener reads it only when clicked, so it
     * is already set by then.
     */
    private void showDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so no parent supplies layout params for its root
        // during inflation.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.dialog_share_photo, null);

        addMenuView(root);
        bindCancel(root);

        dialog = CoordinateValidator.createDialog(context, root, R.style.Theme_CustomDialog);
    }

    public static void show(Context context, Share share, ArrayList<ShareMenu> shareMenus) {
        ShareMenuDialog dialog = new ShareMenuDialog(context, share, shareMenus);
        dialog.showDialog();
    }

    /**
     * The position indexes shareMenus directly, so it must be a valid row index.
     */
    public void onMenuItemClick(View view, int position) {
        handleMenuClick(view, position);
    }

    private void bindCancel(View root) {
        View cancelView = root.findViewById(R.id.click_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void addMenuView(ViewGroup viewGroup) {
        ShareMenuView menuView = new ShareMenuView(context , viewGroup);
        menuView.setShareMenus(shareMenus);
        menuView.addListView();
        menuView.setItemClickListener(itemClickListener);
    }

    private void handleMenuClick(View view, int position) {
        String type = shareMenus.get(position).getShareTo();

        // Sharing starts only for a share marked as saved; otherwise the user sees a long failure
        // toast instead.
        if (share.isSave()) {
            ShareHelper.startShare(type, share, context);
        } else {
            Toast toast = Toast.makeText(view.getContext(),
                    view.getResources().getString(R.string.shareto_status_failure),
                    Toast.LENGTH_LONG);
            toast.show();
        }

        // The dialog is closed whether or not sharing started.
        dialog.dismiss();
    }
}
