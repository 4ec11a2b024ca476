/*
 * Drives the crop-ratio menu: five fixed entries whose icons, labels and width:height ratios come
 * from the nested CropRatioTable. Tapping a non-square entry flips that entry's orientation in the
 * table and plays a 350 ms rotation on its icon. The list is rebound when the animation ends, so
 * the new icon and label appear after the turn. getWidthRatio and getHeightRatio read the current
 * orientation to pick the matching ratio; the orientation array is static, so flips persist across
 * adapter instances.
 */
package me.velvofen.edit.menu;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import me.velvofen.R;
import me.velvofen.widget.editor.AdjustDrawableAdapter;

public class CropMenuAdapter extends AdjustDrawableAdapter {

    private Context context;

    public CropMenuAdapter(Context context, View.OnClickListener itemClickListener) {
        super(itemClickListener);
        this.context = context;
    }

    @Override
    protected int getDataCount() {
        // Matches the five entries held in each CropRatioTable array.
        return 5;
    }

    @Override
    protected int getDrawableResource(int position) {
        return CropRatioTable.getIconResource(position);
    }

    @Override
    protected int getTextResource(int position) {
        return CropRatioTable.getTextResource(position);
    }

    @Override
    protected String getTextString(int position) {
        // No entry has a literal label; every label comes from the string resource returned by
        // getTextResource.
        return "";
    }

    public void onItemClick(final int position, View view) {
        ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_image_crop_item);
        // The selection is recorded on every tap, including square entries that do not rotate.
        selectedPosition = position;
        if (!CropRatioTable.Orientation.SQUARE.equals(CropRatioTable.getOrientation(position))) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate90);
            anim.setDuration(350);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Rebinding only after the animation keeps the old icon on screen during the
                    // turn.
                    notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The orientation flips before the animation starts, so ratio queries made while it
            // runs already see the new orientation.
            CropRatioTable.toggleOrientation(position);
            iconImageView.startAnimation(anim);
        }
    }

    /**
     * A square entry is read from the vertical table here; both tables hold the same codes 0 and
     * 101 at indexes 0 and 1, so the result is the same either way.
     */
    public int getWidthRatio(int position) {
        return CropRatioTable.getRatioWidth(
                (CropRatioTable.Orientation.HORIZONTAL.equals(CropRatioTable.getOrientation(position))) ?
                        CropRatioTable.Orientation.HORIZONTAL : CropRatioTable.Orientation.VERTICAL,
                position);
    }

    public int getHeightRatio(int position) {
        return CropRatioTable.getRatioHeight(
                (CropRatioTable.Orientation.HORIZONTAL.equals(CropRatioTable.getOrientation(position))) ?
                        CropRatioTable.Orientation.HORIZONTAL : CropRatioTable.Orientation.VERTICAL,
                position);
    }

    /**
     * Parallel arrays indexed by entry position; each must stay five long and in the same order as
     * the others.
     */
    static class CropRatioTable {

        enum Orientation {HORIZONTAL, VERTICAL, SQUARE};

        private static final int[] horizontalIcons = {
                R.drawable.crop_custom_selector,
                R.drawable.crop_11_selector,
                R.drawable.crop_34_selector,
                R.drawable.crop_32_selector,
                R.drawable.crop_16_9_selector
        };
        private static final int[] verticalIcons = {
                R.drawable.crop_custom_selector,
                R.drawable.crop_11_selector,
                R.drawable.crop_43_selector,
                R.drawable.crop_23_selector,
                R.drawable.crop_9_16_selector
        };

        /**
         * format is (width * 100 + height)
         */
        private static final Integer[] horizontalRatios = {0, 101, 304, 302, 1609};
        private static final Integer[] verticalRatios = {0, 101, 403, 203, 916};

        private static final Integer[] horizontalTexts = {
                R.string.edit_crop_custom,
                R.string.edit_crop_1_1,
                R.string.edit_crop_3_4,
                R.string.edit_crop_3_2,
                R.string.edit_crop_16_9
        };

        private static final Integer[] verticalTexts = {
                R.string.edit_crop_custom,
                R.string.edit_crop_1_1,
                R.string.edit_crop_4_3,
                R.string.edit_crop_2_3,
                R.string.edit_crop_9_16
        };

        /**
         * Current orientation of each entry, the only mutable state here, shared statically and
         * changed only by toggleOrientation.
         */
        private static Orientation[] orientations = {
                Orientation.SQUARE,
                Orientation.SQUARE,
                Orientation.HORIZONTAL,
                Orientation.VERTICAL,
                Orientation.VERTICAL
        };

        /**
         * Width is the code divided by 100, while getRatioHeight takes the remainder, e.g. 916
         * decodes to 9:16 and 0 to 0:0 for the custom entry; a height must stay below 100 for this
         * to hold.
         */
        public static int getRatioWidth(Orientation dir, int index) {
            int ratio = (Orientation.HORIZONTAL.equals(dir)) ?
                    horizontalRatios[index] : verticalRatios[index];
            return ratio / 100;
        }

        public static int getRatioHeight(Orientation dir, int index) {
            int ratio = (Orientation.HORIZONTAL.equals(dir)) ?
                    horizontalRatios[index] : verticalRatios[index];
            return ratio % 100;
        }

        /**
         * Square entries use the horizontal icon, which at indexes 0 and 1 is the same drawable as
         * the vertical one.
         */
        public static int getIconResource(int index) {
            return Orientation.VERTICAL.equals(orientations[index]) ?
                    verticalIcons[index] : horizontalIcons[index];
        }

        public static int getTextResource(int index) {
            return Orientation.VERTICAL.equals(orientations[index]) ?
                    verticalTexts[index] : horizontalTexts[index];
        }

        public static Orientation getOrientation(int index) {
            return orientations[index];
        }

        /**
         * Square entries are left alone; the others swap sides, e.g. index 2 goes from HORIZONTAL
         * (304, 3:4) to VERTICAL (403, 4:3).
         */
        public static void toggleOrientation(int index) {
            if (Orientation.SQUARE.equals(orientations[index])) {
                return;
            }
            if (Orientation.VERTICAL.equals(orientations[index])) {
                orientations[index] = Orientation.HORIZONTAL;
            } else {
                orientations[index] = Orientation.VERTICAL;
            }
        }
    }
}
