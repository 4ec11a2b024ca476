/*
 * Builds a full-screen black layout in code, with a MonkeyPreview filling it and a save button in
 * the bottom-end corner. onCreate reads the two extras and passes them to
 * MonkeyFrameFactory.pickRandomFrame, whose result becomes the preview's parameter. save captures
 * the preview as a bitmap and stores it through CameraController. The activity closes only when a
 * Photo comes back.
 */
package me.velvofen.monkey;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.provider.model.Photo;

import me.velvofen.camera2.core.CameraController;

/**
 * Shows the monkey face on one of the monkey frames, with the score ("kid_score") and the line
 * ("kid_subtitle") from the analysis; the button saves it as a photo and closes.
 */
public class MonkeyPreviewActivity extends Activity {

    private MonkeyPreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing score extra reads as 0. A missing subtitle is null and is passed on unchanged.
        int score = getIntent().getIntExtra("kid_score", 0);
        String subtitle = getIntent().getStringExtra("kid_subtitle");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        preview = new MonkeyPreview(this);
        preview.setParam(MonkeyFrameFactory.getInstance().pickRandomFrame(score, subtitle));
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView save = new TextView(this);
        // The button shows the platform's own OK string.
        save.setText(android.R.string.ok);
        save.setTextColor(Color.WHITE);
        save.setTextSize(18);
        // Converts 16 dp to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        save.setPadding(padding, padding, padding, padding);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    private void save() {
        Bitmap bitmap = preview.captureBitmap();
        // A null capture skips savePhoto and takes the same path as a failed save.
        Photo photo = bitmap == null ? null
                : CameraController.getInstance().savePhoto(getApplicationContext(), bitmap, null, null, null, "monkey");
        // On failure the activity shows a short toast and stays open, so the user can press the
        // button again.
        if (photo == null) {
            Toast.makeText(this, android.R.string.unknownName, Toast.LENGTH_SHORT).show();
            return;
        }
        finish();
    }
}
