/*
 * Builds the rows of a build-status list, one row per map in items, each with an icon cut from a
 * sprite sheet, a text label and a numeric value. The constructor works out every scaled size and
 * the shared layout params once. getView reuses rows through a ViewHolder kept in the row's tag,
 * caches each row's icon bitmap in the scene's BitmapCache under a key made from the position, and
 * picks the label from the map's numbers. isEnabled uses the same 99 threshold on originalStatus
 * as the label. release clears the shared texture cache, recycles the sheet and nulls host, so
 * getView must not run after it.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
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

public final class BuildStatusAdapter extends BaseAdapter implements Releasable {
	
	private GameEngine host;
	private LayoutInflater inflater;
	/**
	 * Each element is cast to Map<String, Object> and must hold an Integer under originalStatus;
	 * below 99 it also needs currentExp and talentStatus.
	 */
	private List items;
	
	private Paint paint;
	private float scale;
	/**
	 * One row of 64 px icon cells, read by getView and recycled in release.
	 */
	private Bitmap iconSheet;
	/**
	 * Destination square for every icon, 48 * scale on a side; at scale 1.5 that is 72 x 72 px.
	 */
	private RectF iconRect;
	
	private int statusWidth;
	private float textSize;
	private float valueSize;
	private int iconSize;
	/**
	 * These three param objects are shared by every row, so their rules are set once here and the
	 * same instances are assigned to each row's children.
	 */
	private RelativeLayout.LayoutParams iconParams;
	private RelativeLayout.LayoutParams textParams;
	private RelativeLayout.LayoutParams valueParams;

	private static RelativeLayout.LayoutParams createParams(int width, int height) {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
	
	BuildStatusAdapter(Context context, GameEngine host, float scale, List items) {
		this.host = host;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		this.scale = scale;
		this.iconSheet = ResourceHelper.loadBitmap(R.drawable.icon_status);
		this.iconRect = new RectF(0f, 0f, 48f * scale, 48f * scale);
		this.statusWidth = (int)(336f * scale);
		this.iconSize = (int)(48f * scale);
		this.textSize = 16f * scale;
		this.valueSize = 20f * scale;
		
		this.iconParams = createParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		this.textParams = createParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// RIGHT_OF points at the icon's id from the inflated row layout, so the label starts after
		// the icon plus an 8 * scale left margin.
		this.textParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageIcon);
		this.textParams.setMargins((int)(8f * scale), 0, 0, 0);
		this.valueParams = createParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.valueParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		this.valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	}
	
	/**
	 * Clears every texture in the scene's cache, not only the status_icon bitmaps made in getView,
	 * and then recycles the sheet those bitmaps were cut from.
	 */
	@Override
	public final void release() {
		((SceneManager)host.getSceneManager()).getTextures().clear();
		
		// CLEAR REFERENCES
		iconSheet.recycle();
		iconSheet = null;
		
		host = null;
	}
	
	public final void setItems(List items) {
		// The old list object is emptied before it is dropped, so anyone else still holding it
		// sees it cleared.
		this.items.clear();
		this.items = items;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return (long)position;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> data = (Map<String, Object>)this.items.get(position);
		
		ViewHolder holder;
		// A fresh row is inflated and its four children are looked up once; a recycled row gets
		// them back from its tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.adapter_build_status_list, parent, false);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.baseLayout);
			holder.icon = (ImageView)convertView.findViewById(R.id.imageIcon);
			holder.label = (TextView)convertView.findViewById(R.id.textStatusDes);
			holder.value = (TextView)convertView.findViewById(R.id.textStatusValue);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// SIZE
		RelativeLayout layout = holder.layout;
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// Every row is forced to 400 x 48 scaled, e.g. 600 x 72 px at scale 1.5.
		params.width = (int)(400f * this.scale);
		params.height = (int)(48f * this.scale);
		layout.setLayoutParams(params);
		
		// ICON
		ImageView icon = holder.icon;
		// Icons start at the fourth sheet cell: position 0 uses cell 3 and is cached as
		// status_icon3.
		int iconIndex = position + 3;
		String iconKey = "status_icon" + iconIndex;
		BitmapCache textures = ((SceneManager)this.host.getSceneManager()).getTextures();
		Bitmap iconBmp;
		if (textures.containsBitmap(iconKey)) {
			iconBmp = textures.getBitmap(iconKey);
		} else {
			// 64px cells in the icon sheet
			Rect iconOffset = new Rect(iconIndex << 6, 0, (iconIndex + 1) << 6, 64);
			// The cell's source rect spans x from iconIndex * 64 to (iconIndex + 1) * 64, e.g. 192
			// to 256 for cell 3, and is scaled into the 48 * scale bitmap; the result stays cached
			// until release clears the cache.
			iconBmp = Bitmap.createBitmap((int)(48f * this.scale), (int)(48f * this.scale), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(iconBmp);
			c.drawBitmap(this.iconSheet, iconOffset, this.iconRect, this.paint);
			textures.putBitmap(iconKey, iconBmp);
		}
		icon.setImageBitmap(iconBmp);
		icon.setLayoutParams(this.iconParams);
		
		// TEXT
		holder.label.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.label.setLineSpacing(0, 1.1f);
		holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		holder.label.setWidth(this.statusWidth);
		holder.label.setLayoutParams(this.textParams);
		
		// At 99 or more the row shows the max text and isEnabled also turns the row off.
		int originalValue = (Integer)data.get("originalStatus");
		
		if (originalValue >= 99) {
			holder.label.setText(Html.fromHtml(ResourceHelper.getString(R.string.status_build_max)));
		} else {
			int currentExp = (Integer)data.get("currentExp");
			// Example: talentStatus 120 and currentExp 95 leave 25, shown through the required-exp
			// format; 0 or less shows the ready text.
			int expLeft = (Integer)data.get("talentStatus") - currentExp;
			if (expLeft <= 0) {
				holder.label.setText(Html.fromHtml(ResourceHelper.getString(R.string.status_build_ok)));
			} else {
				holder.label.setText(ResourceHelper.formatStringInt(R.string.status_build_req_exp, expLeft));
			}
		}
		
		// VALUE
		holder.value.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.valueSize);
		// The value column is as wide as the icon, so the numbers line up at the right edge.
		holder.value.setWidth(this.iconSize);
		holder.value.setText(Integer.toString(originalValue));
		holder.value.setLayoutParams(this.valueParams);
		holder.value.setGravity(Gravity.CENTER);
		
		return convertView;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final boolean isEnabled(int position) {
		// Rows whose originalStatus is below 99 can be clicked; rows at 99 or more are disabled.
		return ((Integer)((Map<String, Object>)this.items.get(position)).get("originalStatus")).intValue() < 99;
	}
	

	/** One row's child views, kept in the row's tag. */
	private static final class ViewHolder {
		RelativeLayout layout;
		ImageView icon;
		TextView label;
		TextView value;
	}
}
