package me.velvofen.camera;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The camera settings on offer, by key. A setting the device lacks is simply not added.
 */
public class PreferenceGroup {
    private final Map<String, ListPreference> preferences = new LinkedHashMap<>();

    public void addPreference(ListPreference preference) {
        preferences.put(preference.getKey(), preference);
    }

    /**
     * Returns null when no setting has that key.
     */
    public ListPreference findPreference(String key) {
        return preferences.get(key);
    }
}
