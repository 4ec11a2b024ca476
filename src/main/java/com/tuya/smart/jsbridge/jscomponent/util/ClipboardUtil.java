/*
 * Reads and writes plain text on the system clipboard, and each call fetches the clipboard service
 * again from the given Context.
 */
package com.tuya.smart.jsbridge.jscomponent.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /**
     * Returns the text of the first item of the primary clip, or an empty string when there is no
     * clip, no item, or the item has no text. Appending to the empty string turns the CharSequence
     * into a String.
     */
    public static String readFromClipBoard(Context context) {
        String content = "";
        ClipboardManager clipboard = getClipboardService(context);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() >= 1) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item.getText() != null) {
                content += item.getText();
            }
        }
        return content;

    }

    public static void writeToClipboard(Context context, String content) {
        // The label is null, and the new clip replaces the current primary clip.
        ClipData clip = ClipData.newPlainText(null, content);
        ClipboardManager clipboard = getClipboardService(context);
        clipboard.setPrimaryClip(clip);
    }

    public static ClipboardManager getClipboardService(Context context) {
        return (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
