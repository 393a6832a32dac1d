/*
 * Stores the referrer string and the pin key in a private SharedPreferences file named
 * "eltetec_tracking.preference", reached through a lazily created shared instance. Every call
 * opens the preferences from the passed Context.
 */
package com.eltetec.tracking.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackingPrefs {

    private static final String PREF_NAME = "eltetec_tracking" + ".preference";
    public static final String KEY_REFERRER = "tracking_referrer_key";
    public static final String KEY_PIN_KEY = "tracking_pin_key";
    public static final String KEY_TERMS_AGREED = "tracking_terms_agreed";

    private static TrackingPrefs instance;

    public static TrackingPrefs getInstance() {
        if (instance == null) {
            instance = new TrackingPrefs();
        }

        return instance;
    }

    public void saveReferrer(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_REFERRER, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getReferrer right after sees the new value.
        editor.apply();
    }

    public String getReferrer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no referrer has been saved.
        return prefs.getString(KEY_REFERRER, "");
    }

    public void savePinKey(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PIN_KEY, value);
        editor.apply();
    }

    public String getPinKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PIN_KEY, null);
    }
}
