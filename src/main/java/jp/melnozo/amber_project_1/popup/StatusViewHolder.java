/*
 * Caches a status row's icon and description views as the row tag.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.ImageView;
import android.widget.TextView;

final class StatusViewHolder {
	ImageView icon;
	TextView description;
}
