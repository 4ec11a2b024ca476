/*
 * Shows one photo as a print preview at a chosen size, with two dimension tip images beside it.
 * newInstance stores only the photo's cloud key and the size in the fragment arguments. onCreate
 * reads them back, and onCreateView looks the photo up in PhotoCache, so the photo must be cached
 * under that key when the view is built. updateTipImages then picks the tip drawables from the
 * size and from which image side is longer.
 */
package me.velvofen.print;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsator.sdk.provider.model.Photo;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.view.PrintPhotoPreviewView;

public class PrintPreviewFragment extends Fragment {

    private String cloudKey;
    /**
     * Read from the arguments in onCreate, defaulting to 0 when absent; 0 hides the tips.
     */
    private int size;

    protected Activity activity;

    public static PrintPreviewFragment newInstance(Photo photo, int size) {
        PrintPreviewFragment fragment = new PrintPreviewFragment();
        Bundle bundle = new Bundle();
        // Only the key goes into the arguments; onCreateView resolves it to a Photo through
        // PhotoCache.
        bundle.putString("cloudkey", photo.getCloudKey());
        bundle.putInt("size", size);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The caller passes the image width and height. For each size, the two tip drawables swap
     * depending on which argument is larger. Equal values take the else branch.
     */
    private void updateTipImages(int imageWidth, int imageHeight, ImageView widthTip, ImageView heightTip) {
        int widthImage = 0;
        int heightImage = 0;

        // Sizes 3 to 6 each have a landscape pair and a portrait pair: for size 4 and a 4000 x
        // 3000 image, width > height picks the 102_h and 76_v drawables.
        switch (size) {
            case 3:
                widthTip.setVisibility(View.VISIBLE);
                heightTip.setVisibility(View.VISIBLE);
                if (imageWidth > imageHeight) {
                    widthImage = R.drawable.at_print_preview_3inch_89_h;
                    heightImage = R.drawable.at_print_preview_3inch_635_v;
                } else {
                    widthImage = R.drawable.at_print_preview_3inch_635_h;
                    heightImage = R.drawable.at_print_preview_3inch_89_v;
                }
                break;
            case 4:
                widthTip.setVisibility(View.VISIBLE);
                heightTip.setVisibility(View.VISIBLE);
                if (imageWidth > imageHeight) {
                    widthImage = R.drawable.at_print_preview_4inch_102_h;
                    heightImage = R.drawable.at_print_preview_4inch_76_v;
                } else {
                    widthImage = R.drawable.at_print_preview_4inch_76_h;
                    heightImage = R.drawable.at_print_preview_4inch_102_v;
                }
                break;
            case 5:
                widthTip.setVisibility(View.VISIBLE);
                heightTip.setVisibility(View.VISIBLE);
                if (imageWidth > imageHeight) {
                    widthImage = R.drawable.at_print_preview_5inch_127_h;
                    heightImage = R.drawable.at_print_preview_5inch_89_v;
                } else {
                    widthImage = R.drawable.at_print_preview_5inch_89_h;
                    heightImage = R.drawable.at_print_preview_5inch_127_v;
                }
                break;
            case 6:
                widthTip.setVisibility(View.VISIBLE);
                heightTip.setVisibility(View.VISIBLE);
                if (imageWidth > imageHeight) {
                    widthImage = R.drawable.at_print_preview_6inch_152_h;
                    heightImage = R.drawable.at_print_preview_6inch_102_v;
                } else {
                    widthImage = R.drawable.at_print_preview_6inch_102_h;
                    heightImage = R.drawable.at_print_preview_6inch_152_v;
                }
                break;
            // Any other size hides both tips and returns before setImageResource, so the 0
            // resource ids are never applied.
            default:
                widthTip.setVisibility(View.GONE);
                heightTip.setVisibility(View.GONE);
                return;
        }

        widthTip.setImageResource(widthImage);
        heightTip.setImageResource(heightImage);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist here when the fragment was built through newInstance.
        cloudKey = getArguments().getString("cloudkey");
        size = getArguments().getInt("size", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up every time the view is created, so a recreated fragment gets whatever Photo is
        // cached for the key at that moment.
        Photo photo = PhotoCache.getInstance().findPhotoByKey(cloudKey);

        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_print_preview, container, false);

        PrintPhotoPreviewView previewView = (PrintPhotoPreviewView) contentView.findViewById(R.id.print_preview_image);
        previewView.setPhoto(size, photo, 0);

        ImageView widthTip = (ImageView) contentView.findViewById(R.id.width_tip);
        ImageView heightTip = (ImageView) contentView.findViewById(R.id.height_tip);

        // Both tips start hidden; updateTipImages shows them only for sizes 3 to 6.
        widthTip.setVisibility(View.GONE);
        heightTip.setVisibility(View.GONE);

        updateTipImages(photo.getImageWidth(), photo.getImageHeight(), widthTip, heightTip);

        return contentView;
    }
}
