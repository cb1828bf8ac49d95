/*
 * Plain holder for the views of one row: an icon, a name text, a sub text and the row layout.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ItemViewHolder2 {
	ImageView icon;
	TextView nameText;
	TextView subText;
	RelativeLayout row;
}
