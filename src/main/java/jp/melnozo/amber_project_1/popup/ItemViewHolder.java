/*
 * Holds one list row's views in its tag, so BelongingsAdapter avoids repeated lookups.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;
import android.widget.TextView;

final class ItemViewHolder
{
	RelativeLayout layout;
	TextView nameView;
	TextView memoView;
}
