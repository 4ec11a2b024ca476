package me.velvofen.camera;

/**
 * A ListPreference whose entries each have an icon, in the same order as the entry values.
 */
public class IconListPreference extends ListPreference {
    private final int[] iconIds;

    public IconListPreference(SettingsStore store, String key, String defaultValue,
                              CharSequence[] entries, CharSequence[] entryValues, int[] iconIds) {
        super(store, key, defaultValue, entries, entryValues);
        this.iconIds = iconIds;
    }

    public int[] getIconIds() {
        return iconIds;
    }

    /**
     * An unknown value counts as the first entry.
     */
    public int getCurrentIndex() {
        return Math.max(0, findIndexOfValue(getValue()));
    }
}
