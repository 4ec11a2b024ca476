package me.velvofen.camera;

/**
 * One camera setting with a fixed list of entries. The value is kept in the SettingsStore under
 * the key, so it survives the screen.
 */
public class ListPreference {
    private final SettingsStore store;
    private final String key;
    private final String defaultValue;
    private final CharSequence[] entries;
    private final CharSequence[] entryValues;

    public ListPreference(SettingsStore store, String key, String defaultValue,
                          CharSequence[] entries, CharSequence[] entryValues) {
        this.store = store;
        this.key = key;
        this.defaultValue = defaultValue;
        this.entries = entries;
        this.entryValues = entryValues;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return store.getString(key, defaultValue);
    }

    public int getIntValue() {
        return Integer.parseInt(getValue());
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    /**
     * Returns -1 when the value is not one of the entry values.
     */
    public int findIndexOfValue(String value) {
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public void setValueIndex(int index) {
        store.edit().putString(key, entryValues[index].toString()).apply();
    }

    /**
     * The entry shown for the current value; an unknown value falls back to the first entry.
     */
    public String getHintText() {
        return entries[Math.max(0, findIndexOfValue(getValue()))].toString();
    }
}
