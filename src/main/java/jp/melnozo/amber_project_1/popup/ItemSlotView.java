/*
 * Draws one fixed-size item slot tile: the item name at the top left and a right-aligned usage
 * line below it. The constructor works out all text, positions and availability once from the
 * ItemData. onDraw only paints them, and for an unavailable slot it darkens the whole tile with a
 * translucent overlay. The item listeners read isAvailable and getSkillId.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.graphics2.ResourceHelper;

public final class ItemSlotView extends View {
	
	private float scale;
	private String nameText;
	private String usageText;
	private int skillId;
	private boolean available;
	
	private int width;
	private int height;
	private float nameX;
	private float nameY;
	private float usageX;
	private float usageY;
	private Paint usagePaint;
	private Paint namePaint;
	
	private Rect overlayRect;
	private Paint overlayPaint;
	
	public final int getSkillId() {
		return this.skillId;
	}
	public final boolean isAvailable() {
		return this.available;
	}
	
	ItemSlotView(Context context, float scale, ItemData item) {
		super(context);
		
		this.scale = scale;
		this.width = (int)(240f * scale);
		this.height = (int)(70f * scale);
		
		this.available = false;
		this.usageText = ResourceHelper.getString(R.string.dash_8);
		// A slot starts unavailable with the dash usage text; only an item with a secondary skill
		// can become available.
		if (item != null) {
			// An item is exist in the slot.
			this.skillId = item.getValue(0);
			// Value 0 of the item is the index for both the item_name_ and item_des_ strings.
			this.nameText = ResourceHelper.getStringByNameIndex("item_name_", this.skillId);
			SkillData target = item.getSecondarySkill();
			if (target != null) {
				// With flag 0 set, the item is usable only while value 600 is above 0: 2 uses left
				// shows the target name with 2 and is available, while 0 shows it with 0 and stays
				// unavailable. With flag 0 clear, the slot is always available and shows only the
				// target name.
				if (item.getFlag(0)) {
					// Not permanent
					int usageLeft = item.getValue(600);
					if (usageLeft > 0) {this.available = true;}
					this.usageText = ResourceHelper.formatStringAndInt(R.string.target_usage_format, ResourceHelper.getStringByNameIndex("target_", target.getValue(100)), usageLeft);
				} else {
					// Permanent
					this.available = true;
					this.usageText = ResourceHelper.getStringByNameIndex("target_", target.getValue(100));
				}
			}
		} else {
			// Item slot is empty.
			this.skillId = -1;
			// An empty slot keeps skillId -1 and stays unavailable, so the listeners never act on
			// it.
			this.nameText = ResourceHelper.getString(R.string.dash_16);
		}
		
		// NAME PAINT
		this.namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.namePaint.setTypeface(SceneManager.typeface);
		this.namePaint.setTextSize(18f * scale);
		this.namePaint.setColor(Color.rgb(255, 255, 255));
		
		this.usagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.usagePaint.setTypeface(SceneManager.typeface);
		this.usagePaint.setTextSize(16f * scale);
		this.usagePaint.setColor(Color.rgb(255, 255, 255));
		
		this.nameX = 14f * scale;
		this.nameY = 30f * scale;
		
		// Example at scale 1: a usage text 60 px wide starts at x 164.
		this.usageX = 224f * scale - this.usagePaint.measureText(this.usageText);	// right-aligned: the text ends at 224 * scale
		this.usageY = 52f * scale;
		
		Drawable d;
		if (this.available) {
			d = ResourceHelper.getDrawable(R.drawable.selector_skill_item_frame);
		} else {
			d = ResourceHelper.getDrawable(R.drawable.selector_skill_item_unavailable_frame);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(d);
		} else {
			setBackground(d);
		}
		if (!this.available) {
			this.overlayPaint = new Paint();
			this.overlayPaint.setColor(Color.argb(153, 0, 0, 0));	// 60% black
			// The overlay covers the whole tile that onMeasure reports.
			this.overlayRect = new Rect(0, 0, this.width, this.height);
		}
	}
	/**
	 * Removes the background drawable when the tile leaves the window.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}
	}
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored; the tile is always 240 x 70 scaled.
		setMeasuredDimension(this.width, this.height);
	}
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawText(this.nameText, this.nameX, this.nameY, this.namePaint);
		canvas.drawText(this.usageText, this.usageX, this.usageY, this.usagePaint);
		// overlayRect is set only for unavailable slots.
		if (this.overlayRect != null) {
			canvas.drawRect(this.overlayRect, this.overlayPaint);
		}
	}

}
