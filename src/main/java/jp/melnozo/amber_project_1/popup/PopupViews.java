/*
 * Plain holder for a popup's root layout, title text and message text.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;
import android.widget.TextView;

class PopupViews {
	RelativeLayout root;
	TextView titleView;
	TextView messageView;
}
