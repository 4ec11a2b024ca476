package me.velvofen.sdcard.connect;

/**
 * Delivers one entry in a single call: a title, the entered text and the hit string.
 */
public interface TextInputCallback {

    void onTextInput(String title, String text, String hit);
}
