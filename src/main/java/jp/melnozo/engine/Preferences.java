/*
 * Thin wrapper over the default SharedPreferences: getters pass the key and default through, and
 * each setter writes through one shared Editor and commits at once.
 */
package jp.melnozo.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preferences {
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;

  public Preferences(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // One Editor serves every setter; each commit writes synchronously.
    editor = prefs.edit();
  }

  public final int getInt(String key) {
    // Returns -1 when the key is absent; getIntValue takes an explicit default instead.
    return prefs.getInt(key, -1);
  }

  public final void setFloat(String key, float value) {
    editor.putFloat(key, value).commit();
  }

  public final void setInt(String key, int value) {
    editor.putInt(key, value).commit();
  }

  public final void setString(String key, String value) {
    editor.putString(key, value).commit();
  }

  public final void setBoolean(String key, boolean value) {
    editor.putBoolean(key, value).commit();
  }

  public final float getFloat(String key, float defaultValue) {
    return prefs.getFloat(key, defaultValue);
  }

  public final int getIntValue(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public final String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  public final boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }
}
