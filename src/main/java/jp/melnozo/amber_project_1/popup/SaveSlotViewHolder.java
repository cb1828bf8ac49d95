/*
 * Keeps the child views of one save-slot row and is stored as that row's tag.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class SaveSlotViewHolder {
	RelativeLayout baseLayout;
	ImageView faceView;
	TextView timeText;
	ImageView starIcon;
}
