/*
 * Turns a list of row maps into white, green or red text rows for an item's status list; each map
 * must hold a String under "value" and an Integer under "colorId". The list view's recycled
 * TextView is reused, and typeface, size, colour and text are all set again on every call so a
 * reused row carries nothing over from the row it showed before.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.Releasable;

/**
 * An item's values as text rows; each row's colorId is 1 plain, 2 a bonus, -1 a penalty.
 */
final class StatusListAdapter extends BaseAdapter implements Releasable {
	private Context context;
	private List<Map<String, Object>> rows;
	private final float scale;

	StatusListAdapter(Context context, float scale, List<Map<String, Object>> rows) {
		this.context = context;
		this.scale = scale;
		this.rows = rows;
	}

	@Override
	public final void release() {
		rows = null;
		context = null;
	}

	@Override
	public final int getCount() {
		return rows.size();
	}

	@Override
	public final Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every view this adapter hands out is a TextView.
		TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
		Map<String, Object> data = rows.get(position);
		row.setTypeface(SceneManager.typeface);
		// Size is in raw pixels scaled from 18, so a scale of 1.5 gives 27 px text.
		row.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f * scale);
		// The value is unboxed, so a row without "colorId" throws NullPointerException; 1 and any
		// value other than 2 or -1 fall to white.
		switch ((Integer) data.get("colorId")) {
		case 2:
			row.setTextColor(Color.rgb(120, 255, 120));
			break;
		case -1:
			row.setTextColor(Color.rgb(255, 120, 120));
			break;
		default:
			row.setTextColor(Color.WHITE);
			break;
		}
		row.setText((String) data.get("value"));
		return row;
	}
}
