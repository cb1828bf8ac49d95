/*
 * Adapts a list of status maps to disabled rows, each showing an icon cut from the icon_status
 * sheet and the map's description text. Icons are chosen by position, not by map contents. They
 * are scaled to 48dp and cached in the scene manager's shared texture cache under status_icon plus
 * position + 1. release clears that cache, recycles the sheet and drops host, so getView must not
 * run afterwards.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.BitmapCache;
import jp.melnozo.graphics2.ResourceHelper;

//TODO クラス名
public final class StatusListAdapter2
extends BaseAdapter
implements Releasable {
	private GameEngine host;
	private LayoutInflater inflater;
	private List statuses;

	private Paint paint;
	private float density;
	/**
	 * Loaded once in the constructor and recycled in release; every uncached icon is cut from it.
	 */
	private Bitmap iconSheet;
	private RectF dstRect;
	private int textWidth;
	private float textSize;
	private RelativeLayout.LayoutParams iconParams, textParams;

	StatusListAdapter2(final Context context, final GameEngine host, final float density, final List statuses) {
		this.host = host;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.statuses = statuses;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		this.density = density;
		iconSheet = ResourceHelper.loadBitmap(R.drawable.icon_status);
		dstRect = new RectF(0, 0, 48 * this.density, 48 * this.density);
		textWidth = (int) (336 * this.density);
		textSize = 18 * this.density;
		iconParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		textParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		textParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageIcon);
		textParams.setMargins((int) (8 * this.density), 0, 0, 0);
	}

	private static RelativeLayout.LayoutParams createLayoutParams(final int width, final int height) {
		return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public final void release() {
		final SceneManager manager = (SceneManager) host.getSceneManager();

		manager.getTextures().clear();
		iconSheet.recycle();
		iconSheet = null;

		host = null;
	}

	@Override
	public final boolean isEnabled(final int position) {
		// Every row is disabled, so list items do not respond to clicks.
		return false;
	}

	@Override
	public final int getCount() {
		return statuses.size();
	}

	@Override
	public final Object getItem(final int position) {
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final StatusViewHolder holder;
		View view = convertView;
		final Map data = (Map) statuses.get(position);

		if (view == null) {
			view = inflater.inflate(R.layout.adapter_status_list, parent, false);
			holder = new StatusViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.imageIcon);
			holder.description = (TextView) view.findViewById(R.id.textDescription);
			view.setTag(holder);
		}
		else {
			holder = (StatusViewHolder) view.getTag();
		}

		{//icon
			final ImageView icon = holder.icon;
			// The key is position + 1, so a given position always reuses the same icon whatever
			// data it shows.
			final String key = "status_icon" + (position + 1);
			final BitmapCache cache = ((SceneManager) host.getSceneManager()).getTextures();
			final Bitmap bitmap;
			if (cache.containsBitmap(key)) {
				bitmap = cache.getBitmap(key);
			}
			else {
				//TODO こんな書き方でいいのかな？
				final int rowX = (position + 1) / 9;//TODO 9をどこかに
				final int rowY = (position + 1) - 9 * rowX;//TODO 9をどこかに
				// Shifting by 6 multiplies by 64, so position 0 gives Rect(64, 0, 128, 64); cell 0
				// at the top-left is never used.
				final Rect iconRect = new Rect(rowY << 6, rowX << 6, (rowY + 1) << 6, (rowX + 1) << 6);//TODO 6をどこかに
				// The cached bitmap is 48dp square, e.g. 72x72px at density 1.5. The sheet is not
				// recycled here because later icons still need it.
				bitmap = Bitmap.createBitmap((int) (48 * density), (int) (48 * density), Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(iconSheet, iconRect, dstRect, paint);
				cache.putBitmap(key, bitmap);
			}
			icon.setImageBitmap(bitmap);
			holder.icon.setLayoutParams(iconParams);
		}

		holder.description.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.description.setLineSpacing(0, 1.1f);//TODO マジックナンバー
		holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// A fixed 336dp width makes long descriptions wrap, with line spacing at 1.1 times the
		// normal height.
		holder.description.setWidth(textWidth);
		holder.description.setText((CharSequence) data.get("description"));
		holder.description.setLayoutParams(textParams);

		return view;
	}
}
