/*
 * Assembles and shows a dialog from an optional header, content and footer set through the nested
 * Builder. create inflates a frame with title, content and footer slots, fills each part that is
 * present and hides the rest. It links the footer to the content so taps can read its data, sizes
 * the frame in applyLayout, and shows the dialog. A layout listener added in applyLayout caps the
 * frame at two thirds of the screen height and applies the sizing again after each cap.
 */
package me.velvofen.app.uispec;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import me.velvofen.R;

public class DialogFactory {
    private DialogHeader header;
    private DialogContent content;
    private DialogFooter footer;
    /**
     * No code in this class changes bottomSheet, centered or height from these initial values, so
     * dialogs come out centered and not as bottom sheets.
     */
    private boolean bottomSheet = false;
    private boolean cancelOnTouchOutside = false;
    private boolean cancelable = true;
    private boolean centered = true;
    /**
     * MATCH_PARENT is -1, so the height > 0 checks in applyLayout leave the inflated height alone
     * unless a positive pixel value is stored.
     */
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * A centered bottom sheet is the screen width less 30 dp, with a 15 dp bottom margin; on a
     * 1080 px screen at density 3 that is 990 px wide and 45 px up. A full-width bottom sheet also
     * drops its minimum height to 0.
     */
    private void applyLayout(final View root, final LinearLayout ll_content, final LinearLayout ll_title) {
        ViewGroup.MarginLayoutParams layoutParams;
        if (bottomSheet) {
            layoutParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
            if (centered) {
                layoutParams.width = ScreenUtil.getScreenWidth(root.getContext()) - ScreenUtil.dip2px(root
                        .getContext(), 30.0F);
                layoutParams.bottomMargin = ScreenUtil.dip2px(root.getContext(), 15.0F);
            } else {
                layoutParams.width = ScreenUtil.getScreenWidth(root.getContext());
            }
            if (bottomSheet && !centered) {
                root.setMinimumHeight(0);
            }
            if (height > 0) {
                layoutParams.height = height;
            }
        } else {
            layoutParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
            if (height > 0) {
                layoutParams.height = height;
            }
        }
        root.setLayoutParams(layoutParams);
        // One slot gets weight 1 to take the leftover height: the content if present, otherwise
        // the header. With neither, the hidden content slot is weighted and shown again so the
        // frame still has a filler.
        if (content != null) {
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
            contentLayoutParams.weight = 1;
            ll_content.setLayoutParams(contentLayoutParams);
        } else if (header != null) {
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
            contentLayoutParams.weight = 1;
            ll_title.setLayoutParams(contentLayoutParams);
        } else {
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
            contentLayoutParams.weight = 1;
            ll_content.setLayoutParams(contentLayoutParams);
            ll_content.setVisibility(View.VISIBLE);
        }

        // limit the dialog to two thirds of the screen height
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3,
                                       int i4, int i5, int i6, int i7) {
                // The cap is checked after every layout, and the listener is never removed. On a
                // 1920 px screen the cap is 1280, so a 1500 px frame is set to 1280; the next
                // layout finds it within the cap and leaves it.
                int height = view.getHeight();
                int maxHeight = ScreenUtil.getScreenHeight(view.getContext()) * 2 / 3;
                if (height > maxHeight) {
                    // Fresh FrameLayout params replace the old ones and drop their margins, so the
                    // bottom-sheet width and margin are set again below.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                    view.setLayoutParams(layoutParams);

                    if (bottomSheet) {
                        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        layoutParams2.width = ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view
                                .getContext(), 30.0F);
                        layoutParams2.bottomMargin = ScreenUtil.dip2px(view.getContext(), 15.0F);
                        view.setLayoutParams(layoutParams2);
                    }

                    if (content != null) {
                        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
                        contentLayoutParams.weight = 1;
                        ll_content.setLayoutParams(contentLayoutParams);
                    } else if (header != null) {
                        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
                        contentLayoutParams.weight = 1;
                        ll_title.setLayoutParams(contentLayoutParams);
                    } else {
                        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
                        contentLayoutParams.weight = 1;
                        ll_content.setLayoutParams(contentLayoutParams);
                        ll_content.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public UiSpecDialog create(Context context) {
        // No dialog is built for a finishing Activity, and callers get null.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }

        UiSpecDialog dialog = new UiSpecDialog(context, R.style.FamilyDialog);
        View root = View.inflate(context, R.layout.uipsecs_layout_family_dialog, null);

        LinearLayout ll_title = (LinearLayout) root.findViewById(R.id.ll_title);
        LinearLayout ll_content = (LinearLayout) root.findViewById(R.id.ll_content);
        LinearLayout ll_footer = (LinearLayout) root.findViewById(R.id.ll_footer);

        if (header != null) {
            View headerView = header.getView();
            ll_title.addView(headerView);
            // An inflated view has no layout params until addView gives it default ones, so the
            // height is changed only after adding it.
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            headerView.setLayoutParams(layoutParams);
        } else {
            ll_title.setVisibility(View.GONE);
        }

        if (content != null) {
            // attachToDialog stores the dialog in the content and returns its view; the dialog
            // also keeps a reference to the content.
            View contentView = content.attachToDialog(dialog);
            ll_content.addView(contentView);
            dialog.setContent(content);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.setLayoutParams(layoutParams);
        } else {

            ll_content.setVisibility(View.GONE);
        }

        if (footer != null) {
            View footerView = footer.attachToDialog(dialog);
            ll_footer.addView(footerView);
            ViewGroup.LayoutParams layoutParams = ll_footer.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ll_footer.setLayoutParams(layoutParams);
            // The content is passed here, possibly null, so footer taps can read its data.
            footer.setContent(content);
        } else {
            ll_footer.setVisibility(View.GONE);
        }

        if (centered) {
            root.setBackgroundResource(R.drawable.uispecs_bg_dialog_center);
        } else {
            root.setBackgroundResource(R.drawable.uispecs_bg_dialog_no_space);
        }
        // root gets layout params only when setContentView adds it to the window, so applyLayout
        // must run after this call.
        dialog.setContentView(root);
        applyLayout(root, ll_content, ll_title);
        if (bottomSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.dialogBottomAnimation);
        } else {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setWindowAnimations(R.style.dialogCenterAnimation);
        }
        // The cancel flags are set after show and still take effect for the shown dialog.
        dialog.show();

        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * Each setter writes straight into the one factory that newBuilder creates, and build hands
     * back that same factory.
     */
    public static class Builder {
        private DialogFactory dialog;

        public static Builder newBuilder() {
            DialogFactory dialogFactory = new DialogFactory();
            Builder builder = new Builder();
            builder.attach(dialogFactory);
            return builder;
        }

        private void attach(DialogFactory factory) {
            dialog = factory;
        }

        public Builder setCancelOnTouchOutside(Boolean cancel) {
            dialog.cancelOnTouchOutside = cancel;
            return this;
        }

        public Builder setContent(DialogContent content) {
            dialog.content = content;
            return this;
        }

        public Builder setFooter(DialogFooter footer) {
            dialog.footer = footer;
            return this;
        }

        public Builder setHeader(DialogHeader header) {
            dialog.header = header;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }

        public DialogFactory build() {
            return dialog;
        }
    }
}
