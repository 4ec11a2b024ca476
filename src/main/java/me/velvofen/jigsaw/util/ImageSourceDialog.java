/*
 * Shows a dialog that lets the user pick where a jigsaw photo comes from, with the camera choice
 * hidden. Each of the two album choices opens the photo picker activity with a source tag and the
 * caller's mode, then dismisses the dialog and logs an analytics event, while cancel only
 * dismisses and logs. Mode 1 selects the plain event names and any other mode selects the
 * replace-photo variants.
 */
package me.velvofen.jigsaw.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.jigsaw.activity.SelectPhotoForJigsawActivity;

public class ImageSourceDialog {

    /**
     * Shorthand for mode 1, which the click handlers treat as the non-replace case when naming
     * analytics events.
     */
    public static void showImageSourceDialog(final Activity activity) {
        showImageSourceDialogWithMode(activity, 1);
    }

    public static void showImageSourceDialogWithMode(final Activity activity, final int mode) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied at this point.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_choose_image_source, null);

        TextView title = (TextView) layout.findViewById(R.id.choose_image_title);
        title.setText(R.string.at_piccollage_choose);
        layout.findViewById(R.id.choose_from_camera).setVisibility(View.GONE);

        // The dialog is created before the listeners so each handler can capture and dismiss this
        // same instance.
        final Dialog dialog = CoordinateValidator.createDialog(activity, layout, R.style.Theme_CustomDialog_Animation);

        layout.findViewById(R.id.choose_from_velvofen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SelectPhotoForJigsawActivity.class);
                intent.putExtra("from", "from_velvofen_album");
                // The two album handlers differ only in the "from" extra and the event names;
                // "mode" is forwarded unchanged.
                intent.putExtra("mode", mode);
                activity.startActivity(intent);
                // overridePendingTransition has to follow startActivity directly to apply to this
                // launch, so dismissal comes after it.
                activity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
                dialog.dismiss();
                if (mode == 1) {
                    Analytics.logEvent(activity, "event_jigsaw_from_velvofen_album");
                } else {
                    Analytics.logEvent(activity, "event_jigsaw_from_velvofen_album_in_replace_photo");
                }

            }
        });

        layout.findViewById(R.id.choose_from_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SelectPhotoForJigsawActivity.class);
                intent.putExtra("from", "from_local_album");
                intent.putExtra("mode", mode);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
                dialog.dismiss();
                if (mode == 1) {
                    Analytics.logEvent(activity, "event_jigsaw_from_local_album");
                } else {
                    Analytics.logEvent(activity, "event_jigsaw_from_local_album_in_replace_photo");
                }

            }
        });

        // Cancel launches nothing but still logs which mode the dialog was opened in.
        layout.findViewById(R.id.choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mode == 1) {
                    Analytics.logEvent(activity, "event_jigsaw_from_cancel");
                } else {
                    Analytics.logEvent(activity, "event_jigsaw_from_cancel_in_replace_photo");
                }

            }
        });

        dialog.show();
    }
}
