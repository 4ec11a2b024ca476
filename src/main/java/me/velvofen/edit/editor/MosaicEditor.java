/*
 * Runs the mosaic tool. enterMosaicMode gives the host's current bitmap to a MosaicImageView that
 * is painted on. A menu adapter sets the stroke strength, and the function layout switches between
 * painting and erasing. confirm sends the painted bitmap and its compressed description to the
 * host, cancel shows the captured bitmap again, and both restore the title bar, image and bottom
 * menu.
 */
package me.velvofen.edit.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import me.velvofen.R;
import me.velvofen.edit.menu.MosaicMenuAdapter;
import me.velvofen.edit.widget.EditFuncLayout;
import me.velvofen.edit.widget.MosaicImageView;

public class MosaicEditor {

    private MosaicMenuAdapter toolAdapter;
    private MosaicImageView mosaicView;
    private EditFuncLayout funcLayout;

    private Bitmap originalBitmap;
    private Bitmap mosaicBitmap;

    private Activity activity;
    private ImageEditor host;

    public MosaicEditor(Activity activity, ImageEditor host) {
        this.activity = activity;
        this.host = host;
        initViews();
    }

    /**
     * Position 0 paints and position 1 erases, and other positions are ignored. Done and cancel
     * are forwarded to the host.
     */
    EditFuncLayout.AdjustListener funcListener = new EditFuncLayout.AdjustListener() {
        @Override
        public void onDone() {
            host.confirmTool();
        }

        @Override
        public void onCancel() {
            host.cancelTool();
        }

        @Override
        public void onItemSelected(int position) {
            switch (position) {
                case 0:
                    mosaicView.setEraserMode(false);
                    break;
                case 1:
                    mosaicView.setEraserMode(true);
                    break;
                default:
            }
        }

        @Override
        public int getArrayResId() {
            return R.array.adjust_mosaic;
        }

        @Override
        public void onProgressChanged(int menuIndex, int progress) {
        }
    };

    /**
     * Position p gives a stroke multiple of 1 + (p + 1) × 0.5. So p 0 gives 1.5, and the initial p
     * 2 gives 2.5.
     */
    private void applyStrength(int position) {
        toolAdapter.setSelectedPosition(position);
        mosaicView.setStrokeMultiples(1+((float)(position+1))*0.5f);
    }

    private void initViews() {
        funcLayout = (EditFuncLayout) activity.findViewById(R.id.edit_func_mode0);
        mosaicView = (MosaicImageView) activity.findViewById(R.id.iv_edit_mosaic);
        toolAdapter = new MosaicMenuAdapter(activity.getApplicationContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Views without an Integer tag are ignored. The tag is mapped through indexOfResource
                // before it is used.
                if (tag instanceof Integer) {
                    int resId = (Integer) tag;
                    applyStrength(toolAdapter.indexOfResource(resId));
                }
            }
        });
        // Strength index 2 is selected before the tool is first shown.
        applyStrength(2);
    }

    private void recycleIfUnused(Bitmap bitmap) {
        // Skips the bitmap the host reports as current, so a displayed image is not freed. It
        // dereferences host, which is why release calls it before clearing host.
        if (bitmap != null && !bitmap.isRecycled() && !bitmap.equals(host.getBitmap())) {
            bitmap.recycle();
        }
    }

    private void exitMosaicMode() {
        host.setTitleBarVisible(true);
        mosaicView.setVisibility(View.GONE);
        host.showImage();
        funcLayout.hideLayout();
        host.showBottomMenu();
    }

    public void cancel() {
        // Exit runs first, then the captured bitmap is shown again, which drops any painting.
        exitMosaicMode();
        host.showBitmap(originalBitmap);
    }

    public void confirm() {
        mosaicBitmap = mosaicView.getMosaicBitmap();
        // A null painted bitmap falls back to the captured source. After the result is handed
        // over, the field is cleared so release does not recycle it.
        if (mosaicBitmap != null) {
            host.showBitmap(mosaicBitmap);
            host.addMosaicEdit(mosaicView.getMosaicCompressInfo());
            mosaicBitmap = null;
        } else {
            host.showBitmap(originalBitmap);
        }
        exitMosaicMode();
    }

    public void enterMosaicMode() {
        funcLayout.setupMenu(-2, toolAdapter, funcListener);
        host.setTitleBarVisible(false);
        host.hideBottomMenu();
        host.hideImage();
        mosaicView.setVisibility(View.VISIBLE);
        // Captured after hideBottomMenu() and hideImage(), and used as the mosaic base.
        originalBitmap = host.getBitmap();
        mosaicView.setBitmap(originalBitmap);
    }

    public void release() {
        // Recycling runs before host is cleared, because recycleIfUnused calls host.getBitmap().
        recycleIfUnused(originalBitmap);
        originalBitmap = null;
        recycleIfUnused(mosaicBitmap);
        mosaicBitmap = null;
        activity = null;
        host = null;
        mosaicView.releaseBitmaps();
    }
}
