/*
 * Runs a crop screen: onCreate reads the requested output size, builds a black frame holding the
 * crop view under a cancel/OK bar, then loads the image from the intent, from a Uri saved across
 * recreation, or from a picker it launches. load decodes a downsampled bitmap into the crop view,
 * and deliver cuts the crop rectangle out of that bitmap. deliver then scales the cut and either
 * writes it as JPEG to the output Uri or returns a reduced copy inline. pickedUri is kept in the
 * saved state so a recreated activity can reload the picked image. An image that cannot be read
 * ends the screen with RESULT_CANCELED.
 */
package me.velvofen.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.velvofen.edit.widget.CropImageView;

/**
 * Crops one image, given as the intent's data or picked by the user when there is none.
 * Extras: outputX and outputY fix the ratio and the size of the result; "output" is a Uri the
 * JPEG is written to; otherwise the bitmap comes back in the "data" extra.
 */
public class CropActivity extends Activity {

    /**
     * Request code of the image picker; onActivityResult ignores results carrying any other code.
     */
    private static final int REQUEST_PICK = 1;
    /**
     * Longest side allowed for the decoded bitmap; load doubles the sample size until the image
     * fits within it.
     */
    private static final int MAX_SIDE = 2048;
    // About 800 KB at 4 bytes a pixel, so the "data" extra fits a result's 1 MB transaction.
    private static final int MAX_INLINE_PIXELS = 200000;

    private CropImageView cropView;
    /**
     * The downsampled image being cropped; it is null until load succeeds, and deliver does
     * nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * Requested result width from the extras, 0 when absent; the ratio and the final scaling apply
     * only when both outputX and outputY are positive.
     */
    private int outputX;
    private int outputY;
    /**
     * Image chosen in the picker, saved in onSaveInstanceState so a recreated activity can load it
     * again; it is null when the image came with the intent.
     */
    private Uri pickedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outputX = getIntent().getIntExtra("outputX", 0);
        outputY = getIntent().getIntExtra("outputY", 0);
        setContentView(buildViews());
        Uri uri = getIntent().getData();
        // Without intent data, the image may have been picked before the activity was recreated,
        // and the saved state gives it back.
        if (uri == null && savedInstanceState != null) {
            pickedUri = savedInstanceState.getParcelable("picked");
            uri = pickedUri;
        }
        // Only a first start with no image opens the picker. After recreation with nothing picked
        // yet, the picker is still open and its result arrives in onActivityResult, so it is not
        // launched a second time.
        if (uri == null && savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        } else if (uri != null) {
            load(uri);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picked", pickedUri);
    }

    private View buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        cropView = new CropImageView(this);
        root.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0x99000000);
        TextView cancel = newButton(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView done = newButton(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        // A zero width with weight 1 on both buttons splits the bar evenly between them.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private TextView newButton(int textId) {
        TextView button = new TextView(this);
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels with the screen density, for example 48 px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // A cancelled picker or a result without a Uri closes the crop screen as cancelled too.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            pickedUri = data.getData();
            load(pickedUri);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Decodes the image at no more than MAX_SIDE pixels a side; an unreadable image cancels.
     */
    private void load(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            // Trace for a 5000x3000 image: 5000/1 and 5000/2 = 2500 exceed 2048, while 5000/4 =
            // 1250 does not, so inSampleSize ends at 4 and the bitmap is about 1250x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            // The second pass decodes the pixels with the chosen sample size.
            options.inJustDecodeBounds = false;
            bitmap = decode(uri, options);
        } catch (IOException e) {
            bitmap = null;
        }
        // Covers both an IOException and a stream or decoder that returned null.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(bitmap);
        cropView.enableCrop();
        if (outputX > 0 && outputY > 0) {
            // The crop ratio is applied later through the view's message queue, not inside load.
            cropView.post(new Runnable() {
                @Override
                public void run() {
                    cropView.animateCropRect(outputX, outputY);
                }
            });
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // openInputStream can give null, which decode reports as null, the same as an undecodable
        // image.
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }

    private void deliver() {
        if (bitmap == null) {
            return;
        }
        Rect rect = cropView.getCropRect();
        // Trims any part of the crop rectangle that lies outside the bitmap.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A zero-area crop leaves the screen open and sets no result.
        if (rect.isEmpty()) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        if (outputX > 0 && outputY > 0) {
            // When both sizes are set, the crop is stretched to exactly outputX by outputY,
            // whatever its own ratio.
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        // With an output Uri, the JPEG goes there and only that Uri is returned; otherwise the
        // bitmap itself travels in the result.
        Uri output = getIntent().getParcelableExtra("output");
        if (output != null) {
            try {
                OutputStream out = getContentResolver().openOutputStream(output);
                try {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    // openOutputStream may give null, so the close is guarded.
                    if (out != null) {
                        out.close();
                    }
                }
                setResult(RESULT_OK, new Intent().setData(output));
            } catch (IOException e) {
                // A failed write reports a cancel, but the activity still finishes below.
                setResult(RESULT_CANCELED);
            }
        } else {
            // One factor for both sides brings the area down to MAX_INLINE_PIXELS. For example,
            // 1000x800 = 800000 pixels gives sqrt(0.25) = 0.5, so the result is 500x400. Smaller
            // crops give a scale of 1 or more and are left as they are.
            double scale = Math.sqrt((double) MAX_INLINE_PIXELS / (cropped.getWidth() * cropped.getHeight()));
            if (scale < 1) {
                cropped = Bitmap.createScaledBitmap(cropped, (int) (cropped.getWidth() * scale),
                        (int) (cropped.getHeight() * scale), true);
            }
            setResult(RESULT_OK, new Intent("inline-data").putExtra("data", cropped));
        }
        finish();
    }
}
