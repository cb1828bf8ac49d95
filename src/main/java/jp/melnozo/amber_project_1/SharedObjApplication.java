/*
 * Creates one Preferences for the application on first use, so every caller that reaches it
 * through the application shares the same instance.
 */
package jp.melnozo.amber_project_1;

import android.app.Application;

import jp.melnozo.engine.Preferences;

/**
 * The application: gives views that only know it the game's preferences.
 */
public final class SharedObjApplication extends Application {
	private Preferences preferences;

	public final Preferences getPreferences() {
		// Built on the first call rather than at application start, then reused.
		if (preferences == null) {
			preferences = new Preferences(this);
		}
		return preferences;
	}
}
