/*
 * Reads a stored string for a key on construction, or holds a given one, and save writes it back
 * under the same key.
 */
package radio;

import utils.AppPrefs;

/**
 * A stored in-app purchase flag, "1" once bought and "0" while not.
 */
public class InAppPreference {
    private final String key;
    private final String value;

    public InAppPreference(String key) {
        // A key that was never stored reads as "0".
        this(key, AppPrefs.get().getString(key, "0"));
    }

    public InAppPreference(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void save() {
        AppPrefs.get().edit().putString(key, value).apply();
    }
}
