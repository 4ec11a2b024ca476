package me.velvofen.sdcard.connect;

/**
 * Delivers the form's three fields in one call: the old value, the new value and its repetition.
 */
public interface TextInputCallback {

    void onTextInput(String oldValue, String newValue, String repeatedValue);
}
