/*
 * The promo client's settings, kept in SharedPreferences so they last across runs: the uuid that
 * hello gave, and the screen and button versions last held.
 */
package com.quarito.promo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * getInstance builds a new wrapper on each call. Each wrapper opens the same "promo_settings"
 * file, and Android shares that file within the process, so a value set through one wrapper can be
 * read through any other.
 */
class AdSettings {
    private static final String UUID = "uuid";
    private static final String SCREEN_VERSION = "screen_version";
    private static final String BUTTON_VERSION = "button_version";
    private final SharedPreferences preferences;

    private AdSettings(Context context) {
        preferences = context.getSharedPreferences("promo_settings", Context.MODE_PRIVATE);
    }

    static AdSettings getInstance(Context context) {
        return new AdSettings(context);
    }

    boolean hasUuid() {
        return preferences.contains(UUID);
    }

    String getUuid() {
        return preferences.getString(UUID, null);
    }

    void setUuid(String uuid) {
        // apply stores the value in memory at once and writes the file later. A null uuid removes
        // the key, so hasUuid then gives false.
        preferences.edit().putString(UUID, uuid).apply();
    }

    int getScreenVersion() {
        // Gives 0 until some screen content has been stored, which PromoTest expects as version=0
        // on the first screen request.
        return preferences.getInt(SCREEN_VERSION, 0);
    }

    void setScreenVersion(int version) {
        preferences.edit().putInt(SCREEN_VERSION, version).apply();
    }

    int getButtonVersion() {
        return preferences.getInt(BUTTON_VERSION, 0);
    }

    void setButtonVersion(int version) {
        preferences.edit().putInt(BUTTON_VERSION, version).apply();
    }
}
