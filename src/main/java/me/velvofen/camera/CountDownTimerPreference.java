package me.velvofen.camera;

/**
 * The self-timer setting; its values are seconds, "0" meaning off.
 */
public class CountDownTimerPreference extends ListPreference {
    private final String offHint;
    private final String secondsHint;

    /**
     * secondsHint is a format with one %d for the seconds.
     */
    public CountDownTimerPreference(SettingsStore store, String key, String defaultValue,
                                    CharSequence[] entries, CharSequence[] entryValues,
                                    String offHint, String secondsHint) {
        super(store, key, defaultValue, entries, entryValues);
        this.offHint = offHint;
        this.secondsHint = secondsHint;
    }

    public String getTimerHintText() {
        int seconds = getIntValue();
        return seconds > 0 ? String.format(secondsHint, seconds) : offHint;
    }
}
