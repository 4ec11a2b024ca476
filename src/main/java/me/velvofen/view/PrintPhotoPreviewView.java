package me.velvofen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.provider.model.Photo;

/**
 * Shows a photo cropped to the paper of a print size (3 to 6 inch), turned the way the photo is.
 * Any other size shows the whole photo.
 */
public class PrintPhotoPreviewView extends SimpleDraweeView {

    /**
     * Paper sides in millimetres, long then short, for print sizes 3 to 6.
     */
    private static final float[][] PAPER_MM = {{89f, 63.5f}, {102f, 76f}, {127f, 89f}, {152f, 102f}};

    public PrintPhotoPreviewView(Context context) {
        super(context);
    }

    public PrintPhotoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * quality 0 loads the large image for a full preview, any other value the small thumbnail.
     */
    public void setPhoto(int printSize, Photo photo, int quality) {
        if (photo == null) {
            return;
        }
        int width = photo.getImageWidth();
        int height = photo.getImageHeight();
        float ratio = width > 0 && height > 0 ? (float) width / height : 1f;
        if (printSize >= 3 && printSize <= 6) {
            float[] paper = PAPER_MM[printSize - 3];
            ratio = width >= height ? paper[0] / paper[1] : paper[1] / paper[0];
        }
        setAspectRatio(ratio);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageCacheHelper.showPhoto(photo, quality == 0 ? "large" : "small", this);
    }
}
