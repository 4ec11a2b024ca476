/*
 * Runs the crop tool: aspect-ratio buttons from CropMenuAdapter reshape the crop rectangle on a
 * CropImageView, and applyCrop() records a crop edit with the host only when the rectangle's size
 * differs from the current bitmap's. enterCrop() swaps the host's bottom menu for the crop panel,
 * and exitCrop() swaps them back.
 */
package me.velvofen.edit.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.edit.menu.CropMenuAdapter;
import me.velvofen.edit.widget.CropImageView;
import me.velvofen.edit.widget.EditFuncLayout;

public class CropPanel {
    private Activity activity;
    private ImageEditor host;
    private EditFuncLayout panel;
    private CropImageView cropView;
    private CropMenuAdapter ratioModel;

    public CropPanel(Activity activity, ImageEditor host) {
        this.activity = activity;
        this.host = host;
        // Field initializers run before the constructor body, so ratioClickListener already exists
        // when bindViews passes it to the adapter.
        bindViews();
    }

    private void bindViews() {
        ratioModel = new CropMenuAdapter(activity.getApplicationContext(), ratioClickListener);
        panel = (EditFuncLayout) activity.findViewById(R.id.edit_func_mode0);
        cropView = (CropImageView) activity.findViewById(R.id.iv_original_display);
    }

    private EditFuncLayout.AdjustListener adjustListener = new EditFuncLayout.AdjustListener() {
        @Override
        public int getArrayResId() {
            // Returns -1 instead of an array resource; the item and progress callbacks below do
            // nothing.
            return -1;
        }

        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public void onProgressChanged(int position, int progress) {
        }

        @Override
        public void onCancel() {
            host.cancelTool();
        }

        @Override
        public void onDone() {
            host.confirmTool();
        }
    };

    private View.OnClickListener ratioClickListener = new View.OnClickListener() {

        // Tags of the previous and current click; they persist for the life of the panel, across
        // enterCrop calls.
        private int lastTag = -1;
        private int currentTag = -1;

        @Override
        public void onClick(View v) {
            if (null != cropView) {
                // 记住上一次选中的比例
                int tag = (Integer) v.getTag();
                currentTag = tag;
                // A second click on the same ratio goes to onItemClick, and other clicks only
                // select. w and h are read from the adapter after that call, so for tags 2 to 4
                // they decide which event is logged; e.g. tag 3 with w 2 logs event_edit_crop_23.
                if (currentTag == lastTag) {
                    ratioModel.onItemClick(tag, v);
                } else {
                    ratioModel.setSelectedPosition(tag);
                }
                int w = ratioModel.getWidthRatio(tag);
                int h = ratioModel.getHeightRatio(tag);
                cropView.animateCropRect(w, h);
                lastTag = currentTag;
                String eventName = null;
                switch (tag) {
                    case 0:
                        eventName = "event_edit_crop_custom";
                        break;
                    case 1:
                        eventName = "event_edit_crop_11";
                        break;
                    case 2:
                        if (3 == w) {
                            eventName = "event_edit_crop_34";
                        } else {
                            eventName = "event_edit_crop_43";
                        }
                        break;
                    case 3:
                        if (2 == w) {
                            eventName = "event_edit_crop_23";
                        } else {
                            eventName = "event_edit_crop_32";
                        }
                        break;
                    case 4:
                        if (16 == w) {
                            eventName = "event_edit_crop_169";
                        } else {
                            eventName = "event_edit_crop_916";
                        }
                        break;
                    // Tags above 4 still animate the crop rect but log no event.
                    default:
                        return;
                }
                Analytics.onEvent(eventName);
            }
        }
    };

    //  对外服务开始
    public void applyCrop() {
        // Only width and height are compared with the bitmap. With no bitmap nothing is recorded,
        // and the tool closes either way.
        Rect rect = cropView.getCropRect();
        Bitmap bitmap = host.getBitmap();
        if (null != bitmap) {
            // 只有修改了才保存裁剪数据
            if (bitmap.getHeight() != rect.height() || bitmap.getWidth() != rect.width()) {
                host.addCropEdit(rect);
            }
        }
        exitCrop();
    }

    public void enterCrop() {
        host.hideBottomMenu();
        // The ratio adapter fills the menu, and adjustListener handles cancel and done.
        panel.setupMenu(-4, ratioModel, adjustListener);
        panel.setTitle(R.string.edit_crop_image_title_name);
        cropView.enableCrop();
        cropView.setVisibility(View.VISIBLE);
    }

    public void exitCrop() {
        panel.hideLayout();
        host.showImage();
        host.showBottomMenu();
        host.restoreTitle();
        cropView.disableCrop();
    }

    /**
     * Only the host and activity references are dropped; the views and the adapter are still held.
     */
    public void release() {
        host = null;
        activity = null;
    }
}
